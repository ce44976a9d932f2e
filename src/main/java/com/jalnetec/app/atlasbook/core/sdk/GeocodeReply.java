/*
 * Holds a geocode result in its own field, not in the base class's search result, under type code
 * 1000.
 */
package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.nb.geocode.GeocodeInformation;

/**
 * Geocode reply.
 */
public class GeocodeReply extends ISdkReply.BaseSearchReply {
    private static final int TYPE = 1000;
    private GeocodeInformation mResult;

    public GeocodeReply(GeocodeInformation result) {
        mResult = result;
    }

    @Override
    public int getType() {
        return TYPE;
    }

    public GeocodeInformation getResult() {
        return mResult;
    }
}
