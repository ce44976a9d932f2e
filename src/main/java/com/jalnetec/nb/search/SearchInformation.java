package com.jalnetec.nb.search;

/**
 * The base class for returning information gathered as a result of a search.
 *
 */
public interface SearchInformation {
	/**
	 * This method is used to know whether there are more results.
	 * @return true if there are more results, false otherwise.
	 */
	public boolean hasMoreResults();

	/**
	 * Provides the caller with a way to know the state of the SearchInformation.
	 * <p>
	 * It is not necessary for the caller to understand or manipulate the state returned by this
	 * method.  It should be treated as an opaque object.
	 * @return a return value containing the state.
	 */
	public Object getResultState();
}
