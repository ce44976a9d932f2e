/*
 * Wraps a WeatherSearchInformation result as an ISdkReply with type code 1004, the same code
 * WeatherSearchRequest uses.
 */
package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.nb.search.weather.WeatherSearchInformation;

/**
 * Weather search reply.
 */
public class WeatherSearchReply extends ISdkReply.BaseSearchReply {
    private static final int TYPE = 1004;

    public WeatherSearchReply(WeatherSearchInformation result) {
        setSearchResult(result);
    }

    @Override
    public int getType() {
        return TYPE;
    }

    /**
     * The cast holds because the constructor here stores only a WeatherSearchInformation.
     */
    public WeatherSearchInformation getResult() {
        return (WeatherSearchInformation) getSearchResult();
    }
}
