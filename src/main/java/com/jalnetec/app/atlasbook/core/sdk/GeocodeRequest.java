/*
 * Geocode request with type code 1000 that carries the Location to look up and a sub-type chosen
 * through setRequestType.
 */
package com.jalnetec.app.atlasbook.core.sdk;

import android.os.Parcel;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;
import com.jalnetec.nb.data.Location;

/**
 * Geocode request: sub-type 0 looks up the location, 1 and 2 page, 3 cancels.
 */
public class GeocodeRequest implements ISdkRequest {
    private static final int TYPE = 1000;
    private Location mLocation;
    /**
     * Starts at 0, so a request that is never given a sub-type is a plain lookup.
     */
    private int mRequestType;

    public GeocodeRequest() {
    }

    public GeocodeRequest(Location location) {
        mLocation = location;
    }

    public Location getLocation() {
        return mLocation;
    }

    public void setLocation(Location location) {
        mLocation = location;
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
