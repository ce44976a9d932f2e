/*
 * Builds the "send-message" network query from a ShareParameters and turns the server's reply into
 * one result per recipient. loadTPSQuery writes the sender fields, one msg-recipient element per
 * recipient, then a msg-content element whose child depends on whether the message is a text,
 * place or content message. On reply, each send-msg-result child becomes a ShareMessageResultImpl,
 * matched back to the caller's recipient object, and the collected list goes to the handler, which
 * clears its in-progress state and notifies the listener. The error and timeout callbacks notify
 * the listener and then mark the handler's request over, while the cancel and progress callbacks
 * only notify the listener. ShareMessageHandlerImpl creates this request when the client reports
 * itself as a version 5 client.
 */
package com.jalnetec.ab.share.internal;

import com.jalnetec.ab.share.ContentMessage;
import com.jalnetec.ab.share.PlaceMessage;
import com.jalnetec.ab.share.ShareListener;
import com.jalnetec.ab.share.ShareMessage;
import com.jalnetec.ab.share.ShareMessageRecipient;
import com.jalnetec.ab.share.ShareMessageSender;
import com.jalnetec.ab.share.ShareParameters;
import com.jalnetec.ab.share.TextMessage;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.data.DataPlace;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsstr;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Request to send text, place or content messages to the given recipients.
 */

class ShareMessageRequest extends NBRequest {

    /**
     * The handler validates these before constructing the request: a non-null message, at least
     * one recipient and a sender. That is why loadTPSQuery dereferences them without checks.
     */
    ShareParameters shareMessageParam;
    ShareListener listener;
    ShareMessageHandlerImpl handler;

    /**
     * Create a NB request to send a message
     * @param msg Request
     * @param l listener
     * @param h Handler
     */
    ShareMessageRequest(ShareParameters msg,
            ShareListener l,
            ShareMessageHandlerImpl h) {

        this.shareMessageParam = msg;
        this.listener = l;
        this.handler = h;
    }

    /**
     * Get type
     * @return Type
     */
    protected String getType() {
        return "send-message";
    }

    /**
     * Add parameters
     * @param te request element
     */
    public void loadTPSQuery(MutableTPSElement te) {

        // sender
        ShareMessageSender sender = shareMessageParam.getSender();
        // "from" and "from-name" are always written, while "from-code" is added only when the
        // sender has one.
        tpsstr.set(te, "from", sender.getSenderNumber());//$NON-NLS-1$
        tpsstr.set(te, "from-name", sender.getSenderName());//$NON-NLS-1$
        if (sender.getSenderCode() != null) {
            tpsstr.set(te, "from-code", sender.getSenderCode());//$NON-NLS-1$
        }
        
        // Adding recipient
        int size = shareMessageParam.getRecipientSize();
        // Adds one msg-recipient child per recipient, in list order; for example, two recipients
        // give two elements, each with its own "to" attribute.
        for (int i = 0; i < size; i++) {
        	MutableTPSElement msgRecipient = new MutableTPSElement("msg-recipient", te);
        	tpsstr.set(msgRecipient, "to", shareMessageParam.getRecipient(i).getRecipient());//$NON-NLS-1$
        }  
        
        // adding message type
        MutableTPSElement msgContent = new MutableTPSElement("msg-content", te);
        
        // The instanceof chain picks the content element; a message of any other ShareMessage
        // subclass leaves msg-content with no children.
        ShareMessage msg = shareMessageParam.getMessage();
        if (msg instanceof TextMessage) {
        	addTextMessage(msgContent, (TextMessage) msg);
        } else if (msg instanceof PlaceMessage) {
        	addPlaceMessage(msgContent, (PlaceMessage) msg);
        } else if (msg instanceof ContentMessage) {
        	addeContentMessage(msgContent, (ContentMessage) msg);
        }
    }
    
    private void addTextMessage(MutableTPSElement msgContent, TextMessage msg) {
    	MutableTPSElement textMsgContext = new MutableTPSElement("text-msg-content", msgContent); //$NON-NLS-1$
    	addMessage(textMsgContext, msg);
    }
    
    /**
     * All three message kinds share this method; a null body adds no message-text element at all.
     */
    private void addMessage(MutableTPSElement msgContent, ShareMessage msg) {
    	// the message body
    	if (msg.getMessage() != null) {
    		MutableTPSElement messageContent = new MutableTPSElement("message-text", msgContent);//$NON-NLS-1$
    		tpsstr.set(messageContent, "text", msg.getMessage());//$NON-NLS-1$
        }
    }
    
    private void addPlaceMessage(MutableTPSElement msgContent, PlaceMessage placeMsg) {
    	// The signature attribute is written for every place message; PlaceMessage initialises it
    	// to an empty string.
    	MutableTPSElement placeMsgContent = new MutableTPSElement("place-msg-content", msgContent); //$NON-NLS-1$
    	tpsstr.set(placeMsgContent, "signature", placeMsg.getSignature());//$NON-NLS-1$
    	
    	MutableTPSElement placeElement = DataPlace.toPlaceElement(placeMsg.getPlace());
    	placeMsgContent.attach(placeElement);
    	
    	// Adding banner IDs
        if ((placeMsg.getBannerID()) != null) {
            MutableTPSElement b = new MutableTPSElement("place-msg-banner", placeMsgContent); //$NON-NLS-1$
            tpsstr.set(b, "id", placeMsg.getBannerID());//$NON-NLS-1$
        }

        //is Message Id needed?
        if (shareMessageParam.wantMessageId()) {
            new MutableTPSElement("place-msg-want-id", placeMsgContent); //$NON-NLS-1$
        }
        
        addMessage(placeMsgContent, placeMsg);
    }
    
    private void addeContentMessage(MutableTPSElement msgContent, ContentMessage contentMsg) {
    	MutableTPSElement shareContentElement = new MutableTPSElement("share-content", msgContent);//$NON-NLS-1$
    	
    	// For content messages the place is optional and is skipped when null, whereas place
    	// messages always pass their place to DataPlace.
    	if (contentMsg.getPlace() != null) {
    		MutableTPSElement placeElement = DataPlace.toPlaceElement(contentMsg.getPlace());
    		shareContentElement.attach(placeElement);
    	}
    	
    	addMessage(shareContentElement, contentMsg);
    }

    /**
     * Create and notify the sender info for each recipient
     * @param request request
     * @param reply Reply
     */
    public void requestComplete(Request request, TPSElement reply) {
        // The list stays empty when the reply has no send-msg-result children, and the handler
        // then reports a zero-length array.
        Vector shareInfo = new Vector();

        // parse the reply and set the sender info
        Enumeration resultEnum = reply.enumChildren("send-msg-result");//$NON-NLS-1$
        if (resultEnum != null) {
            while (resultEnum.hasMoreElements()) {
                TPSElement child = (TPSElement) resultEnum.nextElement();
                String recpt = tpsstr.getsafe(child, "to");//$NON-NLS-1$
                // Each of these stays null unless the reply carries it, and a null errorCode makes
                // ShareMessageResultImpl count the send as successful.
                String errorCode = null, errorMsg = null, msgID = null;
                if (tpschild.exists(child, "error")) {//$NON-NLS-1$
                    TPSElement error = tpschild.getone(child, "error-msg");//$NON-NLS-1$
                    errorCode = tpsstr.getsafe(error, "code");//$NON-NLS-1$
                    errorMsg = tpsstr.getsafe(error, "description");//$NON-NLS-1$
                }
                if (tpschild.exists(child, "message-id")) {//$NON-NLS-1$
                    TPSElement msg = tpschild.getone(child, "message-id");//$NON-NLS-1$
                    msgID = tpsstr.getsafe(msg, "id");//$NON-NLS-1$
                }

                // A recipient the server names but the caller did not list gets a fresh recipient
                // object, so every result has a non-null recipient.
                ShareMessageRecipient rec = getRecipient(recpt);
                if (rec == null) {
                    rec = new ShareMessageRecipient(recpt);
                }
                shareInfo.addElement(new ShareMessageResultImpl(msgID, rec, shareMessageParam.getMessage(), errorCode, errorMsg));
            }
        }
        // The handler clears its in-progress flag and drops the request, then calls the listener's
        // onMessageSend and onRequestComplete. This path is used for every message kind, not only
        // place messages.
        handler.onPlaceMessageResult(shareInfo);

    }

    /**
     * Gets the recipient corresponding to an ID from users recipient list
     * @param recpt ID
     * @return recipient
     */
    private ShareMessageRecipient getRecipient(String recpt) {
        int size = shareMessageParam.getRecipientSize();
        for (int i = 0; i < size; i++) {
            // Matching ignores case, and the first matching entry wins if the caller listed the
            // same recipient twice.
            if (shareMessageParam.getRecipient(i).getRecipient().equalsIgnoreCase(recpt)) {
            	ShareMessageRecipient rec = shareMessageParam.getRecipient(i);
                return rec;
            }
        }
        return null;
    }

    /**
     * Notify Cancellation
     * @param request  request
     */
    public void requestCancelled(Request request) {
        // The in-progress flag is not touched here, because ShareMessageHandlerImpl.cancelRequest
        // already clears it when it cancels.
        super.requestCancelled(request);
        listener.onRequestCancelled(handler);
    }

    /**
     * Notify Error
     * @param request request
     * @param error error
     */
    public void requestError(Request request, NBException error) {
        super.requestError(request, error);
        listener.onRequestError(error, handler);
        // This call comes after the listener callback, so isRequestInProgress still returns true
        // while the listener handles the error.
        handler.requestOver();

    }

    /**
     * Notify Progress
     * @param request request
     * @param percentProgress Progress
     */
    public void requestProgress(Request request, int percentProgress) {
        super.requestProgress(request, percentProgress);
        // Progress only forwards the percentage to the listener; the handler's state is unchanged.
        listener.onRequestProgress(percentProgress, handler);
    }

    /**
     * Notify Timeout
     * @param request Request
     */
    public void requestTimedOut(Request request) {
        super.requestTimedOut(request);
        listener.onRequestTimedOut(handler);
        // Timeout ends the request like an error, after the listener has been told.
        handler.requestOver();
    }

}
