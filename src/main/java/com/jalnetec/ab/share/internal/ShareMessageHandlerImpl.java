package com.jalnetec.ab.share.internal;

import com.jalnetec.ab.share.PlaceMessage;
import com.jalnetec.ab.share.ShareHandler;
import com.jalnetec.ab.share.ShareInformation;
import com.jalnetec.ab.share.ShareListener;
import com.jalnetec.ab.share.ShareMessage;
import com.jalnetec.ab.share.ShareParameters;
import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.nb.internal.network.NBRequest;

import java.util.Vector;

/**
 * Send message handler class
 */
public class ShareMessageHandlerImpl extends ShareHandler {
    /**
     * Allows one request at a time; startRequest refuses a second until this is cleared.
     */
    private boolean inProgress = false;
    private ShareListener listener;
    private NBRequest shareMessageRequest;

    /**
     * Create a handler object
     * @param l listener
     */
    public ShareMessageHandlerImpl(ShareListener l) {
        this.listener = l;
    }

    /**
     * Start a place message request
     * @param shareMessageParam request detail
     */
    public void startRequest(ShareParameters shareMessageParam) {


        // Verify that there is no request in progress. illegal state exception
        if (inProgress) {
            // Checked before validation, so a busy handler throws IllegalStateException even for
            // invalid parameters.
            throw new IllegalStateException("Another request is in progress");
        }

        // reuse the same handler for additional request;
        // creates an nb request object and assigns to the shareMessageRequest
        validate(shareMessageParam);
        
        // Version 5 clients send any message type through one request; older clients have only the
        // place-message request.
        if (NBInternal.getNBInternal().isV5Client()) {
        	shareMessageRequest = new ShareMessageRequest(shareMessageParam, listener, this);
        } else {
        	if (shareMessageParam.getMessage() instanceof PlaceMessage) {        		
        		shareMessageRequest = new PlaceMessageRequest(shareMessageParam, listener, this);
        	} else {
        		// Thrown before inProgress is set, so the handler stays idle and can be reused.
        		throw new IllegalArgumentException("Version 4 only supports place message"); //$NON-NLS-1$
        	}
        }

        // Set only after validation and request construction succeed. It is set before
        // onRequestStart, so a nested startRequest from that callback throws.
        inProgress = true;
        listener.onRequestStart(this);
        // starts the request
        (shareMessageRequest).start();
    }

    /**
     * Verify that all mandatory parameters are present before this request is made.
     * Like non-null message, at least one recipient and a sender
     * @param p Parameter
     */
    private void validate(ShareParameters p) {
        if (p == null) {
            throw new IllegalArgumentException("Share Message Cant be null");
        }
        
        ShareMessage msg = p.getMessage();
        if(msg == null) {
        	throw new IllegalArgumentException("Share Message Cant be null"); //$NON-NLS-1$
        }

        if (p.getRecipientSize() == 0) {
            throw new IllegalArgumentException("Atlease 1 recipient should be present");
        }
        if (p.getSender() == null) {
            throw new IllegalArgumentException("Sender info should be set");
        }
    }

    /**
     * Cancel on going request 
     * aka abort the current network task
     */
    public void cancelRequest() {
        // Safe to call when nothing was started, or after the request has completed and the
        // reference was cleared.
        if (shareMessageRequest != null) {
            shareMessageRequest.cancel();
            // set so that it can be collected by gc
            shareMessageRequest = null;
        }
        // Cleared without waiting for the cancel callback.
        inProgress = false;
    }

    /**
     * Discard
     */
    public void discard() {
        // Unlike cancelRequest, this drops the request without calling cancel on it and sends no
        // callback.
        shareMessageRequest = null;
        inProgress = false;
    }

    /**
     * Is a Place message request in progress?
     * @return request status
     */
    public boolean isRequestInProgress() {
        return this.inProgress;
    }

    /**
     * Report result of a place msg
     * @param shareInfo share information
     */
    void onPlaceMessageResult(Vector shareInfo) {
        // State is cleared before the callbacks so the listener can start the next request from
        // inside them.
        this.inProgress = false;
        this.shareMessageRequest = null;
        // Sized from the vector, so an empty reply gives a zero-length array.
        ShareInformation[] arr = new ShareInformation[shareInfo.size()];
        shareInfo.copyInto(arr);
        // Results are delivered first, then completion.
        listener.onMessageSend(arr, this);
        listener.onRequestComplete(this);
    }

    /**
     * Indicate that the request is no longer in progress
     */
    void requestOver() {
        // Clears only the flag; the request reference stays until the next start or cancel.
        this.inProgress = false;
    }
}
