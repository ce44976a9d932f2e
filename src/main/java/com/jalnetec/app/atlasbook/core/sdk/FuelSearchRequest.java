/*
 * Fuel search request with type code 1003; the no-argument form leaves the position and search
 * condition unset.
 */
package com.jalnetec.app.atlasbook.core.sdk;

/**
 * Fuel search request.
 */
public class FuelSearchRequest extends AbsSearchRequest {
    private static final int TYPE = 1003;

    public FuelSearchRequest() {
    }

    public FuelSearchRequest(double lat, double lon, SearchCondition sc) {
        super(lat, lon, sc);
    }

    public int getType() {
        return TYPE;
    }
}
