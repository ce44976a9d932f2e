/*
 * Wraps one EventContent, to which every content getter delegates, and adds its own ordered list
 * of performances.
 */
package com.jalnetec.nb.data;

import java.util.Vector;

public class Event {
	/**
	 * Performances keep insertion order and are never removed, so an index stays valid once added.
	 */
	private Vector eventPerformances = new Vector(1);
	private EventContent eventContent;


	/**
	 * The content is not checked for null, so a null content makes each delegating getter throw
	 * NullPointerException.
	 */
	public Event (EventContent eventContent) {
		this.eventContent = eventContent;
	}



	public String getUrl() {
		return eventContent.getUrl();
	}


	public boolean hasRating() {
		return eventContent.hasRating();
	}


	/**
	 * Only valid when hasRating is true, since the content dereferences its rating.
	 */
	public int getRatingStar() {
		return eventContent.getRatingStar();
	}


	public String getMPAARating() {
		return eventContent.getMPAARating();
	}


	public FormattedTextBlock getFormattedTextBlock() {
		return eventContent.getFormattedTextBlock();
	}


	public String getName() {
		return eventContent.getName();
	}


	public int getEventFilterCount() {
		return eventContent.getFilterCount();
	}


	public Pair getEventFilter(int index) throws IndexOutOfBoundsException {
		return eventContent.getFilter(index);
	}


	public String getFilter(String key) {
		return eventContent.getFilter(key);
	}


	public int getEventPerformancesCount() {
		return eventPerformances.size();
	}


	/**
	 * An index outside 0 to count - 1 makes the Vector throw ArrayIndexOutOfBoundsException.
	 */
	public EventPerformance getEventPerformance(int index) throws IndexOutOfBoundsException {
		return (EventPerformance) eventPerformances.elementAt(index);
	}


	public void addEventPerformance(EventPerformance eventPerformance) {
		eventPerformances.addElement(eventPerformance);
	}

} // end class
