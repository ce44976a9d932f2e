/*
 * Reply holding a POI search result in the base class's result slot plus an int key, reported
 * under type 1002.
 */
package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.nb.search.poi.POISearchInformation;

/**
 * Local search reply class.
 */
public class LocalSearchReply extends ISdkReply.BaseSearchReply {
    private static final int TYPE = 1002;

    private int key;

    public int getKey() {
        return key;
    }

    /**
     * Returns this so the key can be set in the same expression that builds the reply. It defaults
     * to 0.
     */
    public LocalSearchReply setKey(int key) {
        this.key = key;
        return this;
    }
    
    public LocalSearchReply(POISearchInformation result) {
        setSearchResult(result);
    }

    @Override
    public int getType() {
        return TYPE;
    }

    /**
     * Casts the base-class result back; the constructor and setResult store only
     * POISearchInformation through setSearchResult.
     */
    public POISearchInformation getResult() {
        return (POISearchInformation) getSearchResult();
    }

    public void setResult(POISearchInformation result) {
        setSearchResult(result);
    }
}
