package com.jalnetec.app.atlasbook.core.sdk;

import android.location.Location;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;

/**
 * Carries a GPS fix to the UI. It matches none of the reply type codes.
 */
public class GpsLocationReply implements ISdkReply {
    private Location mLocation;

    public GpsLocationReply(Location location) {
        mLocation = location;
    }

    public Location getLocation() {
        return mLocation;
    }

    public int getType() {
        return 0;
    }
}
