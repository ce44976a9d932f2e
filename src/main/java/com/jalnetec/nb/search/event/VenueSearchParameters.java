package com.jalnetec.nb.search.event;

import com.jalnetec.nb.search.event.internal.EventVenueSearchFilter;
import com.jalnetec.pal.gps.Position;

/**
 * This class defines the different search parameters used for performing a location search with regular venue search parameters.
 * 
 */
public class VenueSearchParameters extends EventVenueSearchParameters {

	/**
	 * Creates a regular venue search parameters object with a given position.
	 * 
	 * @param position the proximity search location
	 */
	public VenueSearchParameters(Position position) {
		// Plain venue filter; only the inherited id and time setters apply.
		super(position, new EventVenueSearchFilter());
		scheme = "event-venue";
	}

}
