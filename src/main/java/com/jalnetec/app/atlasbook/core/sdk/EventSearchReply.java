/*
 * Wraps an EventSearchInformation result as an ISdkReply with type code 1005, plus a flag that
 * says whether the reply answers a request for one event POI.
 */
package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.nb.search.event.EventSearchInformation;

/**
 * Event, movie or theater search reply; says whether it answers a request for one event POI.
 */
public class EventSearchReply extends ISdkReply.BaseSearchReply {
    private static final int TYPE = 1005;
    /**
     * Defaults to false until setRequestForEventPOI is called.
     */
    private boolean mRequestForEventPOI;

    public EventSearchReply(EventSearchInformation result) {
        setSearchResult(result);
    }

    @Override
    public int getType() {
        return TYPE;
    }

    /**
     * The cast holds as long as the result was stored only through this class's constructor or
     * setResult.
     */
    public EventSearchInformation getResult() {
        return (EventSearchInformation) getSearchResult();
    }

    public void setResult(EventSearchInformation result) {
        setSearchResult(result);
    }

    public boolean isRequestForEventPOI() {
        return mRequestForEventPOI;
    }

    public void setRequestForEventPOI(boolean requestForEventPOI) {
        mRequestForEventPOI = requestForEventPOI;
    }
}
