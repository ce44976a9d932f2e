package com.jalnetec.app.atlasbook.core.sdk;

import android.os.Parcel;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;

/**
 * Shared part of the search requests: the position and condition to search with, and the
 * sub-type (0 new search, 1 next page, 2 previous page, 3 cancel).
 */
abstract class AbsSearchRequest extends ISdkRequest.BaseSearchRequest {
    private int mRequestType;

    AbsSearchRequest() {
    }

    AbsSearchRequest(double lat, double lon, SearchCondition sc) {
        mLat = lat;
        mLon = lon;
        searchCondition = sc;
    }

    public int getRequestType() {
        return mRequestType;
    }

    public void setRequestType(int requestType) {
        mRequestType = requestType;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
    }
}
