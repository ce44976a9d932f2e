package com.jalnetec.nb;

/**
 * Common base of the request handlers: a handler runs one request at a time.
 */
public interface NBHandler {

	/**
	 * Cancels the request in progress.
	 */
	public void cancelRequest();

	/**
	 * @return true while a request is in progress
	 */
	public boolean isRequestInProgress();
}
