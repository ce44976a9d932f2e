/*
 * Reply for a navigation step, carrying a trip, a status, a guidance-information object and a
 * reply-type code that tells which of these matters. Setters that return this allow chained setup
 * after construction.
 */
package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.nb.navigation.GuidanceInformation;
import com.jalnetec.nb.navigation.ITrip;

public class NavigationReply implements ISdkReply {
    private ITrip mTrip = null;

    private int mStatus;

    public static final byte NAVI_REPLY_TYPE_NORMAL = 0;
    public static final byte NAVI_REPLY_TYPE_DETOUR = 1;
    public static final byte NAVI_REPLY_TYPE_STATUS = 2;
    public static final byte NAVI_REPLY_TYPE_SUMMAY = 3;
    public static final byte NAVI_REPLY_TYPE_RESUME = 4;
    public static final byte NAVI_REPLY_TYPE_DIRECTION = 5;
    public static final byte NAVI_REPLY_TYPE_RECALC = 6;

    /**
     * Defaults to NAVI_REPLY_TYPE_NORMAL (0), which is what the trip constructor leaves in place.
     */
    private byte mReplyType = 0;
    private GuidanceInformation mGi;

    /**
     * Status replies are marked NAVI_REPLY_TYPE_STATUS (2) and have no trip.
     */
    public NavigationReply(int status) {
        mStatus = status;
        mReplyType = NAVI_REPLY_TYPE_STATUS ;
    }

    /**
     * Leaves status at 0 and the reply type at NORMAL until setStatus or setReplyType change them.
     */
    public NavigationReply(ITrip trip) {
        mTrip = trip;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status){
        mStatus = status;
    }
    
    public byte getReplyType() {
        return mReplyType;
    }
    
    public NavigationReply setReplyType(byte replyType) {
        mReplyType = replyType ;
        return this ;
    }

    public int getType() {
        return 1008;
    }

    public ITrip getTrip() {
        return mTrip;
    }
    
    public GuidanceInformation getGuidanceInformation() {
        return mGi;
    }
    
    public NavigationReply setGuidanceInformation(GuidanceInformation gi) {
        mGi = gi ;
        return this ;
    }
}
