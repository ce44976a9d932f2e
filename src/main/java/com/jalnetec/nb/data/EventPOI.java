/*
 * Point of interest for an event venue, keeping a typed EventPlace reference in step with the base
 * class's Place.
 */
package com.jalnetec.nb.data;

public class EventPOI extends POI {
	protected EventPlace eventPlace;


	public EventPOI (EventPlace place, double distance) {
		super(place, distance);
		setEventPlace(place);
	}


	public Place getPlace() {
		return super.getPlace();
	}


	public EventPlace getEventPlace() {
		return eventPlace;
	}


	/**
	 * Also sets the base place, so getPlace and getEventPlace return the same object.
	 */
	public void setEventPlace(EventPlace eventPlace) {
		this.eventPlace = eventPlace;
		setPlace(eventPlace);
	}

} // end class
