package com.jalnetec.ab.license;

import java.util.Vector;

/**
 * Encapsulates the request parameters for the Licensing request
 *  
 */
public class LicenseParameters {

	/**
	 * Action Create
	 */
	public static final String ACTION_CREATE = "Create";
	
	
	/**
	 * Action List
	 */
	public static final String ACTION_LIST = "List";
	
	
	/**
	 * Action Update 
	 */
	public static final String ACTION_UPDATE = "Update";
	
	
	/**
	 * Error Code -1 (license does not exist)
	 */
	public static final String ERROR_LIC_NOT_EXIST = "-1";
	
	/**
	 * Error Code -2 (for expired Licence)
	 */
	public static final String ERROR_LIC_EXPIRED = "-2";
	
	/**
	 * Error Code -3 (for invalid client)
	 */
	public static final String ERROR_INVALID_CLIENT = "-3";	
	
	
	/**
	 * Error Code -4 (for parse error)
	 */
	public static final String ERROR_PARSE_ = "-4";
	
	/**
	 * Error Code -5 (for system error)
	 */
	public static final String ERROR_SYSTEM = "-5";
	
	
	/**
	 * Error Code -10 (for invalid value)
	 */
	public static final String ERROR_INVALID_VALUE = "-10";	
	
	private String requestId;

	private String transactionId;

	private String vendorName;

	private String country;

	private String vendorUserId;

	private String subscriberKey;

	private String action;	

	/**
	 * Starts empty. LicenseRequest.loadTPSQuery calls size() on this Vector and casts each element
	 * to License.
	 */
	private Vector licenses = new Vector();

	/**
	 * Default Constructor
	 */
	public LicenseParameters() {
	}

	/**
	 * Convenience constructor 
	 * @param requestId
	 * @param transactionId
	 * @param vendorName
	 * @param country
	 * @param vendorUserId
	 * @param subscribeKey
	 * @param action
	 */
	public LicenseParameters(String requestId, String transactionId,
			String vendorName, String country, String vendorUserId,
			String subscribeKey, String action) {
		// Action must be Create, List or Update, matched exactly and case-sensitively. Null is
		// accepted, and a bad value throws before any field is set.
		validateEnum(action, new String[] { ACTION_CREATE, ACTION_LIST,
				ACTION_UPDATE });
		this.requestId = requestId;
		this.transactionId = transactionId;
		this.vendorName = vendorName;
		this.country = country;
		this.vendorUserId = vendorUserId;
		this.subscriberKey = subscribeKey;
		this.action = action;
	}

	/**
	 * Add a License to the Parameters object
	 * 
	 * @param license
	 */
	public void addLicense(License license) {
		this.licenses.addElement(license);
	}

	/**
	 * Get the associated licenses.
	 * @return
	 */
	public Vector getLicenses() {
		// Returns the live Vector; changes made through it are what the request sends.
		return this.licenses;
	}
    
    /**
     * Must not be null, and must hold only License objects, by the time the request is built.
     */
    public void setLicenses(Vector licenses) {
        this.licenses=licenses;
    }

	/**
	 * Gets the action
	 * @return
     * ACTION_CREATE, ACTION_LIST, ACTION_UPDATE 
	 */
	public String getAction() {
		return action;
	}

	/**
	 * Sets the action. Expected values are, 
	 * ACTION_CREATE, ACTION_LIST, ACTION_UPDATE. 
	 * @param action
	 */
	public void setAction(String action) {
		validateEnum(action, new String[] { ACTION_CREATE, ACTION_LIST,
				ACTION_UPDATE });
		this.action = action;
	}

	/**
	 * Get the country
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * set the country
	 * @param country
	 */
	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * get the request ID
	 * @return
	 */
	public String getRequestId() {
		return requestId;
	}

	/**
	 * Set the request ID
	 * @param requestId
	 */
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	/**
	 * Gets the subscriber Key
	 * @return -/string
	 */
	public String getSubscriberKey() {
		return subscriberKey;
	}

	/**
	 * Set the subscriber key
	 * @param subscriberKey-/ string 
	 */
	public void setSubscriberKey(String subscriberKey) {
		this.subscriberKey = subscriberKey;
	}

	/**
	 * get the transaction ID
	 * @return
	 */
	public String getTransactionId() {
		return transactionId;
	}

	/**
	 * Set the transaction ID
	 * @param transactionId 
	 */
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	/**
	 * Gets the Vendor name
	 * @return
	 */
	public String getVendorName() {
		return vendorName;
	}

	/**
	 * set the vendor name
	 * @param vendorName -/ string
	 */
	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}

	/**
	 * Gets the vendor user id
	 * @return
	 */
	public String getVendorUserId() {
		return vendorUserId;
	}

	/**
	 * Set the vendor user id
	 * @param vendorUserId /- string
	 */
	public void setVendorUserId(String vendorUserId) {
		this.vendorUserId = vendorUserId;
	}

	/**
	 * Utility method to validate the parameters against the allowed values
	 * 
	 * @param value
	 * @param allowed
	 */
	public static final void validateEnum(String value, String[] allowed) {
		// A null value, or a null or empty allowed list, disables the check. So null always
		// passes.
		if (value == null || allowed == null || allowed.length == 0) {
			return;
		}

		boolean result = false;

		int size = allowed.length;
		for (int i = 0; i < size; i++) {
			// Exact String.equals: validateEnum("create", {"Create", "List", "Update"}) throws.
			if (value.equals(allowed[i])) {
				result = true;
				break;
			}
		}

		// The message does not name the rejected value.
		if (!result) {
			throw new IllegalArgumentException("Invalid value");
		}
	}
}
