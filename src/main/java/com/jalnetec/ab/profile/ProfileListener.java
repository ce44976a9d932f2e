/*
 * Callback handed a ProfileInformation reply along with its ProfileHandler.
 */
package com.jalnetec.ab.profile;

import com.jalnetec.nb.NBHandlerListener;

public interface ProfileListener extends NBHandlerListener {

	public void onProfile(ProfileInformation information, ProfileHandler handler);
}
