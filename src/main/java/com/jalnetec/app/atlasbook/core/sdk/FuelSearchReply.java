/*
 * Wraps a FuelSearchInformation result as an ISdkReply with type code 1003, the same code
 * FuelSearchRequest uses.
 */
package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.nb.search.fuel.FuelSearchInformation;

/**
 * Fuel search reply.
 */
public class FuelSearchReply extends ISdkReply.BaseSearchReply {
    private static final int TYPE = 1003;

    public FuelSearchReply(FuelSearchInformation result) {
        setSearchResult(result);
    }

    @Override
    public int getType() {
        return TYPE;
    }

    /**
     * The cast holds because the constructor here stores only a FuelSearchInformation.
     */
    public FuelSearchInformation getResult() {
        return (FuelSearchInformation) getSearchResult();
    }
}
