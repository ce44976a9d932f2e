/*
 * Runs server message fetches and status checks through the SDK handlers and passes each handler
 * callback to the SdkRequestListener that started the request. Each start method gets a handler
 * bound to this worker, records the handler and its listener in workerMapping, then starts it.
 * Callbacks reach the listener through report with a status code: 4 start, 2 progress, 6 message
 * or status result, 1 complete, 0 cancelled, 3 error, 5 timed out. The latest handler of each kind
 * is also kept in a field so cancel and cancelCheckStatus can stop it.
 */
package com.jalnetec.app.atlasbook.core.worker;

import com.jalnetec.ab.servermessage.ServerMessageHandler;
import com.jalnetec.ab.servermessage.ServerMessageInformation;
import com.jalnetec.ab.servermessage.ServerMessageListener;
import com.jalnetec.ab.servermessage.ServerMessageParameters;
import com.jalnetec.ab.servermessage.ServerMessageStatusHandler;
import com.jalnetec.ab.servermessage.ServerMessageStatusInformation;
import com.jalnetec.ab.servermessage.ServerMessageStatusParameters;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.interfaces.SdkRequestListener;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.core.sdk.ServerMessageReply;
import com.jalnetec.app.atlasbook.core.sdk.ServerMessageRequest;
import com.jalnetec.app.atlasbook.core.sdk.ServerMsgStatusReply;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.pal.IPAL;
import com.jalnetec.pal.android.PALImpl;

import java.util.HashMap;

/**
 * Fetches the newest server messages and checks their status. Each handler is mapped to the
 * listener that started it; cancel, complete, error and timeout remove the entry.
 */
public class ServerMessageWorker implements ServerMessageListener {

	private IPAL pal;
	/**
	 * Holds only the most recent fetch handler. A second getNewestServerMessage replaces it, so
	 * cancel then reaches only the newer request, while the older request's listener stays mapped
	 * until its own callbacks end it.
	 */
	private ServerMessageHandler messageHandler;
	private ServerMessageStatusHandler statusHandler;

	/**
	 * Keyed by handler because the callbacks pass only the handler, and this map is how they find
	 * the listener.
	 */
	private HashMap<NBHandler, SdkRequestListener> workerMapping;

	public ServerMessageWorker(IPAL pal) {
		this.pal = pal;
		workerMapping = new HashMap<NBHandler, SdkRequestListener>();
	}

	public void getNewestServerMessage(SdkRequestListener lis, ServerMessageRequest req) {
		messageHandler = ServerMessageHandler.getHandler(this, ((PALImpl) pal).getNBContext());
		// The listener is mapped before startRequest, so even a start callback made during that
		// call finds it.
		workerMapping.put(messageHandler, lis);
		messageHandler.startRequest(new ServerMessageParameters(req.getTimeStampe(), getLanguage()));
	}

	public void checkServerMessageStatus(SdkRequestListener lis, ServerMessageRequest req) {
		statusHandler = ServerMessageStatusHandler.getHandler(this, ((PALImpl) pal).getNBContext());
		workerMapping.put(statusHandler, lis);
		// The status check also sends the message ids to check, which are passed through exactly
		// as the request holds them.
		statusHandler.startRequest(new ServerMessageStatusParameters(req.getTimeStampe(), getLanguage(),
				req.getMsgIdsToCheck()));
	}

	/**
	 * The listener that started the request hears of the cancel; the one given here does not.
	 */
	public void cancel(SdkRequestListener lis) {
		if (messageHandler != null && messageHandler.isRequestInProgress()) {
			messageHandler.cancelRequest();
		}
	}

	public void cancelCheckStatus(SdkRequestListener lis) {
		if (statusHandler != null && statusHandler.isRequestInProgress()) {
			statusHandler.cancelRequest();
		}
	}

	/**
	 * As for auth, an empty language preference sends none.
	 */
	private String getLanguage() {
		// Reads the language preference through the PAL's app context on every request, so a
		// changed preference takes effect on the next request.
		String language = PreferenceEngine.getInstance(((PALImpl) pal).appContext).getLanguagePreference();
		return language.length() != 0 ? language : null;
	}

	@Override
	public void onMessage(ServerMessageInformation information, ServerMessageHandler handler) {
		report(handler, 6, 0, new ServerMessageReply(information));
	}

	@Override
	public void onStatusUpdate(ServerMessageStatusInformation information, ServerMessageStatusHandler handler) {
		report(handler, 6, 0, new ServerMsgStatusReply(information));
	}

	@Override
	public void onRequestCancelled(NBHandler handler) {
		// Reported before the entry is removed, because report looks up the listener in
		// workerMapping and would find nothing afterwards.
		report(handler, 0, 0, null);
		workerMapping.remove(handler);
	}

	@Override
	public void onRequestComplete(NBHandler handler) {
		report(handler, 1, 0, null);
		workerMapping.remove(handler);
	}

	@Override
	public void onRequestError(NBException e, NBHandler handler) {
		Nimlog.e(this, "server message error " + e.getErrorCode());
		NimExceptionReply error = new NimExceptionReply(e);
		// The error reply's type code, 1007, goes in the info slot alongside status 3.
		report(handler, 3, error.getType(), error);
		workerMapping.remove(handler);
	}

	@Override
	public void onRequestProgress(int percentage, NBHandler handler) {
		// The percentage goes in the info slot, and the mapping stays because more callbacks
		// follow.
		report(handler, 2, percentage, null);
	}

	@Override
	public void onRequestStart(NBHandler handler) {
		report(handler, 4, 0, null);
	}

	@Override
	public void onRequestTimedOut(NBHandler handler) {
		report(handler, 5, 0, null);
		workerMapping.remove(handler);
	}

	private void report(NBHandler handler, int status, int info,
			ISdkReply reply) {
		// A handler with no mapped listener, such as one already removed by a final callback, is
		// skipped without any report.
		SdkRequestListener lis = workerMapping.get(handler);
		if (lis != null) {
			lis.requstStatusChanged(status, info, reply);
		}
	}
}
