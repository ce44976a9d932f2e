package com.jalnetec.ab.share.internal;

import com.jalnetec.ab.share.ShareInformation;
import com.jalnetec.ab.share.ShareMessage;
import com.jalnetec.ab.share.ShareMessageRecipient;

/**
 * Storage for return value for Place Message 
 */
class ShareMessageResultImpl implements ShareInformation {

    /**
     * Null unless the caller asked for IDs and the reply contained one.
     */
    protected String messageID = null;
    protected String errorCode;
    protected String errorMessage;
    protected ShareMessageRecipient recipient;
    protected ShareMessage shareMessage;
    protected boolean successfull;
    /**
     * Both flags stay false on success and for any error code other than the two checked below.
     */
    protected boolean full;
    protected boolean invalid;

    /**
     * Construct a share message
     * @param messageID Id
     * @param recpt Recipient
     * @param shareMessage Message
     * @param errorCode Server Error
     * @param errorMessage Message
     */
    ShareMessageResultImpl(String messageID, ShareMessageRecipient recpt, ShareMessage shareMessage, String errorCode, String errorMessage) {
        this.messageID = messageID;
        this.recipient = recpt;
        this.shareMessage = shareMessage;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        // Success depends only on the error code being absent; a message ID is not required.
        this.successfull = (errorCode == null);
        if (!successfull) {
            // Compared case-insensitively: code "f" gives full=true and invalid=false.
            this.full = errorCode.equalsIgnoreCase("F");//$NON-NLS-1$
            this.invalid = errorCode.equalsIgnoreCase("I");//$NON-NLS-1$

        }
    }

    /**
     * Return the message ID for the place message,
     * null if it is not requested or that is not included in return value
     *
     * @return Message ID if available
     */
    public String getMessageID() {
        return messageID;
    }

    /**
     * The recipient
     * @return Recipient
     */
    public ShareMessageRecipient getRecipient() {
        return recipient;
    }

    /**
     * Get the message.
     * @return The message being sent
     */
    public ShareMessage getMessage() {
        return shareMessage;
    }

    /**
     * Did the message send successfully?
     * @return true if message send was successfull
     */
    public boolean isSuccessfull() {
        return successfull;
    }

    /**
     * Is the recipient Full?
     * @return true if recipients mailbox is full
     */
    public boolean isFull() {
        return full;
    }

    /**
     * Is the Recipient invalid
     * @return true if recipient is invalid
     */
    public boolean isInvalid() {
        return invalid;
    }

    /**
     * Get the Server error code
     *
     * @return Server error code,  null if none exist or no error.
     */
    public String getErrorCode() {
        return errorCode;
    }


    /**
     * Get the Server error message
     * @return Server error message, null if none exist or no error.
     */
    public String getErrorMessage() {
        return errorMessage;
    }
}
