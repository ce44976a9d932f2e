/*
 * Runs a reverse geocode for a coordinate and reports the handler's callbacks to one stored
 * listener as status codes, with status 6 carrying the location reply. Each request replaces the
 * listener and the handler. Terminal callbacks clear the listener only when they come from the
 * latest handler, and completion clears it only after a progress callback was seen.
 */
package com.jalnetec.app.atlasbook.core.worker;

import com.jalnetec.app.atlasbook.core.interfaces.SdkRequestListener;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.core.sdk.RevGeocodeReply;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.geocode.ReverseGeocodeHandler;
import com.jalnetec.nb.geocode.ReverseGeocodeInformation;
import com.jalnetec.nb.geocode.ReverseGeocodeListener;
import com.jalnetec.nb.geocode.ReverseGeocodeParameters;
import com.jalnetec.nb.pal.IPAL;
import com.jalnetec.pal.android.PALImpl;

public class ReverseGeocodeWorker implements ReverseGeocodeListener {
	private IPAL pal;

	private SdkRequestListener listener;

	private ReverseGeocodeParameters rPara;

	private ReverseGeocodeHandler revgeocodeHandler;
	
	/**
	 * Set by any progress callback and reset for each new request or cancel. Volatile so a write
	 * on one callback thread is visible on another.
	 */
	private volatile boolean canDelListener;

	public ReverseGeocodeWorker(IPAL pal) {
		this.pal = pal;
	}

	public void doReverseGeocode(double snaLat, double snaLon,
			SdkRequestListener listener) {
		this.listener = listener;
		canDelListener = false;
		rPara = null;
		rPara = new ReverseGeocodeParameters(snaLat, snaLon);
		revgeocodeHandler = ReverseGeocodeHandler.getHandler(this,
				((PALImpl) pal).getNBContext());
		revgeocodeHandler.startRequest(rPara);
	}

	public void cancelReverseGeoRequest(SdkRequestListener listener) {
		// A non-null listener replaces the stored one and resets the completion guard, so the
		// cancellation status goes to the caller of this method.
		if (listener != null) {
			this.listener = listener;
			canDelListener = false;
		}
		if (revgeocodeHandler != null) {
			revgeocodeHandler.cancelRequest();
		}
	}

	public void onReverseGeocode(
			ReverseGeocodeInformation geocodeInformation,
			ReverseGeocodeHandler geocodeHandler) {
		Nimlog.i(this, "on reverse geo code result");
		RevGeocodeReply reply = new RevGeocodeReply(geocodeInformation
				.getLocation());
		// The listener is not cleared here. Only completion after progress, or cancellation, error
		// or timeout, from the current handler clears it.
		if (listener != null)
			listener.requstStatusChanged(6, 0, reply);
	}

	public void onRequestCancelled(NBHandler handler) {
		Nimlog.i(this, "on request cancelled");
		if (listener != null)
			listener.requstStatusChanged(0, 0,
					null);
		if (handler == revgeocodeHandler)
			listener = null;
	}

	public void onRequestComplete(NBHandler handler) {
		Nimlog.i(this, "on request complete");
		if (listener != null)
			listener.requstStatusChanged(1, 0,
					null);
		if(canDelListener && handler == revgeocodeHandler){
			listener = null;
		}
	}

	public void onRequestError(NBException exception, NBHandler handler) {
		Nimlog.i(this, "on request error");
		NimExceptionReply error = new NimExceptionReply(exception);
		if (listener != null)
			listener.requstStatusChanged(3, error
					.getType(), error);
		// The identity check keeps a late callback from an older handler from clearing the
		// listener of a newer request.
		if (handler == revgeocodeHandler)
			listener = null;
	}

	public void onRequestProgress(int percentage, NBHandler handler) {
		Nimlog.i(this, "on request progress:" + percentage);
		if (listener != null)
			listener.requstStatusChanged(2,
					percentage, null);
		canDelListener = true;
	}

	public void onRequestStart(NBHandler handler) {
		Nimlog.i(this, "on request start");
		if (listener != null)
			listener
					.requstStatusChanged(4, 0,
							null);
	}

	public void onRequestTimedOut(NBHandler handler) {
		Nimlog.i(this, "on request timeout");
		if (listener != null)
			listener.requstStatusChanged(5, 0,
					null);
		if (handler == revgeocodeHandler)
			listener = null;

	}
}
