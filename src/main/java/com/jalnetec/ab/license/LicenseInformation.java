package com.jalnetec.ab.license;

import java.util.Vector;

/**
 * The reply to a license request: the request and transaction ids, a request-level error, and
 * the licenses (License objects) the server returned.
 */
public class LicenseInformation {

	private Vector licenses = new Vector();

	private String requestId;

	private String transactionId;

	private String errorCode;

	private String errorDescription;

	public Vector getLicenses() {
		return licenses;
	}

	public void setLicenses(Vector licenses) {
		this.licenses = licenses;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}
}
