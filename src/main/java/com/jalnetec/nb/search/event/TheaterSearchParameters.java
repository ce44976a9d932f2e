package com.jalnetec.nb.search.event;

import com.jalnetec.nb.search.event.internal.TheaterSearchFilter;
import com.jalnetec.pal.gps.Position;

/**
 * This class defines the different search parameters used for performing a location search with movie theater search parameters.
 * A location search can be performed only if both event type and proximity location parameters are provided.
 * 
 */
public class TheaterSearchParameters extends EventVenueSearchParameters {

	/**
	 * Creates an event proximity search parameters object with a given position.
	 * @param position proximity search location.
	 */
	public TheaterSearchParameters(Position position) {
		// This class adds no setters, so only the inherited id and time setters apply to this
		// filter.
		super(position, new TheaterSearchFilter());
		scheme = "movie-theater";
	}
}
