package com.jalnetec.nb.data;

import com.jalnetec.nb.search.EnhancedPOIData;
import com.jalnetec.nb.search.SearchFilter;

/**
 * A place found by a search, with its distance from the search point.
 */
public class POI {

	protected Place place;

	protected double distance;

	protected EnhancedPOIData enhancedData;

	protected SearchFilter searchFilter;

	/**
	 * The search identifiers (a search.internal.SearchInfo) of the search that found this POI.
	 */
	protected Object searchInfo;

	/**
	 * @param place the place found
	 * @param distance distance in meters
	 */
	public POI(Place place, double distance) {
		this.place = place;
		this.distance = distance;
	}

	public Place getPlace() {
		return place;
	}

	public void setPlace(Place place) {
		this.place = place;
	}

	public double getDistance() {
		return distance;
	}

	public EnhancedPOIData getEnhancedData() {
		return enhancedData;
	}

	public void setEnhancedData(EnhancedPOIData enhancedData) {
		this.enhancedData = enhancedData;
	}

	public void setSearchFilter(SearchFilter searchFilter) {
		this.searchFilter = searchFilter;
	}

	public Object getSearchInfo() {
		return searchInfo;
	}

	public void setSearchInfo(Object searchInfo) {
		this.searchInfo = searchInfo;
	}
}
