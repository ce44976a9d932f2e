/*
 * Runs one profile request at a time and relays its outcome to the ProfileListener. startRequest
 * builds a ProfileRequest with this object as its listener, sets the in-progress flag, announces
 * the start and launches the request. The request reports back through the IRequestListener
 * callbacks, and each ending callback clears the flag before notifying the listener. The context
 * is checked but not stored.
 */
package com.jalnetec.ab.profile.internal;

import com.jalnetec.ab.profile.ProfileHandler;
import com.jalnetec.ab.profile.ProfileListener;
import com.jalnetec.ab.profile.ProfileParameters;
import com.jalnetec.debug.Debug;
import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.TPSElement;

/**
 * Implementation class for ProfileHandler interface
 *
 */
public class ProfileHandlerImpl extends ProfileHandler implements IRequestListener {

	private ProfileListener listener = null;
	/**
	 * Set by startRequest and cleared by cancel, complete, error, cancelled and timed-out;
	 * progress leaves it alone.
	 */
	private boolean inProgress = false;
	private ProfileRequest request;

	public ProfileHandlerImpl(ProfileListener listener, NBContext nbContext) {
		if(listener == null || nbContext == null || !nbContext.isValid()) {
			throw new IllegalArgumentException("Input parameter is invalid");
		}
		this.listener = listener;
	}

	public void startRequest(ProfileParameters param) {
		if (inProgress) {
			throw new IllegalStateException("Another request is in progress");
		}
		if (param == null) {
			throw new IllegalArgumentException("Invalid input parameter");
		}
		request = new ProfileRequest(param, this);
		// Set before onRequestStart, so a listener calling startRequest again from that callback
		// gets IllegalStateException.
		inProgress = true;
		listener.onRequestStart(this);
		request.start();
	}

	public void cancelRequest() {
		inProgress = false;
		if (request != null) {
			request.cancel();
		}
	}

	public boolean isRequestInProgress() {
		return inProgress;
	}

	public void requestCancelled(Request source) {
		inProgress = false;
		listener.onRequestCancelled(this);
	}

	public void requestComplete(Request source, TPSElement replyRoot) {
		try {
			inProgress = false;
			// The result was filled by ProfileRequest.requestComplete just before it forwarded
			// here. If onProfile or onRequestComplete throws, the listener gets onRequestError
			// with code 66 instead.
			listener.onProfile(request.getResult(), this);
			listener.onRequestComplete(this);
		} catch (Exception ex) {
			Debug.log("Internal exception on Profile handling", 536870912L, (byte) 2);
			Debug.log(ex.getMessage(), 536870912L, (byte) 2);
			listener.onRequestError(new NBException(66, ex), this);
		}
	}

	public void requestError(Request source, NBException nbe) {
		inProgress = false;
		listener.onRequestError(nbe, this);
	}

	public void requestProgress(Request source, int percentage) {
		listener.onRequestProgress(percentage, this);
	}

	public void requestTimedOut(Request source) {
		inProgress = false;
		listener.onRequestTimedOut(this);
	}
}
