/*
 * Sends a message-confirm request naming a message ID and a chosen action, then reports the
 * outcome back to that message. Completion passes true to the message's onMessageConfirmed, while
 * cancellation, error and timeout pass false, and each of these calls wakes any thread blocked in
 * MessageImpl.confirm.
 */
package com.jalnetec.ab.servermessage.internal;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;

public class MessageConfirmRequest extends NBRequest {
	MessageImpl message;
	String confirmAction;
	
	MessageConfirmRequest(MessageImpl msg, String confirmAction) {
		this.message = msg;
		this.confirmAction = confirmAction;
	}
	
	protected String getType() {
		return "message-confirm";
	}
	
	/**
	 * Builds the query as a child "message-confirm" element under the given element, carrying the
	 * message ID and the action string as attributes.
	 */
	public void loadTPSQuery(MutableTPSElement te) {
		MutableTPSElement msgConfirm = new MutableTPSElement("message-confirm");
		te.attach(msgConfirm);
		tpsstr.set(msgConfirm, "id", message.getID());
		tpsstr.set(msgConfirm, "confirm-action", confirmAction);
	}

	public void requestComplete(Request req, TPSElement content) {
		this.message.onMessageConfirmed(true);
	}

	public void requestCancelled(Request req) {
		super.requestCancelled(req);	
		this.message.onMessageConfirmed(false);
	}

	public void requestError(Request req, NBException nbe) {
		super.requestError(req, nbe);
		this.message.onMessageConfirmed(false);
	}

	/**
	 * Progress is forwarded only; the message sees no change until an end state arrives.
	 */
	public void requestProgress(Request req, int percentComplete) {
		super.requestProgress(req, percentComplete);
	}

	public void requestTimedOut(Request req) {
		super.requestTimedOut(req);
		this.message.onMessageConfirmed(false);
	}
}
