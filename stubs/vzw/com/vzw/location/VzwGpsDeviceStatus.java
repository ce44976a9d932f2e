// Stand-in for the carrier's device library com.vzw.location, which no registry serves: only the
// members com.jalnetec.pal.android.gps.VerizonGPSImplementation calls.
// VzwGpsDeviceStatus: the GPS hardware state.
package com.vzw.location;

public class VzwGpsDeviceStatus {
    private int hwState;

    VzwGpsDeviceStatus(int hwState) {
        this.hwState = hwState;
    }

    public int getHwState() {
        return hwState;
    }
}
