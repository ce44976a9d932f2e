package com.jalnetec.ab.sync;

import com.jalnetec.ab.share.PlaceMessage;
import com.jalnetec.ab.share.ShareMessageRecipient;
import com.jalnetec.ab.share.ShareMessageSender;

/**
 * This class is used to represent the place message info for some place shared by users or
 * sent as the response from Mobile Wise server.
 * 
 * @see com.jalnetec.ab.sync.SyncItem#getPlaceMessageInfo
 */
public class SyncPlaceMessageInfo {

    private ShareMessageSender sender; //The sender of the message. This field only exists on the client side and null for send place
    private ShareMessageRecipient recipient; //The recipient of the message
    /**
     * Milliseconds in Java time, as given to setSendTime.
     */
    private long sendTime; //Time the message was sent in Java time
    /**
     * Stored as given. It is not checked against the flags of the place message.
     */
    private long messageFlag; //The flag associated with this place item
    private PlaceMessage placeMessage; //The message associated with this place item

    /**
     * Constructor
     * @param placeMessage place message
     */
    public SyncPlaceMessageInfo(PlaceMessage placeMessage) {
        // Only the place message is set here. Sender and recipient stay null, and send time and
        // flag stay 0, until their setters run.
        this.placeMessage = placeMessage;
    }

    /**
     * Get message sender
     * @return
     */
    public ShareMessageSender getSender() {
        return sender;
    }

    /**
     * Set message sender
     * @param sender
     */
    public void setSender(ShareMessageSender sender) {
        this.sender = sender;
    }

    /**
     * Get message recipient
     * @return recipient
     */
    public ShareMessageRecipient getRecipient() {
        return recipient;
    }

    /**
     * Set message recipient
     * @param recipient
     */
    public void setRecipient(ShareMessageRecipient recipient) {
        this.recipient = recipient;
    }

    /**
     * Get send time
     * @return send time of message
     */
    public long getSendTime() {
        return sendTime;
    }

    /**
     * Set sending time
     * @param time in ms
     */
    public void setSendTime(long time) {
        this.sendTime = time;
    }

    /**
     * Get flags
     * @return message flag
     * @see PlaceMessage#getFlags()
     */
    public long getMessageFlag() {
        return messageFlag;
    }

    /**
     * Set message flag
     * @param flag message flag
     */
    public void setMessageFlag(long flag) {
        this.messageFlag = flag;
    }

    /**
     * Get place message
     * @return place message
     * @see PlaceMessage
     */
    public PlaceMessage getPlaceMessage() {
        return placeMessage;
    }
}
