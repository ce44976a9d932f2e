package com.jalnetec.ab.auth;

import com.jalnetec.ab.auth.internal.AuthHandlerImpl;
import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBHandler;

/**
 * AuthHandler provides methods for authorization related request/response, including
 * binding licenses, adding/removing features and getting list of current features.
 * 
 * The response tells the status of the account and returns the list of features
 * authorized for the account, together with any messages from the server.
 */
public abstract class AuthHandler implements NBHandler {
	/**
	 * Gets a new AuthHandler instance.
	 * 
	 * @param listener
	 *            AuthListener object
	 * @param nbContext
	 *            NBContext
	 * @return a new AuthHandler object
	 */
	public static AuthHandler getHandler(AuthListener listener, NBContext nbContext) {
		// Each call builds a fresh AuthHandlerImpl. Its constructor throws
		// IllegalArgumentException when the listener or context is null or the context is not
		// valid, so bad input fails here rather than at request time.
		return new AuthHandlerImpl(listener, nbContext);
	}

	/**
	 * Constructs a new AuthHandler object
	 */
	protected AuthHandler() {
	}

	/**
	 * Cancel the current Auth request.
	 * 
	 * @see AuthListener#onRequestCancelled(NBHandler)
	 */
	public abstract void cancelRequest();

	/**
	 * Check to see if there's an auth request in progress.
	 * 
	 * @return boolean true if an auth request is in progress; false otherwise.
	 */
	public abstract boolean isRequestInProgress();

	/**
	 * This method sends the auth request. The call will cause the required
	 * network interaction to occur.
	 * 
	 * @see AuthListener
	 * 
	 * @throws IllegalStateException
	 *             There is an outstanding auth request in progress.
	 * @throws IllegalArgumentException
	 *             Parameters object is invalid
	 * 
	 * @param param
	 *            Auth parameters
	 */
	abstract public void startRequest(AuthParameters param);

} // end AuthHandler
