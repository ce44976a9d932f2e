// Stand-in for the carrier's device library com.vzw.location, which no registry serves: only the
// members com.jalnetec.pal.android.gps.VerizonGPSImplementation calls.
// VzwCriteria: request settings; only the fix rate is used by the LocationManager-backed stand-in.
package com.vzw.location;

public class VzwCriteria {
    VzwGpsFixRate fixRate;

    public void setFixMode(int mode) {
    }

    public void setPerformance(VzwGpsPerformance performance) {
    }

    public void setFixRate(VzwGpsFixRate fixRate) {
        this.fixRate = fixRate;
    }
}
