package com.jalnetec.app.atlasbook.core.interfaces;

/**
 * Told the outcome of the privacy setting check that PrivacySettingActivity runs.
 */
public interface PrivacySettingCheckListener {
	public void requstStatusChanged(int status);
}
