/*
 * Runs one message download at a time and relays its result to a listener. startRequest checks the
 * busy flag and the parameters, marks busy, notifies the listener, then starts a MessageRequest;
 * that request calls back onDownload on success or requestOver on failure, both clearing the flag.
 * Confirmations go out as separate MessageConfirmRequests that never touch the flag.
 */
package com.jalnetec.ab.servermessage.internal;

import com.jalnetec.ab.servermessage.ServerMessageHandler;
import com.jalnetec.ab.servermessage.ServerMessageListener;
import com.jalnetec.ab.servermessage.ServerMessageParameters;

public class MessageHandlerImpl extends ServerMessageHandler {
	private boolean inProgress = false;
	private ServerMessageListener listener;
	private MessageRequest messageRequest; 
	
	public MessageHandlerImpl(ServerMessageListener listener) {
		this.listener = listener;
	}
	
	public void startRequest(ServerMessageParameters param) {
		this.downloadMessages(param);
	}

	private void downloadMessages(ServerMessageParameters param){
		if (this.inProgress)
			throw new IllegalStateException("Another request is in progress");
		if (param==null) {
			throw new IllegalArgumentException("Invalid input parameter");
		}
		// The flag is set before the listener hears of the start, so a second startRequest made
		// from inside onRequestStart throws IllegalStateException.
		this.inProgress = true;
		listener.onRequestStart(this);
		messageRequest = new MessageRequest(param.getLastTimeStamp(), param.getLanguage(), listener, this);
		messageRequest.start();
	}
	
	/**
	 * Clears the flag before the listener callbacks, so a listener may start a new download from
	 * onMessage or onRequestComplete.
	 */
	void onDownload(MessageResultImpl msgList) {
		this.inProgress = false;
		this.listener.onMessage(msgList, this);
		this.listener.onRequestComplete(this);
	}
	
	void confirmMessage(MessageImpl msg, String confirmAction) {
		MessageConfirmRequest request = new MessageConfirmRequest(msg, confirmAction);
		request.start();
	}
	
	void requestOver() {
		this.inProgress = false;
	}

	/**
	 * Does nothing before the first request; afterwards it calls cancel on the most recent request
	 * whatever its state and clears the flag.
	 */
	public void cancelRequest() {
		if (messageRequest!=null) {
			messageRequest.cancel();
			inProgress = false;
		}
	}

	public void discard() {
	}

	public boolean isRequestInProgress() {
		return this.inProgress;
	}
	
}
