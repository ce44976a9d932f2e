/*
 * Weather search request with type code 1004; its only constructor takes the position and search
 * condition.
 */
package com.jalnetec.app.atlasbook.core.sdk;

/**
 * Weather search request for a position.
 */
public class WeatherSearchRequest extends AbsSearchRequest {
    private static final int TYPE = 1004;

    public WeatherSearchRequest(double lat, double lon, SearchCondition sc) {
        super(lat, lon, sc);
    }

    public int getType() {
        return TYPE;
    }
}
