package com.jalnetec.nb.search;

import com.jalnetec.nb.NBHandler;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;

/**
 * The base class for all search handlers.
 * 
 */
public abstract class SearchHandler implements NBHandler {

	/**
	 * Used to show a request is out to a server.
	 */
	protected boolean inProgress;

	protected SearchHandler() {
	}

	/**
	 * Parses the current state of a search
	 * @param reply the response to parse
	 * @return the state of the search
	 */
	protected Object parseState(TPSElement reply) {
		// should be only one
		TPSElement iterResult = tpschild.getone(reply, "iter-result");

		// The reply must carry an iter-result child. Its state attribute is handed back unchanged
		// as the opaque iteration state.
		return iterResult.getAttr("state");

	}

	/**
	 * Checks if all the data in the current search state has been returned.
	 * 
	 * @param reply the server response to parse
	 * @return boolean representing search completion
	 */
	protected boolean parseExhausted(TPSElement reply) {
		TPSElement iterResult = tpschild.getone(reply, "iter-result");
		// Only the presence of an exhausted child counts, not its content.
		return (tpschild.getone(iterResult, "exhausted") != null);
	}

	/**
	 * Releases the lock on this handler if it is currently in
	 * the middle of a request.
	 * 
	 */
	public abstract void cancelRequest();

	/**
	 * Lets user know if this handler has a request out on the server.
	 * 
	 * @return boolean showing it a request is out
	 */
	public boolean isRequestInProgress() {
		return inProgress;
	}
}
