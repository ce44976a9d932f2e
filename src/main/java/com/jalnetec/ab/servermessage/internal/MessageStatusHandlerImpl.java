/*
 * Runs one message-status check at a time, in the same way as MessageHandlerImpl. startRequest
 * validates, marks busy, notifies the listener and starts a MessageStatusRequest with the
 * timestamp, language and IDs to check; that request calls onStatucUpdate on success or
 * requestOver otherwise, both clearing the flag.
 */
package com.jalnetec.ab.servermessage.internal;

import com.jalnetec.ab.servermessage.ServerMessageListener;
import com.jalnetec.ab.servermessage.ServerMessageStatusHandler;
import com.jalnetec.ab.servermessage.ServerMessageStatusParameters;

public class MessageStatusHandlerImpl extends ServerMessageStatusHandler {
	private boolean inProgress = false;
	private ServerMessageListener listener;
	/**
	 * Typed as the MessageRequest base so cancelRequest works on the MessageStatusRequest stored
	 * here.
	 */
	private MessageRequest messageRequest; 
	
	public MessageStatusHandlerImpl(ServerMessageListener listener) {
		this.listener = listener;
	}
	
	public void startRequest(ServerMessageStatusParameters param) {
		this.updateStatus(param);
	}

	private void updateStatus(ServerMessageStatusParameters param){
		if (this.inProgress)
			throw new IllegalStateException("Another request is in progress");
		if (param==null) {
			throw new IllegalArgumentException("Invalid input parameter");
		}
		// Set before onRequestStart, so a nested startRequest from that callback throws
		// IllegalStateException.
		this.inProgress = true;
		listener.onRequestStart(this);
		messageRequest = new MessageStatusRequest(param.getLastTimeStamp(), param.getLanguage(), param.getMessageIdsToCheck(), listener, this);
		messageRequest.start();		
	}
		
	/**
	 * revokedMessageIDs is passed on as given, so the listener can receive null when
	 * MessageStatusRequest found no ID list.
	 */
	void onStatucUpdate(boolean messageIsPending, String[] revokedMessageIDs) {
		this.inProgress = false;
		this.listener.onStatusUpdate(new MessageStatusImpl(messageIsPending, revokedMessageIDs), this);
		this.listener.onRequestComplete(this);
	}
	
	void requestOver() {
		this.inProgress = false;
	}

	/**
	 * Cancels the most recent request whatever its state; before any request it does nothing.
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
