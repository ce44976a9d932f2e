package com.jalnetec.nb.navigation;

/**
 * This class maintains the current traffic state:
 * <ul>
 * <li>distance to next incident</li>
 * <li>severity of next incident</li>
 * <li>maneuver number on which next incident reported</li>
 * <li>distance to next congestion</li>
 * <li>length of next congestion</li>
 * <li>maneuver number on which next congestion reported</li>
 * <li>severity of next congestion</li>
 * </ul>
 */
public class TrafficState {

	/* Traffic data */
	private double nextIncidentDistance;

	private int nextIncidentSeverity;

	/**
	 * The maneuver is taken from the incident as reported, not from the current position.
	 */
	private int nextIncidentManeuver;

	/**
	 * Distance ahead of the current location. It is set only when it lies above 150 and within the
	 * announcement distance.
	 */
	private double nextCongestionDistance;

	/**
	 * Either a single region's length or the total congestion length, depending on which step last
	 * set it.
	 */
	private double nextCongestionLength;

	private int nextCongestionManeuver;

	private ITrip trip;

	private int nextCongestionSeverity;

	/**
	 * Holds the traffic values set by TrafficProcessor. Nothing here resets them, so a field keeps
	 * its last value when nothing ahead qualifies.
	 */
	public TrafficState(ITrip trip) {
		this.trip = trip;

	}

	public double getNextCongestionDistance() {
		return nextCongestionDistance;
	}

	public void setNextCongestionDistance(double nextCongestionDistance) {
		this.nextCongestionDistance = nextCongestionDistance;
	}

	public double getNextCongestionLength() {
		return nextCongestionLength;
	}

	public void setNextCongestionLength(double nextCongestionLength) {
		this.nextCongestionLength = nextCongestionLength;
	}

	public int getNextCongestionManeuver() {
		return nextCongestionManeuver;
	}

	public void setNextCongestionManeuver(int nextCongestionManeuver) {
		this.nextCongestionManeuver = nextCongestionManeuver;
	}

	public double getNextIncidentDistance() {
		return nextIncidentDistance;
	}

	public void setNextIncidentDistance(double nextIncidentDistance) {
		this.nextIncidentDistance = nextIncidentDistance;
	}

	/**
	 * Get the maneuver number on which next incident occurs
	 * 
	 * @return maneuver number
	 */
	public int getNextIncidentManeuver() {
		return nextIncidentManeuver;
	}

	/**
	 * Set the maneuver number on which next incident occurs
	 * 
	 * @param nextIncidentMan
	 *            maneuver number on which next incident occurs.
	 */
	public void setNextIncidentManeuver(int nextIncidentMan) {
		this.nextIncidentManeuver = nextIncidentMan;
	}

	public int getNextIncidentSeverity() {
		return nextIncidentSeverity;
	}

	public void setNextIncidentSeverity(int nextIncidentSeverity) {
		this.nextIncidentSeverity = nextIncidentSeverity;
	}

	/**
	 * Get the severity of next congestion ahead on route
	 * 
	 * @return the severity of the next congestion
	 */
	public int getNextCongestionSeverity() {
		return nextCongestionSeverity;
	}

	public void setNextCongestionSeverity(int nextTrafficCongestionSeverity) {
		this.nextCongestionSeverity = nextTrafficCongestionSeverity;
	}
}
