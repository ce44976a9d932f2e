package com.jalnetec.ab.share.internal;

import com.jalnetec.ab.share.PlaceMessage;
import com.jalnetec.ab.share.ShareListener;
import com.jalnetec.ab.share.ShareMessageRecipient;
import com.jalnetec.ab.share.ShareMessageSender;
import com.jalnetec.ab.share.ShareParameters;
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
 * Request to send place messages to the given recipients.
 */

class PlaceMessageRequest extends NBRequest {

    ShareParameters shareMessageParam;
    ShareListener listener;
    ShareMessageHandlerImpl handler;

    /**
     * Create a NB request to send a place message
     * @param msg Request
     * @param l listener
     * @param h Handler
     */
    PlaceMessageRequest(ShareParameters msg,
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
        return "send-place-message";
    }

    /**
     * Add parameters
     * @param te request element
     */
    public void loadTPSQuery(MutableTPSElement te) {

        // The handler builds this request only when the message is a PlaceMessage, so this cast
        // holds.
        PlaceMessage msg = (PlaceMessage) shareMessageParam.getMessage();

        // add the place information with this
        MutableTPSElement place = DataPlace.toPlaceElement(msg.getPlace());
        te.attach(place);

        
        // Adding all recipients
        int size = shareMessageParam.getRecipientSize();
        for (int i = 0; i < size; i++) {
            // One child element per recipient, in the order they were added.
            MutableTPSElement msgRecipient = new MutableTPSElement("place-msg-recipient", te);
            tpsstr.set(msgRecipient, "to", shareMessageParam.getRecipient(i).getRecipient());
        }


        // Adding banner IDs
        if ((msg.getBannerID()) != null) {
            // Written only when a banner ID was set.
            MutableTPSElement b = new MutableTPSElement("place-msg-banner", te);
            tpsstr.set(b, "id", msg.getBannerID());
        }


        //is Message Id needed?
        if (shareMessageParam.wantMessageId()) {
            // The bare element acts as the flag and carries no attributes.
            new MutableTPSElement("place-msg-want-id", te);
        }

        // sender
        ShareMessageSender sender = shareMessageParam.getSender();
        tpsstr.set(te, "from", sender.getSenderNumber());
        tpsstr.set(te, "from-name", sender.getSenderName());
        if (sender.getSenderCode() != null) {
            // Omitted entirely when there is no sender code.
            tpsstr.set(te, "from-code", sender.getSenderCode());
        }
        // Always written; it is an empty string unless the caller changed it.
        tpsstr.set(te, "signature", msg.getSignature());


        // the message 
        tpsstr.set(te, "message", msg.getMessage());

    }

    /**
     * Create and notify the sender info for each recipient
     * @param request request
     * @param reply Reply
     */
    public void requestComplete(Request request, TPSElement reply) {
        Vector shareInfo = new Vector();

        // parse the reply and set the sender info
        Enumeration resultEnum = reply.enumChildren("place-msg-recipient-result");
        // With no result children the listener gets a zero-length array, not null.
        if (resultEnum != null) {
            while (resultEnum.hasMoreElements()) {
                TPSElement child = (TPSElement) resultEnum.nextElement();
                String recpt = tpsstr.getsafe(child, "to");
                String errorCode = null, msgID = null;
                if (tpschild.exists(child, "place-msg-error")) {
                    TPSElement error = tpschild.getone(child, "place-msg-error");
                    errorCode = tpsstr.getsafe(error, "code");
                }
                if (tpschild.exists(child, "place-msg-id")) {
                    TPSElement msg = tpschild.getone(child, "place-msg-id");
                    msgID = tpsstr.getsafe(msg, "id");
                }

                // Reply values are matched case-insensitively to the caller's recipients; an
                // unmatched value becomes a new recipient built from the reply.
                ShareMessageRecipient rec = getRecipient(recpt);
                if (rec == null) {
                    rec = new ShareMessageRecipient(recpt);
                }
                // This reply format supplies no error description, so the error message is always
                // null here.
                shareInfo.addElement(new ShareMessageResultImpl(msgID, rec, shareMessageParam.getMessage(), errorCode, null));
            }
        }
        // The handler clears its in-progress state before it notifies the listener.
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
        super.requestCancelled(request);
        // Does not call requestOver; cancelRequest on the handler has already cleared the
        // in-progress flag.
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
        // Called after the listener, so isRequestInProgress() still returns true inside
        // onRequestError, and a new startRequest from that callback would throw.
        handler.requestOver();

    }

    /**
     * Notify Progress
     * @param request request
     * @param percentProgress Progress
     */
    public void requestProgress(Request request, int percentProgress) {
        super.requestProgress(request, percentProgress);
        listener.onRequestProgress(percentProgress, handler);
    }

    /**
     * Notify Timeout
     * @param request Request
     */
    public void requestTimedOut(Request request) {
        super.requestTimedOut(request);
        listener.onRequestTimedOut(handler);
        // Same order as for errors: the listener is told first, then the handler becomes idle.
        handler.requestOver();
    }

}
