/*
 * Callback handed an AuthInformation reply along with its AuthHandler.
 */
package com.jalnetec.ab.auth;

import com.jalnetec.nb.NBHandlerListener;

public interface AuthListener extends NBHandlerListener {

	public void onAuth(AuthInformation information, AuthHandler handler);
}
