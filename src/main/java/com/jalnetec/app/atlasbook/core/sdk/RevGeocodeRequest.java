/*
 * Reverse geocode request with type code 1001 for a latitude and longitude fixed at construction,
 * plus a sub-type.
 */
package com.jalnetec.app.atlasbook.core.sdk;

import android.os.Parcel;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;

/**
 * Reverse geocode request for a position: sub-type 0 looks it up, 3 cancels.
 */
public class RevGeocodeRequest implements ISdkRequest {
    private static final int TYPE = 1001;
    private double mLat;
    private double mLon;
    /**
     * Starts at 0 until setRequestType is called; unlike the sub-type, the coordinates have no
     * setters.
     */
    private int mRequestType;

    public RevGeocodeRequest(double lat, double lon) {
        mLat = lat;
        mLon = lon;
    }

    public double getLat() {
        return mLat;
    }

    public double getLon() {
        return mLon;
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
