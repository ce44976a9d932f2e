/*
 * Favorites and recents sync request whose type code is set at construction and whose flag
 * defaults to 0.
 */
package com.jalnetec.app.atlasbook.core.sdk;

import android.os.Parcel;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;

/**
 * Favorites and recents sync request; flag 3 cancels, any other flag syncs.
 */
public class SyncFavAndRecentRequest implements ISdkRequest {
    private int mType;
    /**
     * Stays 0 until setFlag is called, and 0 is one of the values that syncs rather than cancels.
     */
    private int mFlag;

    public SyncFavAndRecentRequest(int type) {
        mType = type;
    }

    public int getFlag() {
        return mFlag;
    }

    public void setFlag(int flag) {
        mFlag = flag;
    }

    @Override
    public int getType() {
        return mType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
