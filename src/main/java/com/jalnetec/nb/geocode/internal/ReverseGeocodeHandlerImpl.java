/*
 * Runs one reverse geocode request at a time for a single listener. startRequest builds a
 * ReverseGeoCodeRequest, marks the handler busy, reports onRequestStart and starts the request.
 * The request calls clear from its terminal callbacks, and cancelRequest resets the same state
 * itself.
 */
package com.jalnetec.nb.geocode.internal;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.geocode.ReverseGeocodeHandler;
import com.jalnetec.nb.geocode.ReverseGeocodeListener;
import com.jalnetec.nb.geocode.ReverseGeocodeParameters;

/** implementation class of <code>ReverseGeocodeHandler</code> */
public class ReverseGeocodeHandlerImpl extends ReverseGeocodeHandler {

	/**
	 * The request in flight; null when idle.
	 */
	private ReverseGeoCodeRequest revGeocodeRequest;
	private ReverseGeocodeListener geocodeListener;
	private boolean inProgress;
	private RevGeocodeResultImpl result;

	/**
	 * The context is validated but not stored; a null listener or a null or invalid context fails
	 * construction.
	 */
	public ReverseGeocodeHandlerImpl(ReverseGeocodeListener listener,
			NBContext nbContext) {
		super();
		if (listener == null) {
			throw new IllegalArgumentException(
					"Geocode listener cannot be null");
		}
		if (nbContext == null || !nbContext.isValid()) {
			throw new IllegalArgumentException("Invalid Context");
		}
		geocodeListener = listener;
	}

	public void discard() {
	}

	public void cancelRequest() {
		if (revGeocodeRequest != null) {
			revGeocodeRequest.cancel();
			revGeocodeRequest = null;
		}
		inProgress = false;
	}

	public boolean isRequestInProgress() {
		return inProgress;
	}

	public void startRequest(ReverseGeocodeParameters parameter)
			throws IllegalStateException {
		// inProgress is set before onRequestStart, so a startRequest made from inside that
		// callback throws IllegalStateException.
		if (inProgress) {
			throw new IllegalStateException("Another request is in progress");
		}
		revGeocodeRequest = new ReverseGeoCodeRequest(parameter, this,
				geocodeListener);
		inProgress = true;
		geocodeListener.onRequestStart(this);
		revGeocodeRequest.start();
	}

    /**
     * Package-private: ReverseGeoCodeRequest calls it when a request ends so a new one may start.
     */
    void clear(){
        inProgress = false;
        revGeocodeRequest = null;
    }

}
