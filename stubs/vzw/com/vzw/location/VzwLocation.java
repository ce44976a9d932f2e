// Stand-in for the carrier's device library com.vzw.location, which no registry serves: only the
// members com.jalnetec.pal.android.gps.VerizonGPSImplementation calls.
// VzwLocation: a fix as Android's LocationManager delivers it.
package com.vzw.location;

import android.location.Location;

public class VzwLocation extends Location {
    public VzwLocation(Location location) {
        super(location);
    }

    public double getAltitudeWrtSeaLevel() {
        return hasMslAltitude() ? getMslAltitudeMeters() : getAltitude();
    }
}
