/*
 * Declares the state of a position matched onto the route: the fix time, the closest maneuver and
 * segment, the point projected onto the route, distances and heading along it, the wrong-way and
 * heading-validity flags, and the kind of match, each with a getter and a setter.
 */
package com.jalnetec.nb.data;

/**
 * A position matched to the route (see nb.navigation.internal.RoutePosition).
 */
public interface IRoutePosition {

	public void clear();
	public void copy(IRoutePosition position);
	public void setTime(long t);
	public long getTime();
	public void setClosestSegment(int closestSegment);
	public int getClosestSegment();
	public void setClosestManeuver(int closestManeuver);
	/**
	 * A negative value makes CameraProcessor skip its camera checks for that fix.
	 */
	public int getClosestManeuver();
	public void setSegmentRemain(double segmentRemain);
	public double getSegmentRemain();
	public void setSegmentDistance(double segmentDistane);
	public double getSegmentDistance();
	public void setSegmentHeading(double segmentHeading);
	public double getSegmentHeading();
	public void setProjLat(double projLat);
	public double getProjLat();
	public void setProjLon(double projLon);
	public double getProjLon();
	public void setEstSpeedAlongRoute(double estSpeedAlongRoute);
	public double getEstSpeedAlongRoute();
	public void setWrongWay(boolean wrongWay);
	public boolean isWrongWay();
	public void setValidHeading(boolean validHeading);
	public boolean isValidHeading();
	public void setManeuverMaxInstDistance(double maneuverMaxInstDistance);
	public double getManeuverMaxInstDistance();
	public void setManeuverDistanceRemaining(double maneuverDistanceRemaining);
	/**
	 * Added to getTripDistanceAfter, this gives the trip distance left, from which CameraProcessor
	 * subtracts each camera's remaining distance.
	 */
	public double getManeuverDistanceRemaining();
	public void setManeuverBaseSpeed(double maneuverBaseSpeed);
	public double getManeuverBaseSpeed();
	public void setTripDistanceAfter(double tripDistanceAfter);
	public double getTripDistanceAfter();
	public void setTripTimeAfter(long l);
	public long getTripTimeAfter();
	public void setMatchType(short type);
	public short getMatchType();
}
