/*
 * Request object carrying one auth operation code, reported to the SDK layer under type 1016. The
 * constructor accepts only the codes 1, 2 and 3.
 */
package com.jalnetec.app.atlasbook.core.sdk;

import android.os.Parcel;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;

public class AuthRequest implements ISdkRequest {

    public static final int REQUEST_TYPE_GET_FEATURE = 1;
    public static final int REQUEST_TYPE_BIND_LICENSE = 2;
    public static final int REQUEST_CANCEL = 3;

    /**
     * Holds one of the three REQUEST_* codes, or 0 when the constructor received an unknown code
     * and set_AuthRequestType was never called.
     */
    private int auth_request_type_id;

    @Override
    public int getType() {
        return 1016;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * The values 1, 2 and 3 are stored as the matching constant; any other value, such as 7, falls
     * to default and leaves the field at 0.
     */
    public AuthRequest(int auth_request_type_id) {
        switch (auth_request_type_id) {
        case 1:
            this.set_AuthRequestType(REQUEST_TYPE_GET_FEATURE);
            break;
        case 2:
            this.set_AuthRequestType(REQUEST_TYPE_BIND_LICENSE);
            break;
        case 3:
            this.set_AuthRequestType(REQUEST_CANCEL);
            break;
        default:
            break;

        }

    }

    /**
     * Stores any int without checking it, unlike the constructor's switch.
     */
    public void set_AuthRequestType(int auth_request_type_id) {
        this.auth_request_type_id = auth_request_type_id;

    }

    public int get_AuthRequestType() {
        return this.auth_request_type_id;
    }

}
