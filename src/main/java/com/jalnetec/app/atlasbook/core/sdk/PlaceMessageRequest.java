/*
 * Place message send request with type code 1010 that holds the ShareParameters to send and a
 * sub-type.
 */
package com.jalnetec.app.atlasbook.core.sdk;

import android.os.Parcel;

import com.jalnetec.ab.share.ShareParameters;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;

/**
 * Sends a place message; request type 3 cancels the one being sent.
 */
public class PlaceMessageRequest implements ISdkRequest {
    private static final int TYPE = 1010;
    private ShareParameters mParameters;
    /**
     * Starts at 0 until setRequestType is called.
     */
    private int mRequestType;

    public PlaceMessageRequest(ShareParameters parameters) {
        mParameters = parameters;
    }

    /**
     * Returns the parameters passed to the constructor; there is no setter, so they stay fixed for
     * the life of the request.
     */
    public ShareParameters getPlaceMsgParameters() {
        return mParameters;
    }

    public int getRequestType() {
        return mRequestType;
    }

    public void setRequestType(int requestType) {
        mRequestType = requestType;
    }

    @Override
    public int getType() {
        return TYPE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
