package com.jalnetec.nb.data;

/**
 * A speed camera segment encapsulates individual speed camera detection segments resulting from a site which spans multiple road segments.
 */
public class SpeedCameraSegment {

    /**
     * A new segment reads as off the route, at maneuver 0 and segment 0, until the setters are
     * called.
     */
    private boolean onRoute                     = false;
    private int maneuver                        = 0;
    private int segment                         = 0;
    
    /**
     * Indicates whether the speed camera is along the route thus warranting an alarm
     * or not along the route, thus not warranting an alarm.
     * 
     * @return The onRoute status of the speed camera segment.
     */
    public boolean getOnRoute() {
        return onRoute;
    }
    /**
     * Sets the onRoute status of the speed camera segment.
     * 
     * @param onRoute Indicates whether the speed camera is along the route thus warranting an alarm
	 * or not along the route, thus not warranting an alarm.
     */
    public void setOnRoute(boolean onRoute) {
        this.onRoute = onRoute;
    }
	/**
	 * Indicates the maneuver number along the route where the speed camera is located.
	 * 
	 * @return The number of the maneuver in the route.
	 */
    public int getManeuver() {
        return maneuver;
    }
    /**
     * Sets the maneuver number along the route where the speed camera is located.
     * @param maneuver The maneuver number along the route where the speed camera is located.
     */
    public void setManeuver(int maneuver) {
        // There is no range check. Negative maneuver and segment numbers are stored as given.
        this.maneuver = maneuver;
    }
    /**
     * Indicates the segment index of the segment within the maneuver object.
     * 
     * @return The segment index of the segment within the maneuver object.
     */
    public int getSegment() {
        return segment;
    }
    /**
     * Sets the segment index of the segment within the maneuver object.
     * @param segment The segment index of the segment within the maneuver object.
     */
    public void setSegment(int segment) {
        // The segment index is relative to its maneuver, so it is only meaningful together with
        // getManeuver.
        this.segment = segment;
    }

}
