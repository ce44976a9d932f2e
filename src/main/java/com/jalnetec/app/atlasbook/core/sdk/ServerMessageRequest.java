/*
 * Describes a server message request for ServerMessageWorker, which sends the time stamp with both
 * the fetch and the status check and sends the message ids with the status check only.
 */
package com.jalnetec.app.atlasbook.core.sdk;

import android.os.Parcel;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;

/**
 * Server message request (1013), or status check (1014) when that type is set. Request type 0
 * fetches and 3 cancels.
 */
public class ServerMessageRequest implements ISdkRequest {

    private static final int TYPE = 1013;

    /**
     * Stays 0 unless setTimeStampe is called.
     */
    private long mLastTimeStamp = 0;
    private String[] mMsgIdsToCheck;
    private int mRequestType;
    /**
     * -1 means no type was set, so getType falls back to 1013; e.g. setType(1014) makes getType
     * return 1014, and setType(-1) brings back 1013.
     */
    private int mType = -1;

    public String[] getMsgIdsToCheck() {
        return mMsgIdsToCheck;
    }

    public void setMsgIdsToCheck(String[] msgIdsToCheck) {
        mMsgIdsToCheck = msgIdsToCheck;
    }

    @Override
    public int getType() {
        return mType == -1 ? TYPE : mType;
    }

    public void setType(int type) {
        mType = type;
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

    public void setRequestType(int requestType) {
        mRequestType = requestType;
    }

    public void setTimeStampe(long timeStamp) {
        mLastTimeStamp = timeStamp;
    }

    public long getTimeStampe() {
        return mLastTimeStamp;
    }
}
