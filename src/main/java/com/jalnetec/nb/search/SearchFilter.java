package com.jalnetec.nb.search;

import com.jalnetec.nb.data.Pair;

import java.util.Vector;

/**
 * A SearchFilter is used with generalized searches via the SimpleSearchHandler
 */
public abstract class SearchFilter {
	/**
	 * Sets the style this filter uses in searches. See NB docs for valid styles.
	 */
	protected String resultStyle;
	/**
	 * Contains the set of Pairs that make up the filter
	 */
	protected Vector searchFilters = new Vector();

	/**
	 * Adds a search Pair to the end of the filter
	 * 
	 * @param searchPair pair to add
	 */
	public void addSearchPair(Pair searchPair) {
		// Appends without looking at the key, so a key can repeat; several category pairs sit side
		// by side this way.
		searchFilters.addElement(searchPair);
	}

	/**
	 * Provies the current number of Pairs in this Filter
	 * 
	 * @return Filter Count
	 */
	public int getFilterCount() {
		return searchFilters.size();
	}

	/**
	 * Gets a search Pair from the filter
	 * 
	 * @param pairIndex index of the desired Pair
	 * @return A search pair
	 * @throws IndexOutOfBoundsException If the entry does not exist
	 */
	public Pair getSearchPair(int pairIndex) throws IndexOutOfBoundsException {
		return (Pair) searchFilters.elementAt(pairIndex);
	}

	/**
	 * Like AddSearchPair, only this can detect an equivalent key and replace it instead of putting dups.
	 * 
	 * @param searchPair The pair to add or update
	 */
	public void updateSearchPair(Pair searchPair) {
		int pairIndex = indexOf(searchPair.getKey());
		if (pairIndex == -1) {
			addSearchPair(searchPair);
		} else {
			// Replaces in place, so the pair keeps its position. Only the first pair with this key
			// is replaced; later pairs with the same key stay.
			searchFilters.setElementAt(searchPair, pairIndex);
		}
	}

	/**
	 * Find the index of a Pair in the Vector that has the given key.
	 * Returns -1 if not found.
	 * 
	 * @param key the key of the desired pair
	 * @return the index of the pair
	 */
	protected int indexOf(String key) {
		int size = searchFilters.size();
		for (int i = 0; i < size; i++) {
			// The first match wins. getValue and removePair(String) scan in the same order, so all
			// three agree on which pair a key means.
			if (((Pair) searchFilters.elementAt(i)).getKey().equals(key)) {
				return i;
			}
		}
		return -1;
	}	

	/**
	 * Remove the first Pair in the Vector that has the given key, return true if we removed it.
	 * 
	 * @param key the key of the pair to remove
	 * @return the result of the removal
	 */
	protected boolean removePair(String key) {
		int size = searchFilters.size();
		for (int i = 0; i < size; i++) {
			if (((Pair) searchFilters.elementAt(i)).getKey().equals(key)) {
				// Returning right after the removal means the cached size is never used once the
				// Vector has shrunk.
				searchFilters.removeElementAt(i);
				return true;
			}
		}
		return false;
	}	

	/**
	 * Remove the first Pair in the Vector that has the given key and value, return true if we removed it.
	 * 
	 * @param pair the Pair to remove
	 * @return The result of the removal
	 */
	protected boolean removePair(Pair pair) {
		int size = searchFilters.size();
		for (int i = 0; i < size; i++) {
			// Both key and value must match, so a pair with the same key and a different value is
			// left in place.
			if (((Pair) searchFilters.elementAt(i)).getKey().equals(pair.getKey()) &&
					((Pair) searchFilters.elementAt(i)).getValue().equals(pair.getValue())) {
				searchFilters.removeElementAt(i);
				return true;
			}
		}
		return false;
	}	

	/**
	 * Sets the result style to use in this search
	 * 
	 * @param resultStyle The style to use
	 */
	public void setResultStyle(String resultStyle) {
		this.resultStyle = resultStyle;
	}

	/**
	 * Allows access to the result style of this filter
	 * 
	 * @return The result style to be used
	 */
	public String getResultStyle() {
		return resultStyle;
	}

	/**
	 * Sets the name's value
	 * 
	 * @param searchTerm Term to search by
	 */
	public void setSearchName(String searchTerm) {
		// The name is single-valued: a second call replaces the earlier term instead of adding
		// one.
		updateSearchPair(new Pair("name", searchTerm));
	}

	/**
	 * Gets the String value of the pair with the given key, if no pair with that key exists,
	 * return null.
	 * 
	 * @param key the key of the pair to get
	 * @return the value of the pair with the given key
	 */
	public String getValue(String key) {
		int size = searchFilters.size();
		for (int i = 0; i < size; i++) {
			Pair p = (Pair) searchFilters.elementAt(i);
			if (p.getKey().equals(key)) {
				return p.getValue();
			}
		}
		return null;
	}

	/**
	 * Adds all of the filters from a given search filter to this one.
	 * It does this by calling "updateSearchPair with all of the pairs from sFilter".
	 * <p>If the key already exists, its pair will be replaced by the
	 * corresponding pair of sFilter.
	 * <p>If the key does not exist, the pair will be appended.
	 *
	 * @param sFilter the other filter to dip into to get all the pairs from
	 */
	public void addAll(SearchFilter sFilter) {

		int size = sFilter.getFilterCount();
		for (int i = 0; i < size; i++) {
			// Each pair goes through updateSearchPair, so a key repeated in sFilter collapses. Two
			// category pairs end as one category pair holding the second value.
			updateSearchPair(sFilter.getSearchPair(i));
		}
	}

	/**
	 * This clears the entire internal store of Pairs
	 *
	 */
	public void clearAll() {
		searchFilters.removeAllElements();
	}

	/**
	 * Allows specifying search by category code.
	 * Pass this search category code down to the
	 * SearchHandler.
	 *
	 * @param catCode category code.
	 */
	public void addSearchCategory(String catCode) {
		// Categories are appended, not updated, so one filter can carry several of them.
		addSearchPair(new Pair("category", catCode));
	}

	/**
	 * Clears all the search categories that are used for
	 * search.
	 *
	 */
	public void clearSearchCategories() {
		// remove all the search categories.
		while (removePair("category")) {
		}
	}

	/**
	 * Sets the search source.
	 * Tells the server where this request is coming from.
	 *
	 * @param searchSource search source
	 */
	public void setSearchSource(byte searchSource) {
		// 0 maps to "user", 1 to "carousel", and every other byte to "nav". Only one source pair
		// is ever kept.
		updateSearchPair(new Pair("source", searchSource == 0 ? "user" : searchSource == 1 ? "carousel" : "nav"));
	}
}
