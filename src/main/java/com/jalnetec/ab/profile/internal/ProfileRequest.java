/*
 * Turns ProfileParameters into a "profile" TPS query and parses the server reply into a
 * ProfileInformation. Network callbacks reach this class first; each is passed to NBRequest and
 * then forwarded to the IRequestListener, normally ProfileHandlerImpl. The result is built before
 * the complete event is forwarded, so the listener can read it from there.
 */
package com.jalnetec.ab.profile.internal;

import com.jalnetec.ab.profile.ProfileInformation;
import com.jalnetec.ab.profile.ProfileParameters;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.internal.data.TPSUtil;
import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

import java.util.Enumeration;
import java.util.Vector;

public class ProfileRequest extends NBRequest {

	private ProfileParameters param;
	private IRequestListener listener;
	/**
	 * Null until requestComplete runs.
	 */
	private ProfileInformation result;

	public ProfileRequest(ProfileParameters param, IRequestListener listener) {
		this.param = param;
		this.listener = listener;
	}

	/**
	 * Gets the profile information parsed from the server reply.
	 * @return the ProfileInformation object
	 */
	protected ProfileInformation getResult() {
		return result;
	}

	protected String getType() {
		return "profile";
	}

	/**
	 * The version is always written; the get-value and set-value groups, the default flag and
	 * target-user appear only when present. For example, two get pairs, no set pairs, no default
	 * and a null user give version plus one get-value element holding two pair elements.
	 */
	public void loadTPSQuery(MutableTPSElement tpsQuery) {
		// version
		tpsuint.set(tpsQuery, "version", param.getVersion());
		// Get values
		if (param.getGetValues() != null && param.getGetValues().size() > 0) {
			MutableTPSElement element = new MutableTPSElement("get-value", tpsQuery);
			append(param.getGetValues(), element);
		}
		// set values
		if (param.getSetValues() != null && param.getSetValues().size() > 0) {
			MutableTPSElement element = new MutableTPSElement("set-value", tpsQuery);
			append(param.getSetValues(), element);
		}
		// default value
		if (param.isDefaultValue()) {
			MutableTPSElement default_value = new MutableTPSElement("default");
			tpsQuery.attach(default_value);
		}
		// target user value
		if (param.getUser() != null && ! param.getUser().equals("")) {
			MutableTPSElement target_user = new MutableTPSElement("target-user", tpsQuery);
			target_user.setAttr("user-str", param.getUser());
		}
	}

	/**
	 * A missing set-value or get-value group leaves that list empty, because append skips a null
	 * group. The complete event is forwarded only after every field is filled.
	 */
	public void requestComplete(Request source, TPSElement replyRoot) {
		result = new ProfileInformation();
		TPSElement group = tpschild.getone(replyRoot, "set-value");
		append(group, result.getSetValues());
		group = tpschild.getone(replyRoot, "get-value");
		append(group, result.getGetValues());

		if (tpschild.getone(replyRoot, "default") != null) {
			result.setDefaultValue(true);
		}

		group = tpschild.getone(replyRoot, "target-user");
		if (group != null) {
			result.setUser(tpsstr.getsafe(group, "user-str"));
		}

		// error info
		group = tpschild.getone(replyRoot, "error-msg");
		// An error-msg element is stored on the result, but the reply is still delivered as a
		// completion, not as an error.
		if (group != null) {
			result.setErrorCode(tpsstr.getsafe(group, "code"));
			result.setErrorMsg(tpsstr.getsafe(group, "description"));
		}
		
		// forward the complete event
		listener.requestComplete(source, replyRoot);
	}

	private void append(TPSElement group, Vector target) {
		if (group != null) {
			// Only children named "pair" are read, and they are added in reply order.
			Enumeration e = group.enumChildren("pair");
			while(e.hasMoreElements()) {
				TPSElement pair = (TPSElement) e.nextElement();
				Pair thePair = TPSUtil.getPair(pair);
				target.addElement(thePair);
			}
		}
	}

	/**
	 * The base class is told first, then the listener, which clears its in-progress flag.
	 */
	public void requestCancelled(Request source) {
		super.requestCancelled(source);
		listener.requestCancelled(source);
	}

	public void requestError(Request source, NBException nbe) {
		super.requestError(source, nbe);
		listener.requestError(source, nbe);
	}

	public void requestProgress(Request source, int percentage) {
		super.requestProgress(source, percentage);
		listener.requestProgress(source, percentage);
	}

	public void requestTimedOut(Request source) {
		super.requestTimedOut(source);
		listener.requestTimedOut(source);
	}

	private void append(Vector source, MutableTPSElement target) {
		int size = source.size();
		for (int i = 0; i < size; i++) {
			// Each element is cast to Pair, so anything else placed directly into the vector from
			// getSetValues or getGetValues throws ClassCastException here.
			target.attach(TPSUtil.buildTPS((Pair) source.elementAt(i)));
		}
	}
}
