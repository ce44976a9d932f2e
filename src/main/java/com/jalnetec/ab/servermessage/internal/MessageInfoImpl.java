/*
 * Fills the activation, expiration, frequency and expiry fields of a ServerMessageInfo, turning
 * unit names into numeric codes.
 */
package com.jalnetec.ab.servermessage.internal;

import com.jalnetec.ab.servermessage.ServerMessageInfo;

public class MessageInfoImpl extends ServerMessageInfo {

	public MessageInfoImpl() {
		super();
	}

	public void setActivationTime(long activationTime) {
		this.activationTime = activationTime;
	}

	public void setExpirationTime(long expirationTime) {
		this.expirationTime = expirationTime;
	}

	public void setFreqCount(int freqCount) {
		this.freqCount = freqCount;
	}

	/**
	 * "uses" gives 1, "seconds" 2 and "days" 3, case-insensitively; an unknown name leaves the
	 * previous code unchanged, and null throws NullPointerException.
	 */
	public void setFreqUnit(String freqUnit) {
		//uses|seconds|days 
		if (freqUnit.equalsIgnoreCase("uses"))
			this.freqUnit = 1;
		else
		if (freqUnit.equalsIgnoreCase("days"))
			this.freqUnit = 3;
		else
		if (freqUnit.equalsIgnoreCase("seconds"))
			this.freqUnit = 2;
	}

	public void setExpiryCount(int expiryCount) {
		this.expiryCount = expiryCount;
	}

	/**
	 * Only "uses" (1) and "seconds" (2) are recognised here; any other name leaves the code as it
	 * was.
	 */
	public void setExpiryUnit(String expiryUnit) {
		//uses|seconds
		if (expiryUnit.equalsIgnoreCase("uses"))
			this.expiryUnit = 1;
		else
		if (expiryUnit.equalsIgnoreCase("seconds"))
			this.expiryUnit = 2;
	}

}
