// Stand-in for the carrier's device library com.vzw.location, which no registry serves: only the
// members com.jalnetec.pal.android.gps.VerizonGPSImplementation calls.
// VzwGpsConfigInit: the PDE server login settings; the stand-in has no PDE server, so they are not used.
package com.vzw.location;

import java.net.InetAddress;

public class VzwGpsConfigInit {
    public void setMpc(InetAddress address, int port) {
    }

    public void setMpc(String host, int port) {
    }

    public void setCredentials(long id, String password) {
    }

    public void setSmsPrefixInfo(String prefix, String app) {
    }
}
