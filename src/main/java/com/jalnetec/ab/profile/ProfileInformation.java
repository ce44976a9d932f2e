package com.jalnetec.ab.profile;

import java.util.Vector;

/**
 * The reply to a profile request: the pairs (nb.data.Pair) the server set and the ones it
 * returned, whether the values are the defaults, the target user and any error.
 */
public class ProfileInformation {

	private Vector setValues = new Vector();

	private Vector getValues = new Vector();

	private boolean defaultValue;

	private String user;

	private String errorCode;

	private String errorMsg;

	public Vector getSetValues() {
		return setValues;
	}

	public Vector getGetValues() {
		return getValues;
	}

	public void setDefaultValue(boolean defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
