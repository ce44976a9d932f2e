/*
 * Builds a profile request that either reads or writes the privacy value. Every handler callback
 * is reported to a single listener as a status code: 0 cancelled, 1 complete, 2 progress with its
 * percentage, 3 error, 4 start, 5 timed out and 6 with the profile result. The listener is never
 * cleared, and each call replaces it and the handler.
 */
package com.jalnetec.app.atlasbook.core.worker;

import com.jalnetec.ab.profile.ProfileHandler;
import com.jalnetec.ab.profile.ProfileInformation;
import com.jalnetec.ab.profile.ProfileListener;
import com.jalnetec.ab.profile.ProfileParameters;
import com.jalnetec.app.atlasbook.core.interfaces.SdkRequestListener;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.core.sdk.PrivacySettingReply;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.pal.IPAL;
import com.jalnetec.nb.search.poi.POISearchHandler;
import com.jalnetec.nb.search.poi.POISearchParameters;
import com.jalnetec.pal.android.PALImpl;

public class PrivacySettingWorker extends AbsCacheFeeder implements
		ProfileListener {
	private IPAL pal;

	private SdkRequestListener listener;

	private POISearchParameters lsParam;

	private POISearchHandler lsHandler;

	ProfileHandler profileHandler;

	/**
	 * With this constructor pal stays null, so starting a request fails inside the try block of
	 * doPrivacySetting and is reported as an error.
	 */
	public PrivacySettingWorker() {
		super();
	}

	public PrivacySettingWorker(IPAL pal) {
		super();
		this.pal = pal;
	}

	/*
	 * requestType[0] 1: get the privacy value; 2: set the privacy value;
	 */
	public void doPrivacySetting(String[] requestType,
			SdkRequestListener listener) {
		this.listener = listener;
		ProfileParameters profileParameter = new ProfileParameters();
		Pair profile_parameter = null;

		// requestType[0] is parsed as an integer, so non-numeric text throws before any request is
		// made. Values other than 1 and 2 add nothing to the parameters, and the request still
		// starts.
		switch (new Integer(requestType[0])) {
		case 1: {
			// For a read, requestType[1] is sent unchanged as the privacy entry.
			profile_parameter = new Pair("privacy", requestType[1]);
			profileParameter.addGetValue(profile_parameter);
		}
			break;
		case 2: {
			String ss = "";
			// Markers are tested in the order allow, ask, deny, and the first match wins. For
			// example "PRIVACY_VALUE_DENY" becomes "deny", and text with none of the markers
			// leaves ss as initialised.
			if (requestType[1].indexOf("PRIVACY_VALUE_ALLOW") != -1) {
				ss = "allow";
			} else if (requestType[1].indexOf("PRIVACY_VALUE_ASK") != -1) {
				ss = "ask";
			} else if (requestType[1].indexOf("PRIVACY_VALUE_DENY") != -1) {
				ss = "deny";
			}
			profile_parameter = new Pair("privacy", ss);
			profileParameter.addSetValue(profile_parameter);
		}
			break;
		}

		// A failure to create or start the handler is printed and reported to the listener as an
		// error status.
		try {
			profileHandler = ProfileHandler.getHandler(this,
					((PALImpl) pal).getNBContext());
			profileHandler.startRequest(profileParameter);
		} catch (Exception e) {
			e.printStackTrace();
			listener.requstStatusChanged(3, 0, new NimExceptionReply(e instanceof NBException
					? (NBException) e : new NBException(NBException.NE_UNEXPECTED, e)));
		}
	}

	public void onProfile(ProfileInformation profileSettingResult,
			ProfileHandler pHandler) {
		// The result is passed through the inherited packageReply before the same reply object is
		// delivered with status 6.
		PrivacySettingReply reply = (PrivacySettingReply) new PrivacySettingReply(
				profileSettingResult);
		packageReply(reply);
		listener.requstStatusChanged(6, 0, reply);
	}

	public void onRequestCancelled(NBHandler handler) {
		Nimlog.i(this, "On Request cancelled");
		listener.requstStatusChanged(0, 0, null);
	}

	public void onRequestComplete(NBHandler handler) {
		Nimlog.i(this, "On Req complete");
		listener.requstStatusChanged(1, 0, null);
	}

	public void onRequestError(NBException exception, NBHandler handler) {
		Nimlog.i(this, "On Req error");
		NimExceptionReply errorReply = new NimExceptionReply(exception);
		listener.requstStatusChanged(3, 0, errorReply);
	}

	public void onRequestProgress(int percentage, NBHandler handler) {
		Nimlog.i(this, "percentage " + percentage);
		listener.requstStatusChanged(2, percentage, null);
	}

	public void onRequestStart(NBHandler handler) {
		Nimlog.i(this, "On Req Start");
		listener.requstStatusChanged(4, 0, null);
	}

	public void onRequestTimedOut(NBHandler handler) {
		Nimlog.i(this, "On Req time out");
		listener.requstStatusChanged(5, 0, null);
	}

}
