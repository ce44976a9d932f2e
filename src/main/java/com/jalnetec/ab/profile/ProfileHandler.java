package com.jalnetec.ab.profile;

import com.jalnetec.ab.profile.internal.ProfileHandlerImpl;
import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBHandler;

/**
 * This handler is used to request/update the server-side profile information
 * associated with the current NBContext.  After being allocated by the
 * {@link #getHandler(ProfileListener, NBContext)} method, {@link #startRequest(ProfileParameters)}
 * should be called to submit the request to the server.  Result of the
 * request is received asynchronously via {@link ProfileListener}.
 */
public abstract class ProfileHandler implements NBHandler {

	/**
	 * Gets an instance of ProfileHandler to allow the application to request profile data
	 * from the server.
	 *
	 * @param listener Used to send the service progress status and results back to
	 * application.
	 * @param nbContext The context object associated with application preferences
	 * and state.
	 * @return handler
	 */
	public static ProfileHandler getHandler(ProfileListener listener, NBContext nbContext) {
		// The returned handler keeps only the listener. A null listener, a null context or an
		// invalid context makes the implementation's constructor throw IllegalArgumentException.
		return new ProfileHandlerImpl(listener, nbContext);
	}

	/**
	 * Protected so that instances come only from getHandler or from subclasses.
	 */
	protected ProfileHandler() {
		// don't allow anyone use this constructor
	}

	public abstract boolean isRequestInProgress();
	public abstract void startRequest(ProfileParameters param);
	public abstract void cancelRequest();
}
