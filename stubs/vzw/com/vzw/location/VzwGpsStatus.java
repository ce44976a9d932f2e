// Stand-in for the carrier's device library com.vzw.location, which no registry serves: only the
// members com.jalnetec.pal.android.gps.VerizonGPSImplementation calls.
// VzwGpsStatus: the status callback.
package com.vzw.location;

public class VzwGpsStatus {
    public interface Listener {
        void onGpsStatusChanged(int event);
    }
}
