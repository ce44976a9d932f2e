/*
 * Mutable value holder for one candidate match of a position against a route segment. It records
 * the maneuver and segment, the projected point, distance, remaining length, heading, travel
 * speed, direction agreement, time and match type. It has no logic and no sentinels, so each field
 * starts at Java's default of zero or false until a setter runs.
 */
package com.jalnetec.nb.navigation.internal;

public class SegMatch implements ISegMatch {
	private boolean dirMatch;
	private double distance;
	private double heading;
	/**
	 * Defaults to 0, which is also a valid first index, so an unset match cannot be told apart
	 * from one on the first maneuver or segment.
	 */
	private int maneuver;
	private double projLat;
	private double projLon;
	private double remain;
	private int segment;
	private long time;
	private double travelSpeed;
	private short matchType;

	public boolean getDirMatch() {
		return this.dirMatch;
	}

	public double getDistance() {
		return this.distance;
	}

	public double getHeading() {
		return this.heading;
	}

	public int getManeuver() {
		return this.maneuver;
	}

	public short getMatchType() {
		// matchType is already a short, so this cast changes nothing.
		return (short) this.matchType;
	}

	public double getProjLat() {
		return this.projLat;
	}

	public double getProjLon() {
		return this.projLon;
	}

	public double getRemain() {
		return this.remain;
	}

	public int getSegment() {
		return this.segment;
	}

	public long getTime() {
		return this.time;
	}

	public double getTravelSpeed() {
		return this.travelSpeed;
	}

	public void setDirMatch(boolean dirMatch) {
		this.dirMatch = dirMatch;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public void setHeading(double heading) {
		this.heading = heading;
	}

	public void setManeuver(int maneuver) {
		this.maneuver = maneuver;
	}

	public void setProjLat(double latid) {
		this.projLat = latid;
	}

	public void setProjLon(double longid) {
		this.projLon = longid;
	}

	public void setRemain(double remainingMetres) {
		this.remain = remainingMetres;
	}

	public void setSegment(int segment) {
		this.segment = segment;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setTravelSpeed(double travelSpeed) {
		this.travelSpeed = travelSpeed;
	}

	public void setMatchType(short matchType) {
		this.matchType = matchType;
	}
}
