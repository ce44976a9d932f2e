/*
 * Request for privacy/profile settings, carrying the requested setting names, message ids to
 * check, an int request type and a timestamp. Its type code defaults to 1017 but can be
 * overridden.
 */
package com.jalnetec.app.atlasbook.core.sdk;

import android.os.Parcel;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;

public class PrivacySettingRequest  implements ISdkRequest {

    private static final int TYPE = 1017;
    
    /**
     * Defaults to 0 and is changed only through setTimeStampe.
     */
    private long mLastTimeStamp=0;
    private String[] mMsgIdsToCheck;
    private int mRequestType;
    /**
     * -1 is the marker for "no override"; getType then reports 1017.
     */
    private int mType=-1;
    String[] request_type;
    
    public PrivacySettingRequest(String[] requestTypes) {
        request_type = requestTypes ;
    }
    
    public String[] getMsgIdsToCheck() {
        return mMsgIdsToCheck;
    }

    public void setMsgIdsToCheck(String[] mMsgIdsToCheck) {
        this.mMsgIdsToCheck = mMsgIdsToCheck;
    }

    public String[] getRequestTypes() {
        return request_type ;
    }
    
    @Override
    public int getType() {
        // For example, after setType(1020) it returns 1020, and after setType(-1) it returns 1017
        // again.
        return mType==-1?TYPE:mType;
    }
    
    public void setType(int type) {
        mType=type;
    } 

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
    
    public int getRequestType() {
        return mRequestType;
    }

    public void setRequestType(int requesttype) {
        mRequestType = requesttype;
    }
    
    public void setTimeStampe(long timeStamp) {
        mLastTimeStamp=timeStamp;
    }
    
    public long getTimeStampe() {
        return mLastTimeStamp;
    }
}
