/*
 * Callback handed a LicenseInformation reply along with its LicenseHandler.
 */
package com.jalnetec.ab.license;

import com.jalnetec.nb.NBHandlerListener;

public interface LicenseListener extends NBHandlerListener {

	public void onLicenses(LicenseInformation information, LicenseHandler handler);
}
