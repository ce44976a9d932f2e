/*
 * Summary of an event search. The count, time and UTC offset are fixed by the constructor, while
 * the category, the search filter and the list of event contents are set or added later.
 */
package com.jalnetec.nb.data;

import com.jalnetec.nb.search.SearchFilter;

import java.util.Vector;

public class EventSummary {
	private int count;
	private long time;
	private long utcOffset;
	private Category category;
	private Vector eventContents = new Vector(1);
	private SearchFilter searchFilter;


	/**
	 * These three values have no setters, so they cannot change after construction.
	 */
	public EventSummary (int count, long time, long utcOffset) {
		this.count = count;
		this.time = time;
		this.utcOffset = utcOffset;
	}


	public Category getCategory() {
		return category;
	}


	public void setCategory(Category category) {
		this.category = category;
	}


	public int getCount() {
		return count;
	}


	public long getTime() {
		return time;
	}


	public long getUtcOffset() {
		return utcOffset;
	}


	public int getEventContentsCount() {
		return eventContents.size();
	}


	public EventContent getEventContent(int index) throws IndexOutOfBoundsException {
		return (EventContent) eventContents.elementAt(index);
	}


	public void addEventContent(EventContent eventContent) {
		eventContents.addElement(eventContent);
	}


	/**
	 * Gives 0 when no filter is set, and the key lookup below gives null, but the indexed
	 * getFilter dereferences the filter directly, so check this count first.
	 */
	public int getFilterCount() {
		return searchFilter != null ? searchFilter.getFilterCount() : 0;
	}


	public Pair getFilter(int index) throws IndexOutOfBoundsException {
		// With no filter set this throws NullPointerException.
		return searchFilter.getSearchPair(index);
	}


	public void setSearchFilter(SearchFilter searchFilter) {
		this.searchFilter = searchFilter;
	}


	public SearchFilter getSearchFilter() {
		return searchFilter;
	}


	public String getFilter(String key) {
		return searchFilter != null ? searchFilter.getValue(key) : null;
	}

} // end class
