package com.jalnetec.nb.internal.network;

import com.jalnetec.debug.Debug;
import com.jalnetec.debug.IDebug;
import com.jalnetec.debug.QALogger;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.nb.internal.dispatch.Dispatcher;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;

import java.util.Hashtable;

/**
 * The NB-level abstract base class for network requests
 * 
 */
public abstract class NBRequest extends AbstractRequest implements IRequestListener {
	/**
	 * The <code>IDebug</code> used for debugging purpose
	 */
	protected IDebug debug = Debug.getDebug(1152921504606846976L);

	/**
	 * Creates an <code>NBRequest</code> using the current default <code>INetwork</code> instance.
	 */
	public NBRequest() {
		// The default network is looked up once, when the request is constructed.
		super(NBInternal.getNBInternal().getNetwork());
	}

	/**
	 * Creates an <code>NBRequest</code> using the specified <code>INetwork</code> instance
	 * 
	 * @param network
	 *            the <code>INetwork</code> used for the request
	 */
	public NBRequest(INetwork network) {
		super(network);
	}

	/**
	 * Cancels this request
	 */
	public void cancel() {
		// Tells the network we are no longer interested in further result
		net.cancel(this);
		// Ask the Dispatcher to pull this request out of its queue.
		Dispatcher.getDispatcher().cancelNetEvent(this);
	}

	/**
	 * Gets the target for the the request
	 * 
	 * @return
	 * 		the target
	 */
	protected String getTarget() {
		// Falls back to the request type when there is no servlet map or no entry for this type.
		String target = getType();
		Hashtable servlets = net.getNetworkConfig().getServlets();
		if (servlets != null) {
			String servlet = (String) servlets.get(target);
			if (null != servlet) {
				target = servlet;
			}
		}
		return target;
	}

	/**
	 * Gets the type of the request
	 * 
	 * @return
	 * 		the <code>String</code> type of the request
	 */
	protected abstract String getType();

	/**
	 * Gets the <code>MutableTPSElement</code> query for the current request
	 * 
	 * @return
	 * 		the <code>MutableTPSElement</code> query for the current request
	 */
	protected MutableTPSElement getTPSQuery() {
		// For example, a type of "route" yields a query element named "route-query".
		String tpsBodyName = getType() + "-query";
		MutableTPSElement tpsQuery = new MutableTPSElement(tpsBodyName);
		loadTPSQuery(tpsQuery);
		return tpsQuery;
	}

	/**
	 * Subclasses should implement this method to load request specific
	 * information to TPSQuery
	 * 
	 * @param query
	 *            <code>MutableTPSElement</code> to load specific query
	 *            information to
	 */
	public abstract void loadTPSQuery(MutableTPSElement query);

	/**
	 * An <code>AbstractRequest</code> method used to give subclasses a chance
	 * of being notified of cancellation of the current request
	 */
	protected void onCancel() {
		// Cancellation is reported to this request's own requestCancelled hook.
		requestCancelled(this);
	}

	/**
	 * An <code>AbstractRequest</code> event - gets notified when a response to
	 * the current <code>Request</code> completes
	 * 
	 * @param ibp
	 *            The <code>InboundPacket</code> associated with the
	 *            <code>Request</code>
	 * 
	 * do not override
	 */
	public void onPacketComplete(InboundPacket ibp) {
		if (BuildConfig.QA_LOGGING) {
			QALogger.logNetEvent("end: " + getTarget(), "onPacketComplete", "NBRequest.java", 98);
		}
		// The packet is handed to the Dispatcher rather than processed in this callback.
		Dispatcher.getDispatcher().putNetInputEvent(ibp, this);
	}

	/**
	 * An <code>AbstractRequest</code> event - gets notified when download
	 * progress of the current <code>Request</code> is reported
	 * 
	 * @param ibp
	 *            The <code>InboundPacket</code> associated with the
	 *            <code>Request</code>
	 * 
	 * do not override
	 */
	public void onPacketProgress(InboundPacket ibp) {
		// Only the progress fraction is queued, not the packet itself.
		Dispatcher.getDispatcher().putNetProgressEvent(ibp.getProgress(), this);
	}

	/**
	 * An <code>AbstractRequest</code> processing method - reports the
	 * download progress of the <code>Request</code> as a percentage
	 * 
	 * @param progress
	 *            The fraction of the download, between 0 and 1
	 * 
	 * do not override
	 */
	public void doPacketProgress(float progress) {
		// Converts a 0 to 1 fraction to a percentage, truncating: 0.456 gives 45, 1.0 gives 100.
		requestProgress(this, (int) (progress * 100));
	}

	protected void onReply(TPSElement res) {
		// Base handling runs before the subclass receives requestComplete.
		super.onReply(res);
		requestComplete(this, res);
	}

	protected void onServerError(NBException e) {
		if (BuildConfig.DEBUG) {
			// Server errors are only logged as a warning in DEBUG builds; connection and internal
			// errors print a stack trace instead.
			debug.warn(e.toString());
		}
		// As in the other error paths, the base class handles the error first and requestError is
		// called after it.
		super.onServerError(e);
		requestError(this, e);
	}

	protected void onConnectionError(NBException e) {
		if (BuildConfig.DEBUG) {
			e.printStackTrace();
		}
		super.onConnectionError(e);
		requestError(this, e);
	}

	protected void onInternalError(NBException e) {
		if (BuildConfig.DEBUG) {
			e.printStackTrace();
		}
		super.onInternalError(e);
		requestError(this, e);
	}

	protected void onTimedout() {
		super.onTimedout();
		requestTimedOut(this);
	}

	/**
	 * The default request timeout in milliseconds since the network call was
	 * started.
	 * 
	 * @return
	 * 		the requested timeout period
	 */
	protected int getRequestWaitTime() {
		// 60000 ms is 60 seconds; subclasses override this for a different limit.
		return 60000;
	}

	/**
	 * This default method does nothing but subclasses should override this
	 * method to perform any cleanup operations. This method will be invoked
	 * when the request is cancelled.
	 * 
	 * @param request
	 *            The <code>Request</code> been cancelled
	 */
	public void requestCancelled(Request request) {
	}

	/**
	 * A default AbstractRequest callback on error
	 * 
	 * @param request
	 *            The <code>Request</code> on error
	 * @param e
	 *            The error exception
	 */
	public void requestError(Request request, NBException e) {
		if (BuildConfig.QA_LOGGING) {
			QALogger.logNetEvent("error: " + getTarget(), "requestError", "NBRequest.java", 142);
		}
	}

	/**
	 * A default AbstractRequest callback on progress
	 * 
	 * @param request
	 *            The <code>Request</code> on progress
	 * @param percentage
	 *            The percentage progress
	 */
	public void requestProgress(Request request, int percentage) {
	}

	/**
	 * A default AbstractRequest callback on timeout
	 * 
	 * @param request
	 *            The <code>Request</code> on timeout
	 */
	public void requestTimedOut(Request request) {
		if (BuildConfig.QA_LOGGING) {
			QALogger.logNetEvent("timeout: " + getTarget(), "requestTimedOut", "NBRequest.java", 155);
		}
	}

	/**
	 * Starts the request
	 */
	public void start() {
		if (BuildConfig.QA_LOGGING) {
			QALogger.logNetEvent("start: " + getTarget(), "start", "NBRequest.java", 171);
		}
		// The request is handed to the network before NBInternal is told that a request started.
		net.request(this);
		NBInternal.getNBInternal().onRequestStart();
	}

	/**
	 * Called from onReply with the reply element, after AbstractRequest has processed it.
	 */
	public abstract void requestComplete(Request request, TPSElement reply);

}
