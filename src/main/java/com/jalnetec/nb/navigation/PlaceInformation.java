package com.jalnetec.nb.navigation;

/**
 * This represents the place information for a point passed to {@link PlaceHandler#getPlaceInformation}
 */
public class PlaceInformation {

	private ITrip trip;
	
    /**
     * The trip is kept as given, and null is accepted because nothing checks it.
     */
    public PlaceInformation(ITrip trip) {
    	this.trip = trip;
    }
}
