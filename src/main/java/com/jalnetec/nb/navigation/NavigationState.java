/*
 * Holds the navigation state for one trip as plain fields behind getter and setter pairs: the
 * current maneuver and its number, GPS fix data, route-match and recalculation counters, remaining
 * turn and trip distances and times, display flags, and text and image identifiers. The accessors
 * neither check nor derive anything, so the meaning and range of each value is kept by the callers
 * that set it. The constructor binds the state to a Trip and builds its AverageSpeed from that
 * trip's navigation preferences. copy(NavigationState) overwrites every field except trip with
 * another state's values, and copy() uses it to make a second state bound to the same Trip. In
 * that second state the primitive fields are independent, while object fields point to the same
 * objects as the source.
 */
package com.jalnetec.nb.navigation;

import com.jalnetec.nb.data.FormattedTextBlock;
import com.jalnetec.nb.data.GPSPositionData;
import com.jalnetec.nb.data.IRoutePosition;
import com.jalnetec.nb.navigation.internal.AverageSpeed;
import com.jalnetec.nb.navigation.internal.RoutePosition;
import com.jalnetec.nb.navigation.internal.Trip;
import com.jalnetec.pal.gps.GPSPosition;

/**
 * The navigation state information.
 */
public class NavigationState {

    /**
     * Starts null and changes only through setCurrentManeuver or copy, so callers must expect null
     * until a maneuver has been set.
     */
    private NavManeuver currentManeuver;

    private int currManeuverNumber;

    private boolean showStack;

    // GPS Fix variables
    private GPSPosition initialFix, currentFix = new GPSPositionData();
   
    private long gpsTime;

    /**
     * Starts at -999 rather than 0, so a stored heading of 0 degrees can be told apart from no
     * heading having been set yet.
     */
    private double lastHeading = -999;
    
    private long lastHeadingTime;
    
    private int wrongWayCount;

    private int recalcCount;

    /**
     * Starts at 0 and initialRouteMatch starts false. Both keep those values until their setters
     * or copy change them.
     */
    private int initialRouteMatchesNeeded;

    private boolean initialRouteMatch = false;

    /**
     * Starts at -1, so it differs from currManeuverNumber, which starts at 0, before either has
     * been set.
     */
    private int lastDistManeuver = -1;

    private double lastDist;

    private int maneuverProgress;

    private int segmentProgress;

    private boolean allowNextRecalc;

    private short status;

    private boolean recalcRoute;

    private int recalcReason;
    
    /**
     * Both route positions start as new RoutePosition objects, so their getters return an object,
     * not null, before the first setter call. A setter replaces the object, while copy makes two
     * states share it.
     */
    private IRoutePosition currRoutePos = new RoutePosition();

    private IRoutePosition nextRoutePos = new RoutePosition();
    
    private FormattedTextBlock arrivalText;

    private String currentSecondaryStreet;

    private String currentStreet;

    private int stackManeuverNum;

    private double stackDistance;

    private double turnRemainDistance;

    private long turnRemainTime;

    private double tripRemainDistance;

    private long tripRemainTime;

    /**
     * A short code with no range kept here; any value a caller passes to setPos is stored as
     * given.
     */
    private short pos;

    private double turnLatitude;

    private double turnLongitude;

    private long trafficDelayTime;

    private double heading;

    /**
     * fixSpeed is the value behind getSpeed and setSpeed. currentSpeed is a separate field behind
     * getCurrentSpeed and setCurrentSpeed, and nothing here keeps the two in step.
     */
    private double fixSpeed;

    private double currentSpeed;

    private double latitude;

    private double longitude;

    private int gpsQuality;

    private boolean onRoute;

    private boolean speeding;

    private double tapeDist;

    private double showTapeDist;

    private boolean showTape;

    private boolean showTurnMap;

    private boolean instructStarting;

    private int currSegment;

    /**
     * Starts true, unlike the other boolean flags of this class, which all start false.
     */
    private boolean justDidRecalc = true;

    private boolean firstFixDone;

    private FormattedTextBlock maneuverText;

    private FormattedTextBlock stackText;

    /**
     * Starts at -1 rather than the int default of 0, so it differs from a status of 0 until a
     * caller sets it.
     */
    private int ferryStatus = -1;

    /**
     * Starts at 4 and changes only through setRelcDeniedCouter or copy.
     */
    private int relcDeniedCounter = 4;

    private int error;

    private String turnImageId;
    
    private String turnImageSmallId;

    private String stackImageId;

    private StreetInfo destStreet;

    /**
     * Built once in the constructor, then replaced only through setAvgSpeed or copy.
     */
    private AverageSpeed avgSpeed;

    private String turnCode;

    private short resumeStatus;

    private short warmResumeStatus;

    private short routeUpdateStatus;

    /**
     * Set only by the constructor. copy(NavigationState) leaves it alone, and copy() passes it to
     * the new state.
     */
    private Trip trip;

    private boolean inLookAheadView;

    private boolean inTurnMapView;

    /**
     * Both start at -999, outside the range of latitude (-90 to 90) and longitude (-180 to 180) in
     * degrees, so they cannot be taken for a real coordinate before a caller sets them.
     */
    private double adjustedLatitude = -999, adjustedLongitude = -999;

    private boolean onRouteEver = false;

    /**
     * Reads six values from trip.getNavPreference() and passes them to AverageSpeed in the order
     * its constructor takes them. A null trip fails here with a NullPointerException, before any
     * field is set.
     */
    public NavigationState(Trip trip) {
        this.trip = trip;
        Preferences np = trip.getNavPreference();
        avgSpeed = new AverageSpeed(np.getAvgSpeedA(),
                np.getNumPtsForValid(), np.getDefaultManeuverSpeed(), np
                        .getAvgSpeedThreshold(), np.getAvgSpeedUpdateBelow(), np.getAvgSpeedUpdateAbove());
    }

    public int getCurrManeuverNumber() {
        return currManeuverNumber;
    }

    public void setCurrManeuverNumber(int currManeuver) {
        this.currManeuverNumber = currManeuver;
    }

    public boolean isShowStack() {
        return showStack;
    }

    public void setShowStack(boolean showStack) {
        this.showStack = showStack;
    }

    /**
     * Returns the stored object itself, so changes made through the returned GPSPosition also show
     * in this state and in any state that shares it after copy.
     */
    public GPSPosition getCurrentFix() {
		return currentFix;
	}

	public void setCurrentFix(GPSPosition currentFix) {
		this.currentFix = currentFix;
	}

	public long getGpsTime() {
		return gpsTime;
	}

	public void setGpsTime(long gpsTime) {
		this.gpsTime = gpsTime;
	}

	public GPSPosition getInitialFix() {
		return initialFix;
	}

	public void setInitialFix(GPSPosition initialFix) {
		this.initialFix = initialFix;
	}

	public double getLastHeading() {
		return lastHeading;
	}

	public void setLastHeading(double lastHeading) {
		this.lastHeading = lastHeading;
	}

	public boolean isAllowNextRecalc() {
        return allowNextRecalc;
    }

    public void setAllowNextRecalc(boolean allowNextRecalc) {
        this.allowNextRecalc = allowNextRecalc;
    }

    public boolean isInitialRouteMatch() {
        return initialRouteMatch;
    }

    public void setInitialRouteMatch(boolean initialRouteMatch) {
        this.initialRouteMatch = initialRouteMatch;
    }

    public int getInitialRouteMatchesNeeded() {
        return initialRouteMatchesNeeded;
    }

    public void setInitialRouteMatchesNeeded(int initialRouteMatchesNeeded) {
        this.initialRouteMatchesNeeded = initialRouteMatchesNeeded;
    }

    public double getLastDist() {
        return lastDist;
    }

    public void setLastDist(double lastDist) {
        this.lastDist = lastDist;
    }

    public int getLastDistManeuver() {
        return lastDistManeuver;
    }

    public void setLastDistManeuver(int lastDistManeuver) {
        this.lastDistManeuver = lastDistManeuver;
    }

    public int getManeuverProgress() {
        return maneuverProgress;
    }

    public void setManeuverProgress(int maneuverProgress) {
        this.maneuverProgress = maneuverProgress;
    }

    public int getRecalcCount() {
        return recalcCount;
    }

    public void setRecalcCount(int recalcCount) {
        this.recalcCount = recalcCount;
    }

    public int getSegmentProgress() {
        return segmentProgress;
    }

    public void setSegmentProgress(int segmentProgress) {
        this.segmentProgress = segmentProgress;
    }

    public int getWrongWayCount() {
        return wrongWayCount;
    }

    public void setWrongWayCount(int wrongWayCount) {
        this.wrongWayCount = wrongWayCount;
    }



	public short getStatus() {
		return status;
	}
	
	public void setStatus(short status) {
		this.status = status;
	}

	/**
	 * Returns the stored position object itself. Callers that change it also change what every
	 * state sharing it through copy sees.
	 */
	public IRoutePosition getCurrRoutePos() {
		return currRoutePos;
	}

	public void setCurrRoutePos(IRoutePosition currRoutePos) {
		this.currRoutePos = currRoutePos;
	}

	public IRoutePosition getNextRoutePos() {
		return nextRoutePos;
	}

	public void setNextRoutePos(IRoutePosition nextRoutePos) {
		this.nextRoutePos = nextRoutePos;
	}

	public FormattedTextBlock getArrivalText() {
		return arrivalText;
	}

	public void setArrivalText(FormattedTextBlock arrivalText) {
		this.arrivalText = arrivalText;
	}

	public String getCurrentSecondaryStreet() {
		return currentSecondaryStreet;
	}

	public void setCurrentSecondaryStreet(String currentSecondaryStreet) {
		this.currentSecondaryStreet = currentSecondaryStreet;
	}

	public String getCurrentStreet() {
		return currentStreet;
	}

	public void setCurrentStreet(String currentStreet) {
		this.currentStreet = currentStreet;
	}

	public StreetInfo getDestStreet() {
		return destStreet;
	}

	public void setDestStreet(StreetInfo destStreet) {
		this.destStreet = destStreet;
	}

	public int getGpsQuality() {
		return gpsQuality;
	}

	public void setGpsQuality(int gpsQuality) {
		this.gpsQuality = gpsQuality;
	}

	public double getHeading() {
		return heading;
	}

	public void setHeading(double heading) {
		this.heading = heading;
	}

	public boolean isInstructStarting() {
		return instructStarting;
	}

	public void setInstructStarting(boolean instructStarting) {
		this.instructStarting = instructStarting;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public boolean isOnRoute() {
		return onRoute;
	}

	public void setOnRoute(boolean onRoute) {
		this.onRoute = onRoute;
	}

	public short getPos() {
		return pos;
	}

	public void setPos(short pos) {
		this.pos = pos;
	}
	
	public boolean isShowTape() {
		return showTape;
	}
	
	public void setShowTape(boolean showTape) {
		this.showTape = showTape;
	}

	public double getShowTapeDist() {
		return showTapeDist;
	}

	public void setShowTapeDist(double showTapeDist) {
		this.showTapeDist = showTapeDist;
	}

	public boolean isShowTurnMap() {
		return showTurnMap;
	}

	public void setShowTurnMap(boolean showTurnMap) {
		this.showTurnMap = showTurnMap;
	}

	/**
	 * Returns fixSpeed, not currentSpeed; use getCurrentSpeed for the other value.
	 */
	public double getSpeed() {
		return fixSpeed;
	}

	public void setSpeed(double speed) {
		this.fixSpeed = speed;
	}

	public boolean isSpeeding() {
		return speeding;
	}

	public void setSpeeding(boolean speeding) {
		this.speeding = speeding;
	}
	
	public double getStackDistance() {
		return stackDistance;
	}
	
	public void setStackDistance(double stackDistance) {
		this.stackDistance = stackDistance;
	}

	public String getStackImageId() {
		return stackImageId;
	}

	public void setStackImageId(String stackImageId) {
		this.stackImageId = stackImageId;
	}

	public int getStackManeuverNum() {
		return stackManeuverNum;
	}

	public void setStackManeuverNum(int stackManeuverNum) {
		this.stackManeuverNum = stackManeuverNum;
	}

	public FormattedTextBlock getStackText() {
		return stackText;
	}

	public void setStackText(FormattedTextBlock stackText) {
		this.stackText = stackText;
	}
	
	public FormattedTextBlock getManeuverText() {
		return maneuverText;
	}
	
	public void setManeuverText(FormattedTextBlock maneuverText) {
		this.maneuverText = maneuverText;
	}

	public double getTapeDist() {
		return tapeDist;
	}

	public void setTapeDist(double tapeDist) {
		this.tapeDist = tapeDist;
	}

	public long getTrafficDelayTime() {
		return trafficDelayTime;
	}

	public void setTrafficDelayTime(long trafficDelayTime) {
		this.trafficDelayTime = trafficDelayTime;
	}

	public double getTripRemainDistance() {
		return tripRemainDistance;
	}

	public void setTripRemainDistance(double tripRemainDistance) {
		this.tripRemainDistance = tripRemainDistance;
	}

	public long getTripRemainTime() {
		return tripRemainTime;
	}

	public void setTripRemainTime(long tripRemainTime) {
		this.tripRemainTime = tripRemainTime;
	}

	public String getTurnImageId() {
		return turnImageId;
	}

	public void setTurnImageId(String turnImageId) {
		this.turnImageId = turnImageId;
	}

	public String getTurnImageSmallId() {
		return turnImageSmallId;
	}

	public void setTurnImageSmallId(String turnImageSmallId) {
		this.turnImageSmallId = turnImageSmallId;
	}

	public double getTurnLatitude() {
		return turnLatitude;
	}

	public void setTurnLatitude(double turnLatitude) {
		this.turnLatitude = turnLatitude;
	}

	public double getTurnLongitude() {
		return turnLongitude;
	}

	public void setTurnLongitude(double turnLongitude) {
		this.turnLongitude = turnLongitude;
	}

	public double getTurnRemainDistance() {
		return turnRemainDistance;
	}

	public void setTurnRemainDistance(double turnRemainDistance) {
		this.turnRemainDistance = turnRemainDistance;
	}

	public long getTurnRemainTime() {
		return turnRemainTime;
	}

	public void setTurnRemainTime(long turnRemainTime) {
		this.turnRemainTime = turnRemainTime;
	}

	public int getFerryStatus() {
		return ferryStatus;
	}

	public void setFerryStatus(int ferryStatus) {
		this.ferryStatus = ferryStatus;
	}

	public int getCurrSegment() {
		return currSegment;
	}

	public void setCurrSegment(int currSegment) {
		this.currSegment = currSegment;
	}

	public boolean isFirstFixDone() {
		return firstFixDone;
	}

	public void setFirstFixDone(boolean firstFixDone) {
		this.firstFixDone = firstFixDone;
	}
	
	public boolean isJustDidRecalc() {
		return justDidRecalc;
	}
	
	public void setJustDidRecalc(boolean justDidRecalc) {
		this.justDidRecalc = justDidRecalc;
	}

	/**
	 * Returns the stored tracker itself. After copy, the source and the copy update the same
	 * AverageSpeed.
	 */
	public AverageSpeed getAvgSpeed() {
		return avgSpeed;
	}

	public void setAvgSpeed(AverageSpeed avgSpeed) {
		this.avgSpeed = avgSpeed;
	}
	
	public int getRelcDeniedCounter() {
		return relcDeniedCounter;
	}

	public void setRelcDeniedCouter(int relcDeniedCounter) {
		this.relcDeniedCounter = relcDeniedCounter;
	}

	public short getResumeStatus() {
		return resumeStatus;
	}

	public void setResumeStatus(short resumeStatus) {
		this.resumeStatus = resumeStatus;
	}

	public short getRouteUpdateStatus() {
		return routeUpdateStatus;
	}

	public void setRouteUpdateStatus(short routeUpdateStatus) {
		this.routeUpdateStatus = routeUpdateStatus;
	}

	public String getTurnCode() {
		return turnCode;
	}

	public void setTurnCode(String turnCode) {
		this.turnCode = turnCode;
	}

	public short getWarmResumeStatus() {
		return warmResumeStatus;
	}

	public void setWarmResumeStatus(short warmResumeStatus) {
		this.warmResumeStatus = warmResumeStatus;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public boolean isInLookAheadView() {
		return inLookAheadView;
	}

	public void setInLookAheadView(boolean inLookAheadView) {
		this.inLookAheadView = inLookAheadView;
	}

	public boolean isInTurnMapView() {
		return inTurnMapView;
	}

	public void setInTurnMapView(boolean inTurnMapView) {
		this.inTurnMapView = inTurnMapView;
	}

	public double getAdjustedLatitude() {
		return adjustedLatitude;
	}

	public void setAdjustedLatitude(double adjustedLatitude) {
		this.adjustedLatitude = adjustedLatitude;
	}

	public double getAdjustedLongitude() {
		return adjustedLongitude;
	}

	public void setAdjustedLongitude(double adjustedLongitude) {
		this.adjustedLongitude = adjustedLongitude;
	}
	
	public boolean isRecalcRoute() {
		return recalcRoute;
	}

	public void setRecalcRoute(boolean recalcRoute) {
		this.recalcRoute = recalcRoute;
	}
	
	public int getRecalcReason() {
		return recalcReason;
	}

	public void setRecalcReason(int recalcReason) {
		this.recalcReason = recalcReason;
	}

	/**
	 * May return null if no maneuver has been set.
	 */
	public NavManeuver getCurrentManeuver() {
		return currentManeuver;
	}

	public void setCurrentManeuver(NavManeuver currentManeuver) {
		this.currentManeuver = currentManeuver;
	}
	public double getCurrentSpeed() {
		return currentSpeed;
	}

	public void setCurrentSpeed(double speed) {
		this.currentSpeed = speed;
	}

	public boolean isOnRouteEver() {
		return onRouteEver;
	}

	public void setOnRouteEver(boolean onRouteEver) {
		this.onRouteEver = onRouteEver;
	}

	public long getLastHeadingTime() {
		return lastHeadingTime;
	}

	public void setLastHeadingTime(long lastHeadingTime) {
		this.lastHeadingTime = lastHeadingTime;
	}
	
	/**
	 * Assigns each field of molly to this state, every field except trip, so this state keeps its
	 * own Trip. Object fields are assigned by reference: after a.copy(b), a.getCurrRoutePos() ==
	 * b.getCurrRoutePos() holds, and a change made through either state shows in both. Primitive
	 * fields are independent: a later b.setRecalcCount(3) leaves a's count as it was. A null molly
	 * fails with a NullPointerException on the first assignment.
	 */
	public void copy(NavigationState molly)  {
		currentManeuver = molly.currentManeuver; 
		currManeuverNumber = molly.currManeuverNumber; 
		showStack = molly.showStack; 

		initialFix = molly.initialFix; 
		// Both fixes are shared with molly, not duplicated, so a fix object changed later through
		// one state also changes in the other.
		currentFix = molly.currentFix; 

		gpsTime = molly.gpsTime;   
		lastHeading = molly.lastHeading; 
		lastHeadingTime = molly.lastHeadingTime;  
		wrongWayCount = molly.wrongWayCount; 
		recalcCount = molly.recalcCount; 
		initialRouteMatchesNeeded = molly.initialRouteMatchesNeeded; 
		initialRouteMatch = molly.initialRouteMatch; 
		lastDistManeuver = molly.lastDistManeuver; 
		lastDist = molly.lastDist; 
		maneuverProgress = molly.maneuverProgress; 
		segmentProgress = molly.segmentProgress; 
		allowNextRecalc = molly.allowNextRecalc; 
		status = molly.status; 
		recalcRoute = molly.recalcRoute;
		recalcReason = molly.recalcReason;
		// Route positions are shared by reference. Give a state its own position through
		// setCurrRoutePos or setNextRoutePos, not by changing the shared object.
		currRoutePos = molly.currRoutePos; 
		nextRoutePos = molly.nextRoutePos; 
		currentStreet = molly.currentStreet; 
		currentSecondaryStreet = molly.currentSecondaryStreet; 
		stackManeuverNum = molly.stackManeuverNum; 
		stackDistance = molly.stackDistance; 
		turnRemainDistance = molly.turnRemainDistance; 
		turnRemainTime = molly.turnRemainTime;
		tripRemainDistance = molly.tripRemainDistance; 
		tripRemainTime = molly.tripRemainTime;
		pos = molly.pos; 
		turnLatitude = molly.turnLatitude; 
		turnLongitude = molly.turnLongitude; 
		trafficDelayTime = molly.trafficDelayTime;
		heading = molly.heading; 
		fixSpeed = molly.fixSpeed; 
		currentSpeed = molly.currentSpeed;
		latitude = molly.latitude; 
		longitude = molly.longitude; 
		gpsQuality = molly.gpsQuality; 
		onRoute = molly.onRoute; 
		speeding = molly.speeding; 
		tapeDist = molly.tapeDist;  
		showTapeDist = molly.showTapeDist;  
		showTape = molly.showTape; 
		showTurnMap = molly.showTurnMap; 
		instructStarting = molly.instructStarting; 
		currSegment = molly.currSegment; 
		justDidRecalc = molly.justDidRecalc;
		firstFixDone = molly.firstFixDone; 
		maneuverText = molly.maneuverText; 
		arrivalText = molly.arrivalText; 
		stackText = molly.stackText;
		ferryStatus = molly.ferryStatus; 
		relcDeniedCounter = molly.relcDeniedCounter;
		error = molly.error; 
		turnImageId = molly.turnImageId; 
		turnImageSmallId = molly.turnImageSmallId; 
		stackImageId = molly.stackImageId; 
		destStreet = molly.destStreet; 
		// This drops the AverageSpeed this state built in its constructor; from here on both
		// states feed and read the same tracker.
		avgSpeed = molly.avgSpeed; 
		turnCode = molly.turnCode; 
		resumeStatus = molly.resumeStatus;
		warmResumeStatus = molly.warmResumeStatus;
		routeUpdateStatus = molly.routeUpdateStatus;
		inLookAheadView = molly.inLookAheadView;
		inTurnMapView = molly.inTurnMapView;
		adjustedLatitude = molly.adjustedLatitude;
		adjustedLongitude = molly.adjustedLongitude;
		onRouteEver = molly.onRouteEver;
	}
	
	public NavigationState copy() {
		// The constructor builds a fresh AverageSpeed from the trip preferences, which the copy
		// call on the next line then replaces with this state's tracker.
		NavigationState dolly = new NavigationState(trip);
		dolly.copy(this);
		// The result is a shallow copy. It has the same Trip, its primitive fields are
		// independent, and its object fields are shared with this state.
		return dolly;
	}
	
	
}
