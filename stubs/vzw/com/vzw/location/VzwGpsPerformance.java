// Stand-in for the carrier's device library com.vzw.location, which no registry serves: only the
// members com.jalnetec.pal.android.gps.VerizonGPSImplementation calls.
// VzwGpsPerformance: accuracy and response time wanted; LocationManager takes no such limits, so they are not used.
package com.vzw.location;

public class VzwGpsPerformance {
    public void setPerformance(int horizontalAccuracy, int verticalAccuracy, int maxResponseTime) {
    }
}
