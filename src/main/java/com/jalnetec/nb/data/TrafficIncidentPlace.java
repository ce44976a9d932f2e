/*
 * Holds one traffic incident as a Place: a severity code, entry and end times, road, description,
 * two distances, a maneuver number and two flags. Every private field is read and set through
 * plain accessors with no checks, while announced is a public field that callers change directly.
 * dump prints this class's own state for debugging.
 */
package com.jalnetec.nb.data;

public class TrafficIncidentPlace extends Place {
	/**
	 * Severity codes meant for setSeverity. The setter accepts any int, so a stored value need not
	 * be one of these five.
	 */
	public static final int NO_INCIDENT = -1;
	public static final int SEVERE = 0;
	public static final int MAJOR = 1;
	public static final int MINOR = 2;
	public static final int LOW_IMPACT = 3;
	private double distanceFromStartOfTrip;
	private double distanceFromStartOfMan;
	private int manNumber;
	private int severity;
	private long entryTime;
	private long endTime;
	private String road;
	private String description;
	private boolean old;
	/**
	 * Public, unlike the other fields, and starts false. dump prints it alongside the private
	 * state.
	 */
	public boolean announced = false;

	/**
	 * Prints each field of this class on its own line to standard output, every line prefixed with
	 * indent. Fields inherited from Place are not printed.
	 */
	public void dump(String indent) {
		System.out.println(indent + "severity:" + severity);
		System.out.println(indent + "entryTime:" + entryTime);
		System.out.println(indent + "endTime: " + endTime);
		System.out.println(indent + "road:" + road);
		System.out.println(indent + "description:" + description);
		System.out.println(indent + "distanceFromStartOfTrip:" + distanceFromStartOfTrip);
		System.out.println(indent + "distanceFromStartOfMan:" + distanceFromStartOfMan);
		System.out.println(indent + "manNumber:" + manNumber);
		System.out.println(indent + "old:" + old);
		System.out.println(indent + "announced:" + announced);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getEntryTime() {
		return entryTime;
	}

	public void setEntryTime(long entryTime) {
		this.entryTime = entryTime;
	}

	public String getRoad() {
		return road;
	}

	public void setRoad(String road) {
		this.road = road;
	}

	public int getSeverity() {
		return severity;
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}

	public double getDistanceFromStartOfMan() {
		return distanceFromStartOfMan;
	}

	public void setDistanceFromStartOfMan(double distanceFromStartOfMan) {
		this.distanceFromStartOfMan = distanceFromStartOfMan;
	}

	public double getDistanceFromStartOfTrip() {
		return distanceFromStartOfTrip;
	}

	public void setDistanceFromStartOfTrip(double distanceFromStartOfTrip) {
		this.distanceFromStartOfTrip = distanceFromStartOfTrip;
	}

	public int getManNumber() {
		return manNumber;
	}

	public void setManNumber(int manNumber) {
		this.manNumber = manNumber;
	}

	public boolean isOld() {
		return old;
	}

	public void setOld(boolean old) {
		this.old = old;
	}
}
