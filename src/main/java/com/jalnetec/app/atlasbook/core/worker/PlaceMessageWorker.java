/*
 * Sends a place message through a share handler and reports its callbacks to one stored listener
 * as status codes, the message result arriving with status 6. Before the request starts, the
 * shared network context is reset with an alternative client configuration. It is reset back with
 * the single-argument configuration after cancellation, error or timeout, or after a result not
 * preceded by a cancel; completion alone does not restore it. Terminal callbacks from the latest
 * handler drop the stored listener, and completion does so only after a progress callback was
 * seen.
 */
package com.jalnetec.app.atlasbook.core.worker;

import android.content.Context;

import com.jalnetec.ab.share.ShareHandler;
import com.jalnetec.ab.share.ShareInformation;
import com.jalnetec.ab.share.ShareListener;
import com.jalnetec.app.atlasbook.config.ClientConfig;
import com.jalnetec.app.atlasbook.core.interfaces.SdkRequestListener;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.core.sdk.PlaceMessageReply;
import com.jalnetec.app.atlasbook.core.sdk.PlaceMessageRequest;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.pal.IPAL;
import com.jalnetec.pal.android.PALImpl;

public class PlaceMessageWorker implements ShareListener {
	private IPAL pal;

	private SdkRequestListener listener;

	/**
	 * Set when the cancel callback arrives, after which a message result is neither delivered nor
	 * followed by a restore. It is cleared only at the end of each send.
	 */
	private boolean bCancel;

	private ShareHandler pmHandler;

	/**
	 * Becomes true once a progress callback arrives, and only then does completion release the
	 * listener. Volatile so a write from one callback thread is visible on another.
	 */
	private volatile boolean canDelListener;

	public PlaceMessageWorker(IPAL pal) {
		this.pal = pal;
	}

	public void sendPlaceMessage(PlaceMessageRequest pmr,
			SdkRequestListener listener) {
		this.listener = listener;
		canDelListener = false;
		pmHandler = ShareHandler.getHandler(this, ((PALImpl) pal)
				.getNBContext());
		Nimlog.i(this, "send place message");
		changePALEncoding();
		pmHandler.startRequest(pmr.getPlaceMsgParameters());
		bCancel = false;
	}
	
	/**
	 * Rebuilds the network context of the platform instance for the app context, using a
	 * ClientConfig made with a null second argument. restorePALEncoding does the same with the
	 * single-argument constructor.
	 */
	private void changePALEncoding(){
		Context ctx = ((PALImpl)pal).appContext;
		ClientConfig clientConfig = new ClientConfig(ctx, null);
		PALImpl pal = PALImpl.getInstance(ctx);
		pal.getNBContext().reset(pal, clientConfig);	
		Nimlog.v(this, "changePALEncoding");
	}
	
	private void restorePALEncoding(){
		Context ctx = ((PALImpl)pal).appContext;
		ClientConfig clientConfig = new ClientConfig(ctx);
		PALImpl pal = PALImpl.getInstance(ctx);
		pal.getNBContext().reset(pal, clientConfig);
		Nimlog.v(this, "restorePALEncoding");
	}

	public void onMessageSend(ShareInformation[] placeMessageInformations,
			ShareHandler handler) {
		Nimlog.i(this, "onMessageSend");
		if (!bCancel) {
			if (listener != null) {
				listener.requstStatusChanged(6, 0, new PlaceMessageReply(
						placeMessageInformations));
			}
			restorePALEncoding();
		}
	}

	public void cancelRequest(SdkRequestListener listener) {
		if (pmHandler != null) {
			Nimlog.i(this, "send place message cancel");
			pmHandler.cancelRequest();
			// A listener passed here is adopted only when none is stored, for instance after an
			// earlier terminal callback cleared it, so the cancel status still has a recipient.
			if (this.listener == null) {
				this.listener = listener;
				canDelListener = false;
			}
		}
	}

	public void onRequestCancelled(NBHandler handler) {
		Nimlog.i(this, "onRequest Cancelled callback");
		if (listener != null) {
			listener.requstStatusChanged(0, 0, null);
		}
		if (handler == pmHandler)
			listener = null;
		bCancel = true;
		restorePALEncoding();
	}

	public void onRequestComplete(NBHandler handler) {
		Nimlog.i(this, "onRequestComplete callback");
		if (canDelListener && handler == pmHandler) {
			listener = null;
		}
	}

	public void onRequestError(NBException exception, NBHandler handler) {
		Nimlog.i(this, "onRequestError: " + exception.getErrorCode());
		NimExceptionReply reply = new NimExceptionReply(exception);
		if (listener != null) {
			listener.requstStatusChanged(3, 0, reply);
		}
		if (handler == pmHandler)
			listener = null;
		restorePALEncoding();
	}

	public void onRequestProgress(int percentage, NBHandler handler) {
		Nimlog.i(this, "on RequestProgress:" + percentage);
		canDelListener = true;
	}

	public void onRequestStart(NBHandler handler) {
		Nimlog.i(this, "on request start");
		if (listener != null) {
			listener.requstStatusChanged(4, 0, null);
		}
	}

	public void onRequestTimedOut(NBHandler handler) {
		Nimlog.i(this, "onRequestTimedOut");
		if (listener != null) {
			listener.requstStatusChanged(5, 0, null);
		}
		if (handler == pmHandler)
			listener = null;
		restorePALEncoding();
	}

}
