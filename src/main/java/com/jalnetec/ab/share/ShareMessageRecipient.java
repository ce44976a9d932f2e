package com.jalnetec.ab.share;

/**
 *  This data structure represents one user who has to receive the Place Message. These users are identified
 *  by their mobile phone numbers or community Ids. The Recipient can have its own format as well that defines the type
 *  or the community.
 *
 */
public class ShareMessageRecipient {

    /**
     * A recipient value a caller can pass in place of a phone number.
     */
    public static final String RECIPIENT_FACEBOOK = "facebook";

    /**
     * Matched case-insensitively against the "to" value in the server reply, so the caller's own
     * object is returned with each result.
     */
    private String recipient; 

    /**
     * Recipient to be used for place xfer, e.g. a phone number
     * 
     * @param r  Recipient
     */
    public ShareMessageRecipient(String r) {
        this.recipient = r;
    }

    /**
     * Recipient for place transfer
     *
     * @return Recipient
     */
    public String getRecipient() {
        return recipient;

    }
}
