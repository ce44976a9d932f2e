package com.jalnetec.ab.license;

import com.jalnetec.ab.license.internal.LicenseHandlerImpl;
import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBHandler;

/**
 * LicenseHandler handles the license requests.
 */
public abstract class LicenseHandler implements NBHandler {

	/**
	 * Gets the instance of LicenseHandler. Caller is responsible to obtain the
	 * NBContext and then obtain the LicenseHandler.
	 * 
	 * @param listener
	 *            to receive events from the LicenseHandler
	 * @param nbContext
	 *            NavBuilder context in which to perform this service
	 * @return a handler that can be used to retrieve the Licenses.
	 */
	public static LicenseHandler getHandler(LicenseListener listener,
			NBContext nbContext) {
		// Every call returns a new, independent handler. Its constructor throws
		// IllegalArgumentException for a null listener, or for a null or invalid context.
		return new LicenseHandlerImpl(listener, nbContext);
	}

	/**
	 * Protected Default constructor.
	 * 
	 */
	protected LicenseHandler() {
	}

	/**
	 * Starts a Licensing request and passes the result in {@link LicenseListener},
	 * that was passed as an argument.
	 * 
	 * @param param
	 *            Request Parameter - a {@link LicenseParameters} instane
	 */
	public abstract void startRequest(LicenseParameters param);

	/**
	 * Cancel the request
	 */
	public abstract void cancelRequest();

	/**
	 * Gets if the request is in progress?
	 * 
	 * @return true or false
	 */
	public abstract boolean isRequestInProgress();

}
