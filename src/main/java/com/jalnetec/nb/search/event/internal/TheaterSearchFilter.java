/*
 * Venue filter that stores its search ID under theater-id.
 */
package com.jalnetec.nb.search.event.internal;

public class TheaterSearchFilter extends VenueSearchFilter {

	protected String getSearchIdKey() {
		return "theater-id";
	}

}
