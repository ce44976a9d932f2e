/*
 * Runs one license request at a time. startRequest builds a LicenseRequest and starts it. That
 * request calls back into this class, which clears the in-progress flag when the request
 * completes, fails, is cancelled or times out, and passes the event to the LicenseListener.
 * Calling startRequest again while the flag is set throws IllegalStateException.
 */
package com.jalnetec.ab.license.internal;

import com.jalnetec.ab.license.LicenseHandler;
import com.jalnetec.ab.license.LicenseListener;
import com.jalnetec.ab.license.LicenseParameters;
import com.jalnetec.debug.Debug;
import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.TPSElement;

public class LicenseHandlerImpl extends LicenseHandler implements
        IRequestListener {

	private boolean inProgress;

	private LicenseListener listener;

	private LicenseRequest request;

	/**
	 * The context is only checked for validity and is not kept. A null listener or an invalid
	 * context makes construction fail.
	 */
	public LicenseHandlerImpl(LicenseListener listener, NBContext nbContext) {
		if (listener == null || nbContext == null || !nbContext.isValid()) {
			throw new IllegalArgumentException("Input parameter(s) are invalid");
		}
		this.listener = listener;
	}

	public void startRequest(LicenseParameters param) {

		if (inProgress) {
			throw new IllegalStateException("Another request is in progress");
		}

		if (param == null) {
			throw new IllegalArgumentException("Invalid input parameter");
		}

		// The LicenseRequest constructor throws on a null request ID before the flag is set, so a
		// failed start leaves the handler idle. The listener hears onRequestStart before start()
		// is called.
		this.request = new LicenseRequest(param, this);
		this.inProgress = true;
		listener.onRequestStart(this);
		request.start();
	}

	public void requestCancelled(Request request) {
		this.inProgress = false;
		listener.onRequestCancelled(this);

	}

	public void requestComplete(Request request, TPSElement reply) {
	    try {
        	this.inProgress = false;
        	// The result is taken from the LicenseRequest, which parsed the reply before
        	// forwarding the callback here. An exception from either listener call is wrapped and
        	// reported through onRequestError.
        	listener.onLicenses(this.request.getResult(), this);
        	listener.onRequestComplete(this);
	    }
	    catch (Exception e) {
	        // failures while delivering the result are reported as an internal error
	        Debug.log("Internal Exception on License Handling", 4294967296L, (byte) 2);
	        Debug.log(e.getMessage(), 4294967296L, (byte) 2);
	        listener.onRequestError(new NBException(66, e), this);
	    }
	}

	public void requestError(Request request, NBException error) {
		this.inProgress = false;
		listener.onRequestError(error, this);
	}

	public void requestProgress(Request request, int percentage) {
		listener.onRequestProgress(percentage, this);
	}

	public void requestTimedOut(Request request) {
		this.inProgress = false;
		listener.onRequestTimedOut(this);
	}

	/**
	 * request is assigned only in startRequest; without a prior start there is nothing to cancel.
	 */
	public void cancelRequest() {
		// Cleared before cancelling, so isRequestInProgress returns false at once.
		inProgress = false;
		if (request != null) {
			request.cancel();
		}
	}

	public boolean isRequestInProgress() {
		return inProgress;
	}
}
