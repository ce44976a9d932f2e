package com.jalnetec.ab.auth.internal;

import com.jalnetec.ab.auth.AuthHandler;
import com.jalnetec.ab.auth.AuthListener;
import com.jalnetec.ab.auth.AuthParameters;
import com.jalnetec.debug.Debug;
import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.TPSElement;

public class AuthHandlerImpl extends AuthHandler implements IRequestListener {

	private AuthRequest request;

	private boolean inProgress;

	private AuthListener listener;

	public AuthHandlerImpl(AuthListener listener, NBContext nbContext) {
		if (listener == null || nbContext == null || !nbContext.isValid())
            throw new IllegalArgumentException("Input parameter(s) are invalid");
		
		this.listener = listener;
	}
	
	public void cancelRequest() {
		inProgress = false;
		if (request != null)
			request.cancel();
	}
	
	public void discard() {
	}
	
	public boolean isRequestInProgress() {
		return inProgress;
	}
	
	public void startRequest(AuthParameters param) throws IllegalStateException  {
		if (inProgress)
			throw new IllegalStateException("Another request is in progress");

		if (param == null)
            throw new IllegalArgumentException("Invalid input parameter");

		request = new AuthRequest(param, this);
		// The flag is set before onRequestStart, so a listener that calls startRequest from that
		// callback gets IllegalStateException.
		inProgress = true;
		listener.onRequestStart(this);
		request.start();
	}

	public void requestCancelled(Request request) {
		inProgress = false;
		listener.onRequestCancelled(this);
	}

	public void requestComplete(Request request, TPSElement reply) {
		try {
			// Cleared before the callbacks, so a listener may start a new request from onAuth or
			// onRequestComplete.
			inProgress = false;
			// Uses the field, not the parameter. AuthRequest fills its result before forwarding
			// the completion here.
			listener.onAuth(this.request.getResult(), this);
			listener.onRequestComplete(this);
		} catch (Exception cce) {
			Debug.log("Internal Exception on Auth Handling", 4194304L, (byte) 2);
			Debug.log(cce.getMessage(), 4194304L, (byte) 2);
			listener.onRequestError(new NBException(66, cce), this);
		}
	}

	public void requestError(Request request, NBException error) {
		inProgress = false;
		listener.onRequestError(error, this);
	}

	public void requestProgress(Request request, int percentage) {
		listener.onRequestProgress(percentage, this);
	}

	public void requestTimedOut(Request request) {
		inProgress = false;
		listener.onRequestTimedOut(this);
	}



}
