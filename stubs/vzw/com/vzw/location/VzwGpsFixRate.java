// Stand-in for the carrier's device library com.vzw.location, which no registry serves: only the
// members com.jalnetec.pal.android.gps.VerizonGPSImplementation calls.
// VzwGpsFixRate: the repeat interval of fixes.
package com.vzw.location;

public class VzwGpsFixRate {
    int interval;

    /**
     * @param numFixes number of fixes (-1: until removed)
     * @param interval seconds between fixes
     */
    public void setGpsFixRate(long numFixes, int interval) {
        this.interval = interval;
    }
}
