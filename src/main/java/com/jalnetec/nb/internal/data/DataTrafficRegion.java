/*
 * Describes one stretch of road along a route. It is placed by the trip distance to its maneuver's
 * start plus its own start offset, and carries traffic speed and color. Its age and type decide
 * whether newer data should replace it. Announcement flags and a cumulative congestion length are
 * held for callers to set and read.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.TrafficRegion;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsdouble;
import com.jalnetec.tps.attrio.tpsstr;

public class DataTrafficRegion implements TrafficRegion {
	public static final int HISTORIC_DATA = 0;
	public static final int REAL_TIME_DATA = 1;
	public static final int NO_DATA = 2;

	/**
	 * Age and type start at 0 until setAge and setType are called.
	 */
	private int age;
	private int type;
	private double speed;
	/**
	 * Empty rather than null, so getCongestionStatus works before setColor is called.
	 */
	private String color = "";
	private double freeFlowSpeed;
	private boolean announced = false;
	private boolean inCongannounced = false;
	private String location;
	private double length;
	private double start;
	private double distanceFromStart;
	private int maneuverNumber;
	
	private double totalCongestionLength;	//cumulative congestion length.

	public DataTrafficRegion(TPSElement element, double distanceToStartOfMan, int man) {
		location = tpsstr.getsafe(element, "location");
		length = tpsdouble.get(element, "length");
		start = tpsdouble.get(element, "start");
		// For example, start 150 in a maneuver beginning 2000 into the trip gives 2150; this value
		// is fixed at construction.
		distanceFromStart = start+distanceToStartOfMan;
		maneuverNumber = man;
	}

	public void dump(String indent) {
		System.out.println(indent+"location:"+location);
		System.out.println(indent+"totalCongestionLength:"+totalCongestionLength);
		System.out.println(indent+"start: "+start);
		System.out.println(indent+"maneuverNum:"+maneuverNumber);
		System.out.println(indent+"speed:"+speed);
		System.out.println(indent+"isAnnounced:"+announced);
		System.out.println(indent+"inCongannounced:"+inCongannounced);
		
	}
	/**
	 * @return Returns the speed.
	 */
	public double getSpeed() {
		return speed;
	}
	/**
	 * @param speed The speed to set.
	 */
	public void setSpeed(double speed) {
		this.speed = speed;
	}
	
	/**
	 * Raises the free-flow speed to the current speed when it is lower, so afterwards the field
	 * never reads below speed.
	 */
	public void updateSpeeds() {
		if (freeFlowSpeed < speed) {
			freeFlowSpeed = speed;
		}
	}
	/**
	 * @return Returns the color.
	 */
	public String getColor() {
		return color;
	}
	/**
	 * @param color The color to set.
	 */
	public void setColor(String color) {
		this.color = color;
	}
	/**
	 * @return Returns the freeFlowSpeed.
	 */
	public double getFreeFlowSpeed() {
		// Returns the larger of the two without changing the field.
		return (this.freeFlowSpeed >= this.speed ?  this.freeFlowSpeed : this.speed);
	}
	/**
	 * @param freeFlowSpeed The freeFlowSpeed to set.
	 */
	public void setFreeFlowSpeed(double freeFlowSpeed) {
		this.freeFlowSpeed = freeFlowSpeed;
	}
	/**
	 * @return Returns the location.
	 */
	public String getLocation() {
		return location;
	}
	
	/**
	 * @return Returns the length.
	 */
	public double getLength() {
		return length;
	}
	
	public double getStart() {
	    return start;
	}
	
	/**
	 * @param length The length to set.
	 */
	public void setLength(double length) {
		this.length = length;
	}
	/**
	 * @return Returns if this is better data - depends on the age and type of the data.
	 */
	public boolean isBetterData(int newAge, int newType) {
		// Newer age always wins. At equal age the new type must be at least the current one, so
		// identical data counts as better; e.g. stored (1,1) against offered (1,0) gives false.
		return (newAge > this.age)?true:(newAge == this.age && newType >= this.type);
	}
	
	/**
	 * @param age The age to set.
	 */
	public void setAge(int age) {
		this.age = age;
	}
	
	public void setType(int type) {
		this.type = type;
	}


	
	
	/**
	 * @return Returns the age.
	 */
	public int getAge() {
		return this.age;
	}
	
	public int getType()   {
		return this.type;
	}


	public double getDistanceFromStart() {
		return distanceFromStart;
	}

	public boolean isAnnounced() {
		return announced;
	}

	public void setAnnounced(boolean announced) {
		this.announced = announced;
	}

	public boolean isInCongAnnounced() {
		return inCongannounced;
	}

	public void setInCongAnnounced(boolean announced) {
		this.inCongannounced = announced;
	}

	public int getManeuverNumber() {
		return maneuverNumber;
	}

	
	public double getTotalCongestionLength() {
		return totalCongestionLength;
	}

	public void setTotalCongestionLength(double totalCongestionLength) {
		this.totalCongestionLength = totalCongestionLength;
	}

	public boolean containsPosition(double position) {
		// Both ends are inclusive: a region at 2150 of length 100 contains positions 2150 through
		// 2250.
		return distanceFromStart <= position && distanceFromStart + length >= position;
	}
	
    public byte getCongestionStatus() {
    	// Case-insensitive R gives 1 and Y gives 2; any other color, including empty, gives 0.
    	return color.equalsIgnoreCase("R")?(byte) 1:color.equalsIgnoreCase("Y")?(byte) 2:(byte) 0; 
	}

	public double getStartFromTrip() {
		return this.distanceFromStart;
	}

	/**
	 * Literal 1 matches AGE_NEW and TYPE_REAL in DataTrafficFlow.
	 */
	public boolean isNew() {
		return age == 1;
	}

	public boolean isRealTime() {
		return type == 1;
	}
}
