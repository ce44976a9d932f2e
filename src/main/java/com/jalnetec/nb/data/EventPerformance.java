/*
 * Mutable record of one performance of an event: start and end times, a UTC offset, all-day and
 * indeterminate-time flags, a further flag, and an ordered list of detail pairs. Each value is set
 * and read on its own, and none is checked against another.
 */
package com.jalnetec.nb.data;

import java.util.Vector;

public class EventPerformance {
	private long startTime;
	private long endTime;
	private int utcOffset;
	private boolean allDay;
	private boolean indeterminateTime;
	private boolean bragainPerformance;
	/**
	 * Details keep insertion order and are never removed, so indices from 0 to count - 1 stay
	 * valid.
	 */
	private Vector performanceDetails = new Vector(1);


	public long getStartTime() {
		return startTime;
	}


	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}


	public long getEndTime() {
		return endTime;
	}


	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}


	public int getUtcOffset() {
		return utcOffset;
	}


	public void setUtcOffset(int utcOffset) {
		this.utcOffset = utcOffset;
	}


	public boolean isAllDay() {
		return allDay;
	}


	public void setAllDay(boolean allDay) {
		this.allDay = allDay;
	}


	public boolean isIndeterminateTime() {
		return indeterminateTime;
	}


	public void setIndeterminateTime(boolean indeterminateTime) {
		this.indeterminateTime = indeterminateTime;
	}


	public boolean isBragainPerformance() {
		return bragainPerformance;
	}


	public void setBragainPerformance(boolean bragainPerformance) {
		this.bragainPerformance = bragainPerformance;
	}


	public int getPerformanceDetailsCount() {
		return performanceDetails.size();
	}


	/**
	 * Only Pair objects can be added, so the cast holds; an index outside the range makes the
	 * Vector throw ArrayIndexOutOfBoundsException.
	 */
	public Pair getPerformanceDetail(int index) throws IndexOutOfBoundsException {
		return (Pair) performanceDetails.elementAt(index);
	}


	public void addPerformanceDetail(Pair performanceDetail) {
		performanceDetails.addElement(performanceDetail);
	}

} // end class
