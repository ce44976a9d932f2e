/*
 * Value holder for the result of merging maneuvers. It carries two parallel groups of data: one
 * for a maneuver and one, with the Next suffix, for the maneuver after it. Each group has an extra
 * distance, an extra time, a stack flag, the maneuver object and its number. The constructor takes
 * all eleven values in field order. The class has only getters and no setters, and nothing here
 * computes or checks the values.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.navigation.NavManeuver;

public class CollapseManeuversInfo
{
	private double addDistance;
	private int    addTime;
	private boolean stack;

	/**
	 * Only the first group has a base maneuver; the Next group has no matching field.
	 */
	private NavManeuver baseManeuver;
	private NavManeuver maneuver;
	private int maneuverNum;

	/**
	 * Same roles as addDistance, addTime and stack, but for the following maneuver.
	 */
	private double	addDistanceNext;
	private int    	addTimeNext;
	private boolean stackNext;

	private NavManeuver maneuverNext;
	private int maneuverNumNext;

	public CollapseManeuversInfo(
			double addDistance, int addTime, boolean stack,
			NavManeuver baseManeuver, NavManeuver maneuver, int maneuverNum,
			double addDistanceNext, int addTimeNext, boolean stackNext,
			NavManeuver maneuverNext, int maneuverNumNext)
	{
		this.addDistance = addDistance;
		this.addTime = addTime;
		this.stack = stack;

		this.baseManeuver = baseManeuver;
		this.maneuver = maneuver;
		this.maneuverNum = maneuverNum;

		this.addDistanceNext = addDistanceNext;
		this.addTimeNext = addTimeNext;
		this.stackNext = stackNext;

		this.maneuverNext = maneuverNext;
		this.maneuverNumNext = maneuverNumNext;
	}

	public double getAddDistance(){
		return addDistance;
	}
	public int getAddTime(){
		return addTime;
	}
	public boolean getStack(){
		return stack;
	}
	public NavManeuver getBaseManeuver(){
		return baseManeuver;
	}
	public NavManeuver getManeuver(){
		return maneuver;
	}
	public int getManeuverNum(){
		return maneuverNum;
	}
	public double getAddDistanceNext(){
		return addDistanceNext;
	}
	public int getAddTimeNext(){
		return addTimeNext;
	}
	public boolean getStackNext(){
		return stackNext;
	}
	public NavManeuver getManeuverNext(){
		return maneuverNext;
	}
	public int getManeuverNumNext(){
		return maneuverNumNext;
	}
}
