/*
 * Event-family search request whose type code is whatever the caller passes in, plus two flags
 * with chaining setters.
 */
package com.jalnetec.app.atlasbook.core.sdk;

/**
 * Event (1005), theater (1008) or movie (1009) search request; the type given picks which.
 */
public class EventSearchRequest extends AbsSearchRequest {
    private int mType;
    /**
     * Both flags default to false, and their setters return this so a request can be built and
     * flagged in one expression, e.g. new EventSearchRequest(1005).setNewRequest(true).
     */
    private boolean mNewRequest;
    private boolean mRequestForEventPOI;

    public EventSearchRequest(int type) {
        mType = type;
    }

    public EventSearchRequest(int type, double lat, double lon, SearchCondition sc) {
        super(lat, lon, sc);
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public boolean isNewRequest() {
        return mNewRequest;
    }

    public EventSearchRequest setNewRequest(boolean newRequest) {
        mNewRequest = newRequest;
        return this;
    }

    public boolean isRequestForEventPOI() {
        return mRequestForEventPOI;
    }

    public EventSearchRequest setRequestForEventPOI(boolean requestForEventPOI) {
        mRequestForEventPOI = requestForEventPOI;
        return this;
    }
}
