/*
 * Venue filter that stores its search ID under venue-id.
 */
package com.jalnetec.nb.search.event.internal;

public class EventVenueSearchFilter extends VenueSearchFilter {

	protected String getSearchIdKey() {
		return "venue-id";
	}

}
