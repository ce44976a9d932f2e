package com.jalnetec.nb.search.fuel;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.search.SearchHandler;
import com.jalnetec.nb.search.fuel.internal.FuelSearchHandlerImpl;

/**
 * An abstract class that submits a search request for fuel or fuel data, and
 * listens for response, parses the result. Once the result is parsed, the result
 * will be passed to the listener.
 */
public abstract class FuelSearchHandler extends SearchHandler {

	/**
	 * Checks the context before the listener; a null or invalid context throws first.
	 */
	public static FuelSearchHandler getHandler(FuelSearchListener listener, NBContext context)
			throws IllegalArgumentException {

		if (context == null || !context.isValid()) {
			throw new IllegalArgumentException("Invalid Context");
		}

		if (listener == null) {
			throw new IllegalArgumentException("listener cannot be null");
		}

		return new FuelSearchHandlerImpl(listener, context);
	}

	/**
	 * default constructor
	 */
	protected FuelSearchHandler() {
	}

	/**
	 * Start a fuel search.
	 *
	 * @param searchParam
	 *            the required search parameters required to make the for the
	 *            fuel search
	 * @throws IllegalStateException
	 *             if a fuel search is already in progress.
	 */
	public abstract void startRequest(FuelSearchParameters searchParam) throws IllegalStateException;

}
