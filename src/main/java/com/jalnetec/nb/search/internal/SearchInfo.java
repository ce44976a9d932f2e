package com.jalnetec.nb.search.internal;

/**
 * Keeps identifiers of a search.
 */
public class SearchInfo {
	/**
	 * ID of this search
	 */
	private int searchID;
	/**
	 * The ID of this search that is unique among other searches
	 */
	private int uniqueID;
	public int getSearchID() {
		return searchID;
	}
	/**
	 * The two IDs are independent, and setting one never changes the other.
	 */
	public void setSearchID(int searchID) {
		this.searchID = searchID;
	}
	public int getUniqueID() {
		return uniqueID;
	}
	/**
	 * No uniqueness check is made here; the caller supplies the value.
	 */
	public void setUniqueID(int uniqueID) {
		this.uniqueID = uniqueID;
	}
}
