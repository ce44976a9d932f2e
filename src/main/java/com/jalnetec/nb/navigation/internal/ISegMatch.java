/*
 * Mutable record of how a position was matched to the route. It holds segment, maneuver, distance,
 * remaining distance, speed, heading, projected latitude and longitude, time, a direction-match
 * flag and a match type.
 */
package com.jalnetec.nb.navigation.internal;

public interface ISegMatch {
	/**
	 * getMatchType holds one of these five codes; MATCH_NONE is zero.
	 */
	short MATCH_NONE = 0;             /* Didn't stay on road */
	short MATCH_PROJ = 1;
	short MATCH_TURN = 2;
	short MATCH_START = 3;
	short MATCH_END = 4;

    long getTime();
    void setTime(long time);
    int getSegment();
	void setSegment(int value);
	int getManeuver();
	void setManeuver(int value);
	double getDistance();
	void setDistance(double value);
	double getRemain();
	void setRemain(double value);
	double getTravelSpeed();
	void setTravelSpeed(double value);
	double getHeading();
	void setHeading(double value);
	double getProjLat();
	void setProjLat(double value);
	double getProjLon();
	void setProjLon(double value);

	boolean getDirMatch();
	void setDirMatch(boolean value);
	short getMatchType();
	void setMatchType(short value);

}
