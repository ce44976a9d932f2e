/*
 * Fetches messages newer than a timestamp and turns the reply into a MessageResultImpl for its
 * handler. The query carries the timestamp, an optional language and whatever addRevokeIds adds;
 * on success each "message" child becomes a MessageImpl, and on failure the listener is told
 * before requestOver clears the handler's busy flag. MessageStatusRequest reuses the query
 * building through the addRevokeIds hook.
 */
package com.jalnetec.ab.servermessage.internal;

import com.jalnetec.ab.internal.data.DataMessage;
import com.jalnetec.ab.servermessage.ServerMessageListener;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsint;
import com.jalnetec.tps.attrio.tpslong;
import com.jalnetec.tps.attrio.tpsstr;

import java.util.Enumeration;

class MessageRequest extends NBRequest {
	ServerMessageListener listener;
	long timeStamp;
	String language;
	MessageHandlerImpl handler;
	
	MessageRequest(long timeStamp, String language, ServerMessageListener listener, MessageHandlerImpl handler) {
		this.listener = listener;
		this.timeStamp = timeStamp;
		this.language = language;
		this.handler = handler;
	}
	
	protected String getType() {
		return "message";
	}
	
	public void loadTPSQuery(MutableTPSElement te) {
		tpslong.set(te, "ts", timeStamp);
		if (this.language != null)
			tpsstr.set(te, "language", this.language);
		
		// Empty here; the subclass overrides it to append message IDs to the same query element.
		addRevokeIds(te);
	}

	protected void addRevokeIds(MutableTPSElement te) {		
	}

	public void requestComplete(Request req, TPSElement content) {
		long timeStamp = tpsint.get(content, "ts");
		MessageResultImpl messageList = new MessageResultImpl(timeStamp);
		Enumeration eMessage = content.enumChildren("message");
		while (eMessage.hasMoreElements()) {
			// Only messages needing confirmation get the handler, since MessageImpl.confirm uses
			// it solely for those.
			MessageImpl message = DataMessage.getMessage((TPSElement)eMessage.nextElement());
			if (message.isConfirmationRequired())
				message.setMsgHandler(this.handler);
			messageList.appendMessage(message);
		}
		// On success the listener hears of the result only through onDownload, which also clears
		// the busy flag.
		handler.onDownload(messageList);
	}

	public void requestCancelled(Request req) {
		super.requestCancelled(req);
		// The listener is told before the flag clears, so isRequestInProgress still reports true
		// during the callback.
		listener.onRequestCancelled(handler);
		this.handler.requestOver();
	}

	public void requestError(Request req, NBException nbe) {
		super.requestError(req, nbe);
		listener.onRequestError(nbe, handler);
		this.handler.requestOver();
	}

	public void requestProgress(Request req, int percentComplete) {
		super.requestProgress(req, percentComplete);
		// Progress is passed on without changing the busy flag.
		listener.onRequestProgress(percentComplete, handler);
	}

	public void requestTimedOut(Request req) {
		super.requestTimedOut(req);
		listener.onRequestTimedOut(this.handler);
		this.handler.requestOver();		
	}
	
}
