/*
 * Local search request with type code 1002; the position and search condition go to the shared
 * base, or stay unset with the no-argument constructor.
 */
package com.jalnetec.app.atlasbook.core.sdk;

/**
 * Local (POI) search request.
 */
public class LocalSearchRequest extends AbsSearchRequest {
    private static final int TYPE = 1002;

    public LocalSearchRequest() {
    }

    public LocalSearchRequest(double lat, double lon, SearchCondition sc) {
        super(lat, lon, sc);
    }

    public int getType() {
        return TYPE;
    }
}
