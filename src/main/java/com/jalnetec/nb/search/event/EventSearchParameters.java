package com.jalnetec.nb.search.event;

import com.jalnetec.nb.search.event.internal.EventSearchFilter;
import com.jalnetec.pal.gps.Position;

/**
 * This class defines the different search parameters used for performing a location search with event related search parameters.
 * A location search can be performed only if both event type and proximity location parameters are provided.
 * 
 */
public class EventSearchParameters extends EventVenueSearchParameters {

	/**
	 * Any event type.
	 */
	public static final String EVENT_TYPE_ALL = "All";

	/**
	 * Any event rating.
	 */
	public static final String EVENT_RATING_ALL = "All";

	/**
	 * Kid friendly events.
	 */
	public static final String EVENT_RATING_KID_FRIENDLY = "KidFriendly";

	/**
	 * Creates an event location search parameters object.
	 * At least one event type filter and one location filter must be provided to perform a search.
	 * All other search parameters are optional.
	 * 
	 * @param position location position
	 */
	public EventSearchParameters(Position position) {
		// The filter type chosen here is what getSearchFilter_e casts back to.
		super(position, new EventSearchFilter());
		// Set after super because the base constructor leaves scheme unset.
		scheme = "event";
	}

	/**
	 * Adds an event type to the search filter.
	 * @param eventType the event type to be added.
	 */
	public void addEventType(String eventType) {
		getSearchFilter_e().addEventType(eventType);
	}

	/**
	 * Removes all the event types from search parameters.
	 *
	 */
	public void clearAllEventTypes() {
		getSearchFilter_e().clearAllEventTypes();
	}

	/**
	 * Sets the event rating to the search parameters.
	 * 
	 * @param eventRating the event rating to be set.
	 */
	public void setEventRating(String eventRating) {
		getSearchFilter_e().setEventRating(eventRating);
	}

	/**
	 * Gets search filter with event search parameters.
	 *
	 * @return search filter with event search parameters.
	 */
	protected EventSearchFilter getSearchFilter_e() {
		// Throws ClassCastException if searchFilter has been replaced by a filter that is not an
		// EventSearchFilter.
		return (EventSearchFilter) super.getSearchFilter();
	}

}
