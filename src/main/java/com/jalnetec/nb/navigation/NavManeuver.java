package com.jalnetec.nb.navigation;

import com.jalnetec.nb.data.DataPoint;
import com.jalnetec.nb.data.DataPolyLine;
import com.jalnetec.nb.data.DataRoadInfo;
import com.jalnetec.nb.data.TrafficIncidentPlace;
import com.jalnetec.nb.internal.data.DataTrafficRegion;
import com.jalnetec.nb.internal.data.DataTurnMap;

import java.util.Vector;

/**
 * A single maneuver of a navigation trip.
 */
public interface NavManeuver {
    /**
     * Add a <code>TrafficIncidentPlace</code> to this object.
     *
     * @param incidentPlace The incident to add.
     * @see #getTrafficIncidents
     */
    public void addTrafficIncident(TrafficIncidentPlace incidentPlace);

    /**
     * Clear all traffic incidents of this maneuver.
     *
     * @see #addTrafficIncident
     * @see #getTrafficIncidents
     */
    public void clearAllTrafficIncidents();

    /**
     * Get the angle value.
     *
     * @return The heading angle in degrees.
     */
    public double getCurrentHeading();

    /**
     * Get the road information based on route+displacement matched point.
     *
     * @return The <code>DataRoadInfo</code> object.
     */
    public DataRoadInfo getCurrentRoadInfo();

    /**
     * Get the <code>DataPolyLine</code> object.
     *
     * @return The <code>DataPolyLine</code> object.
     */
    public DataPolyLine getDataPolyLine();

    /**
     * Get the percentage that traffic is delaying the travel time for the segment.
     *
     * @return The percentage that traffic is delaying the travel time for the segment in %.
     */
    public double getDelayPercentage();

    /**
     * Get the distance for this maneuver.
     *
     * @return The distance in meters.
     */
    public double getDistance();

    /**
     * Get the distance from start of the trip.
     *
     * @return The distance from start of the trip in meters.
     */
    public double getDistanceFromStartOfTrip();

    /**
     * Get the distance to the next congestion on the road in meters.
     *
     * @return The distance.
     */
    public double getDistanceToCongestion();

    /**
     * Get free flow travel time for the section of the road between the current / updated position and the end of the maneuver.
     *
     * @return The free flow travel time in seconds.
     */
    public double getFreeFlowTripTime();

    /**
     * Get the road information past the intersection.
     *
     * @return The <code>DataRoadInfo</code> object.
     */
    public DataRoadInfo getIntersectionRoadInfo();

    /**
     * Get the next congestions.
     *
     * @param warningTime The warning time.
     * @return The <code>java.util.Vector</code> object for the congestions.
     */
    public Vector getNextCongestion(double warningTime);

    /**
     * Get the point for this maneuver.
     *
     * @return The point for the maneuver.
     */
    public DataPoint getPoint();

    /**
     * Get the <code>DataRoadInfo</code> for the turn information where the crossing of the road is at the intersection.
     *
     * @return The <code>DataRoadInfo</code> object.
     */
    public DataRoadInfo getTurnRoadInfo();

    /**
     * Get the <code>DataTurnMap</code> object.
     *
     * @return The <code>DataTurnMap</code> object.
     */
    public DataTurnMap getTurnMap();

    /**
     * Checks if this maneuver have any congestion on.
     *
     * @return true if this maneuver have congestion on else false.
     */
    public boolean hasCongestion();

    /**
     * Checks if this maneuver is driving on right side.
     *
     * @return true if this maneuver is driving on right side else false.
     */
    public boolean isRightSideTraffic();

    /**
     * Set the distance from start of the trip.
     *
     * @param distanceFromStartOfTrip The distance from start of the trip in meters.
     */
    public void setDistanceFromStartOfTrip(double distanceFromStartOfTrip);

    /**
     * Update the current and average speed values.
     *
     * @param distanceMoved The distance moved.
     */
    public void updateSpeeds(double distanceMoved);

    /**
     * Get the maneuver command.
     *
     * @return The maneuver command.
     */
    public String getCommand();
    
    /**
     * Get the maneuver type.
     *
     * @return The maneuver type.
     * @see com.jalnetec.nb.navigation.internal.Trip
     */
    public short getManeuverType();    

    /**
     * Get the maximum instruction distance for this maneuver.
     *
     * @return The maximum instruction distance in meters.
     */
    public double getMaxInstructionDistance();

    /**
     * Get the total delay.
     *
     * @return The total delay in seconds.
     */
    public double getTotalDelay();

    /**
     * Get the total delay in minutes.
     *
     * @return The total delay in minutes.
     * @see #getTotalDelay()
     */
    public long getTotalDelayInMinutes();

    /**
     * Check this maneuver has no traffic.
     *
     * @return true if this maneuver has no traffic else false.
     */
    public boolean hasNoTraffic();

    /**
     * Check if this maneuver has traffic regions.
     *
     * @return true if this maneuver has traffic regions else false.
     */
    public boolean hasTrafficRegions();

	/**
	 * Returns a raw Vector, so each element must be cast by the caller. No element type is
	 * declared here.
	 */
	public double getActualTripTime();

	public boolean getStackAdvise();

	public void dump(String msg);

	public boolean isPolylineComplete();

	/**
	 * This interface fixes no unit for this value, unlike getDistance, which is in meters.
	 */
	public double getSpeed();

	public DataPoint getStartingPoint();

	public DataPoint getLastPoint();

	public double getStartingHeading();

	/**
	 * Returns a raw Vector with no declared element type, so callers cast each element themselves.
	 */
	public Vector getCrossStreets();

	public String getCongesionColor();

	public String getTrafficColor();

	public String getCountryCode();

	/**
	 * Get total distance of successive congestions in meters.
	 *
	 * @param nearestRegion The traffic region to start from.
	 * @return The total distance.
	 */
	public double getTotalLengthOfSuccessiveCongestions(DataTrafficRegion nearestRegion);

	/**
	 * This is the read side of addTrafficIncident and clearAllTrafficIncidents. It returns a raw
	 * Vector, so elements are cast back to TrafficIncidentPlace.
	 */
	public Vector getTrafficIncidents();

}
