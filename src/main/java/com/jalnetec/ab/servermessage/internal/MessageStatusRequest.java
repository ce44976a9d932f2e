/*
 * Asks the server whether new messages are pending and which of the given message IDs were
 * revoked. It reuses MessageRequest's query of timestamp and language, adding one "message-id"
 * child per ID through the addRevokeIds hook, and reports to a MessageStatusHandlerImpl, passing
 * null as the base handler.
 */
package com.jalnetec.ab.servermessage.internal;

import com.jalnetec.ab.servermessage.ServerMessageListener;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsstr;

import java.util.Enumeration;
import java.util.Vector;

class MessageStatusRequest extends MessageRequest {
	String[] idsToCheck;
	MessageStatusHandlerImpl statusHandler;
	
	MessageStatusRequest(long timeStamp, String language, String[] idsToCheck, ServerMessageListener listener, MessageStatusHandlerImpl handler) {
		// The base handler stays null; results and end states go to statusHandler through the
		// overrides below.
		super(timeStamp, language, listener, null);
		this.idsToCheck = idsToCheck;
		this.statusHandler = handler;
	}
	
	protected String getType() {
		return "message-status";
	}

	protected void addRevokeIds(MutableTPSElement te) {		
		// A null array adds no IDs; each element becomes its own "message-id" child with an "id"
		// attribute.
		if (idsToCheck!=null)
		for (int i=0; i<idsToCheck.length; i++) {
			MutableTPSElement recentsStatusQuery = new MutableTPSElement("message-id", te);
			tpsstr.set(recentsStatusQuery, "id", idsToCheck[i]);
		}
	}
	
	public void requestComplete(Request req, TPSElement content) {
		// Pending is signalled by the mere presence of a "pending" child, not by any value in it.
		boolean hasNewMewssages = tpschild.exists(content, "pending");
		
		Enumeration revokedMessageIDs = content.enumChildren("message-id");
		String[] revokedIds = null;
		// A null enumeration leaves revokedIds null, while an enumeration with no elements gives
		// an empty array.
		if (revokedMessageIDs!=null) {
			Vector revokedIdsList = new Vector();
			while (revokedMessageIDs.hasMoreElements()) {
				revokedIdsList.addElement(tpsstr.get((TPSElement)revokedMessageIDs.nextElement(), "id"));
			}
			revokedIds = new String[revokedIdsList.size()];
			revokedIdsList.copyInto(revokedIds);
		}
		statusHandler.onStatucUpdate(hasNewMewssages, revokedIds);
	}

	/**
	 * Replaces the base version entirely, which would call requestOver on its null handler;
	 * NBRequest's own handling is not called either.
	 */
	public void requestCancelled(Request req) {
		listener.onRequestCancelled(this.statusHandler);
		this.statusHandler.requestOver();
	}

	public void requestError(Request req, NBException nbe) {
		listener.onRequestError(nbe, this.statusHandler);
		this.statusHandler.requestOver();
	}

	public void requestTimedOut(Request req) {
		listener.onRequestTimedOut(this.statusHandler);
		this.statusHandler.requestOver();		
	}
}
