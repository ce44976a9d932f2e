package com.jalnetec.ab.auth;

/**
 * Auth parameters required for request
 */
public class AuthParameters {

	/**
	 * Bind license type
	 */
	public static final byte BIND_LICENSE = 1;

	/**
	 * List features type 
	 */
	public static final byte LIST_FEATURES = 2;

	/**
	 * Add features type
	 */
	public static final byte ADD_FEATURES = 3;

	/**
	 * Remove features type
	 */
	public static final byte REMOVE_FEATURES = 4;

	/**
	 * OPTIN response
	 */
	public static final byte OPTIN_RESPONSE = 5;

	/**
	 * Want license message type
	 */
	public static final byte WANT_LICENSE_MESSAGE = 6;

	/**
	 * Sent as the "language" attribute on every request unless setLanguage replaces it.
	 */
	private String language = "en-US";

	private byte type;

	private String licenseKey;

	private String featureName;

	private String authType;

	private String confirmAction;

	private String confirmId;
	
	private byte optinSubType;

	private boolean wantLicenseMessage;

	/**
	 * -1 means no timestamp was given. A negative value is rejected only when a license message is
	 * wanted, and that check happens when the query is built.
	 */
	private int wantLicenseMessageTs = -1;

	/**
	 * Constructs a new AuthParameters object
	 * 
	 * @param type
	 *            BIND_LICENSE, LIST_FEATURES, ADD_FEATURES and
	 *            REMOVE_FEATURES will result in bind license request, list
	 *            features request, add features request and remove feature
	 *            request
	 */
	public AuthParameters(byte type) {
		// Any type is accepted here. An OPTIN_RESPONSE request must be built with this
		// constructor, because setOptinParameter accepts only that type.
		this.type = type;
	}

	/**
	 * Constructs a new AuthParameters object for add or remove feature request
	 * 
	 * @param type
	 *            ADD_FEATURES or REMOVE_FEATURES
	 * @param featureName
	 *            feature name for add and remove features
	 * 
	 * @throws IllegalArgumentException
	 *             if type is not one of ADD_FEATURES and REMOVE_FEATURES or
	 *             featureName is invalid
	 */
	public AuthParameters(byte type, String featureName) {
		if (type != ADD_FEATURES && type != REMOVE_FEATURES)
			throw new IllegalArgumentException("Invalid type, must be either add/remove feature type");
		if (featureName == null || featureName.equals(""))
			throw new IllegalArgumentException("Invalid feature name");
		this.type = type;
		this.featureName = featureName;
	}

	/**
	 * Constructs a new AuthParameters object for bind license request.
	 * 
	 * @param licenseKey
	 *            license key
	 * @throws IllegalArgumentException
	 *             if licenseKey is not given or invalid
	 */
	public AuthParameters(String licenseKey) {
		if (licenseKey == null || licenseKey.equals(""))
			throw new IllegalArgumentException("Invalid license key");
		type = BIND_LICENSE;
		this.licenseKey = licenseKey;
	}

	/**
	 * Returns the language of the current request
	 * 
	 * @return client supported language
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * Sets the client supported language for the request
	 * 
	 * @param language
	 *            a client supported language
	 */
	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * Sets opt-in parameters.
	 * 
	 * @param authType
	 * @param confirmAction
	 * @param confirmId
	 * @param optinSubType one of BIND_LICENSE, LIST_FEATURES, ADD_FEATURES, REMOVE_FEATURES
	 * @param licenseKey
	 * @param featureName
	 * @throws IllegalArgumentException
	 *             if type is not set to OPTIN_RESPONSE or any of authType,
	 *             confirmAction and confirmId is null or empty or if
	 *             optinSubType is not valid
	 */
	public void setOptinParameter(String authType, String confirmAction, String confirmId, byte optinSubType,
			String licenseKey, String featureName) {
		if (type != OPTIN_RESPONSE) {
			throw new IllegalArgumentException("Type must be OPTIN_RESPONSE");
		}
		// The sub-type must be 1 to 4 (BIND_LICENSE through REMOVE_FEATURES). OPTIN_RESPONSE and
		// WANT_LICENSE_MESSAGE are rejected, so an opt-in cannot wrap another opt-in.
		if (authType == null || confirmAction == null || confirmId == null || authType.equals("")
				|| confirmAction.equals("") || confirmId.equals("") || optinSubType < BIND_LICENSE
				|| optinSubType >= OPTIN_RESPONSE) {
			throw new IllegalArgumentException("Invalid parameter(s)");
		}
		this.authType = authType;
		this.confirmAction = confirmAction;
		this.confirmId = confirmId;
		this.optinSubType = optinSubType;
		// License key and feature name are stored unchecked. Only the one matching optinSubType is
		// written into the query.
		this.licenseKey = licenseKey;
		this.featureName = featureName;
	}

	/**
	 * Inserts <want-license-message> into request.
	 * 
	 * @param wantLicenseMessage
	 *            true or false: if license message should be returned
	 * @param timestamp
	 *            the timestamp of license message; must not be negative when
	 *            license message is wanted
	 */
	public void setWantLicenseMessage(boolean wantLicenseMessage, int timestamp) {
		// The timestamp is not checked here. Passing true with a negative value fails later, when
		// the query is built.
		this.wantLicenseMessage = wantLicenseMessage;
		this.wantLicenseMessageTs = timestamp;
	}
	
	public boolean isWantLicenseMessage() {
		return wantLicenseMessage;
	}
	
	public int getWantLicenseMessageTs() {
		return wantLicenseMessageTs;
	}

	public byte getType() {
		return type;
	}

	public String getLicenseKey() {
		return licenseKey;
	}

	public String getFeatureName() {
		return featureName;
	}

	public String getAuthType() {
		return authType;
	}

	public String getConfirmAction() {
		return confirmAction;
	}

	public String getConfirmId() {
		return confirmId;
	}
	
	public void setConfirmId(String confirmId) {
		this.confirmId = confirmId;
	}

	public void setLicenseKey(String licenseKey) {
		this.licenseKey = licenseKey;
	}

	public void setFeatureName(String featureName) {
		this.featureName = featureName;
	}

	public void setConfirmAction(String confirmAction) {
		this.confirmAction = confirmAction;
	}
	
	public byte getOptinSubType() {
		return optinSubType;
	}
	
	public void setOptinSubType(byte optinSubType) {
		this.optinSubType = optinSubType;
	}
}
