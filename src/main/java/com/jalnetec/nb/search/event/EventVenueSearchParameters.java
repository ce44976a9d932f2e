package com.jalnetec.nb.search.event;

import com.jalnetec.nb.search.SearchFilter;
import com.jalnetec.nb.search.SearchParameters;
import com.jalnetec.nb.search.event.internal.VenueSearchFilter;
import com.jalnetec.pal.gps.Position;

/**
 * This class defines the different search parameters used for performing a proximity search with event related search parameters.
 * Please use subclasses for specific search:
 * 1. to list all events nearby a user, use EventSearchParameters.
 * 2. to perform a movie venue search, use MovieSearchParameters.
 * 3. to perform a movie theater venue search, use TheaterSearchParameters.
 * 4. to perform a regular venue search, use VenueSearchParameters.
 * 
 */
public abstract class EventVenueSearchParameters extends SearchParameters {

	/**
	 * Creates  an event proximity search parameters object with a given position and a search filter.
	 *  
	 * @param position event location.
	 * @param searchFilter contains event specific proximity search parameters.
	 */
	EventVenueSearchParameters(Position position, SearchFilter searchFilter) {
		// The base constructor checks the position first, so a rejected position throws before any
		// filter is stored.
		super(position);
		// The constructor is package-private. Each subclass here passes its own filter, which
		// getSearchFilter_i and the subclass getters cast back.
		this.searchFilter = searchFilter;
	}

	/**
	 * Sets the search id for the search request with search id returned from EventVenue or MovieVenue menu item.
	 * 
	 * @param searchID search id returned from EventVenueContent or MoveVenueContent.
	 */
	public void setSearchID(String searchID) {
		// A String id and a SearchFilter are both accepted, and both go to the same filter.
		getSearchFilter_i().setSearchID(searchID);
	}

	/**
	 * Sets the search id for the search request with search filter from EventPOI.
	 * 
	 * @param searchFilter search filter returned from EventPOI.
	 */
	public void setSearchID(SearchFilter searchFilter) {
		getSearchFilter_i().setSearchID(searchFilter);
	}

	/**
	 * Sets the start time of a search. Only events whose start time is <b>after</b> this time will be returned.
	 * Specifying a start time is optional.
	 * 
	 * @param startTime the earliest time an event starts.
	 */
	public void setStartTime(long startTime) {
		getSearchFilter_i().setStartTime(startTime);
	}

	/**
	 * Sets the end time of a search. Only events whose end time is <b>before</b> this time will be returned.
	 * Specifying an end time is optional.
	 * 
	 * @param endTime the latest time an event ends.
	 */
	public void setEndTime(long endTime) {
		getSearchFilter_i().setEndTime(endTime);
	}

	/**
	 * Gets the search filter in this search parameters object.
	 * 
	 * @return search filter with specified search parameters.
	 */
	protected VenueSearchFilter getSearchFilter_i() {
		// Every filter handed to the constructor must be a VenueSearchFilter, or all setters in
		// this class throw ClassCastException.
		return (VenueSearchFilter) super.getSearchFilter();
	}

}
