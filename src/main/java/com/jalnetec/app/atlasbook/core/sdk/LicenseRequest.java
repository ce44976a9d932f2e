/*
 * Request with no fields, identified only by its type code 1018.
 */
package com.jalnetec.app.atlasbook.core.sdk;

import android.os.Parcel;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;

public class LicenseRequest implements ISdkRequest {

    @Override
    public int getType() {
        return 1018;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
