/*
 * Mutable holder for one event's URL, name, rating, formatted text and search filter; the rating
 * and the filter may stay unset, and the getters guard against that differently.
 */
package com.jalnetec.nb.data;

import com.jalnetec.nb.search.SearchFilter;

public class EventContent {
	private String url;
	private Rating rating;
	private FormattedTextBlock formattedTextBlock;
	private String name;
	private SearchFilter searchFilter;



	public String getUrl() {
		return url;
	}


	public void setUrl(String url) {
		this.url = url;
	}


	public boolean hasRating() {
		return rating != null;
	}


	/**
	 * Call only after hasRating returns true; with no rating this throws NullPointerException, as
	 * does getMPAARating.
	 */
	public int getRatingStar() {
		return rating.getStar();
	}


	public String getMPAARating() {
		return rating.getMpaaRating();
	}


	public void setRating(Rating rating) {
		this.rating = rating;
	}


	public FormattedTextBlock getFormattedTextBlock() {
		return formattedTextBlock;
	}


	public void setFormattedTextBlock(FormattedTextBlock formattedTextBlock) {
		this.formattedTextBlock = formattedTextBlock;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	/**
	 * The count and the key lookup give 0 and null when no filter is set, but the indexed
	 * getFilter dereferences it directly, so check the count first.
	 */
	public int getFilterCount() {
		return searchFilter != null ? searchFilter.getFilterCount() : 0;
	}


	public Pair getFilter(int index) throws IndexOutOfBoundsException {
		return searchFilter.getSearchPair(index);
	}


	public void setSearchFilter(SearchFilter searchFilter) {
		this.searchFilter = searchFilter;
	}


	/**
	 * The first call keeps the given filter object itself, and later calls merge into it, so the
	 * object passed first also receives every later addition.
	 */
	public void addSearchFilter(SearchFilter searchFilter) {
		if (this.searchFilter == null) {
			this.searchFilter = searchFilter;
		} else {
			this.searchFilter.addAll(searchFilter);
		}
	}


	public String getFilter(String key) {
		return searchFilter != null ? searchFilter.getValue(key) : null;
	}


	public SearchFilter getSearchFilter() {
		return searchFilter;
	}

} // end class
