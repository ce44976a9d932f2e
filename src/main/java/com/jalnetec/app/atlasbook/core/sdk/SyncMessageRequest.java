/*
 * Place inbox sync request whose type code comes from the constructor and whose sub-type is kept
 * in REQUESTTYPE.
 */
package com.jalnetec.app.atlasbook.core.sdk;

import android.os.Parcel;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;

/**
 * Place inbox sync request (1011 or 1012, as given); REQUESTTYPE 3 cancels.
 */
public class SyncMessageRequest implements ISdkRequest {
    private int mType;
    /**
     * An instance field that starts at 0; only setREQUESTTYPE changes it.
     */
    private int REQUESTTYPE;

    public SyncMessageRequest(int type) {
        mType = type;
    }

    public int getREQUESTTYPE() {
        return REQUESTTYPE;
    }

    public void setREQUESTTYPE(int requesttype) {
        REQUESTTYPE = requesttype;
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
