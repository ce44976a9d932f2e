/*
 * Carries the ShareInformation array from a place message send as a reply with type code 1009, and
 * returns the array reference it was given.
 */
package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.ab.share.ShareInformation;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;

/**
 * Place message send reply: one result per recipient.
 */
public class PlaceMessageReply implements ISdkReply {
    private static final int TYPE = 1009;
    private ShareInformation[] mPlaceMessages;

    public PlaceMessageReply(ShareInformation[] placeMessages) {
        mPlaceMessages = placeMessages;
    }

    public ShareInformation[] getPlaceMessages() {
        return mPlaceMessages;
    }

    public int getType() {
        return TYPE;
    }
}
