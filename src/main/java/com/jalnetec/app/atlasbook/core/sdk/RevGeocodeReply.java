/*
 * Carries the Location found by a reverse geocode as a reply with type code 1001, the same code
 * RevGeocodeRequest uses.
 */
package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.nb.data.Location;

/**
 * Reverse geocode reply: the location found for the position.
 */
public class RevGeocodeReply implements ISdkReply {
    private static final int TYPE = 1001;
    private Location mLocation;

    public RevGeocodeReply(Location location) {
        mLocation = location;
    }

    public Location getLocation() {
        return mLocation;
    }

    public int getType() {
        return TYPE;
    }
}
