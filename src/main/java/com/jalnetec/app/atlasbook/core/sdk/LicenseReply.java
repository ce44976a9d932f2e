/*
 * Reply that wraps one LicenseInformation passed in at construction, reported under type 1014.
 */
package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.ab.license.LicenseInformation;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;

public class LicenseReply implements ISdkReply {
    private LicenseInformation licenseInfo;

    public LicenseReply(LicenseInformation licenseInfo) {
        this.licenseInfo = licenseInfo;
    }

    public LicenseInformation getLicenseInfomation() {
        return this.licenseInfo;
    }

    @Override
    public int getType() {
        return 1014;
    }
}
