package com.jalnetec.ab.license;

import java.util.Vector;

/**
 * Presents the license details
 */
public class License {
	
	/**
	 * Bundle Type for recurring bundles
	 */
	public static final String BUNDLE_TYPE_RECURRING = "r";
	
	/**
	 * Bundle Type for non recurring bundles
	 */
	public static final String BUNDLE_TYPE_NON_RECURRING = "n";

	/**
	 * Error Code to indicate License does not exist
	 */
	public static final String ERROR_CODE_LIC_NOT_EXIST = "-1";

	/**
	 * Error Code to indicate invalid input param
	 */
	public static final String ERROR_CODE_INVALID_PARAMS = "-10";

	private String key;

	private String productId;

	private String errorCode;

	private String licRequestId;

	private String errorDescription;

	/**
	 * Starts empty and is never replaced, so it is never null. getBundles returns this same
	 * Vector, not a copy.
	 */
	private Vector bundles = new Vector();

	/**
	 * Default Constructor
	 */
	public License() {
		// leave this public
	}

	/**
	 * Convenience constructor
	 * 
	 * @param productId
	 * @param key
	 * @param licRequestId
	 */
	public License(String productId, String key, String licRequestId) {
		this.productId = productId;
		this.key = key;
		this.licRequestId = licRequestId;

	}

	/**
	 * Add a bundle to the license
	 * 
	 * @param name
	 * @param endDate
	 * @param type
	 */
	public void addBundle(String name, String endDate, String type) {
		// Bundle is an inner class bound to this License. A type other than BUNDLE_TYPE_RECURRING
		// or BUNDLE_TYPE_NON_RECURRING throws IllegalArgumentException, and nothing is added.
		this.bundles.addElement(new Bundle(name, endDate, type));
	}

	/**
	 * Get the associated bundles
	 * 
	 * @return
	 */
	public Vector getBundles() {
		return this.bundles;
	}

	/**
	 * Get the error code for this license
	 * 
	 * @return
	 */
	public String getErrorCode() {
		return this.errorCode;
	}

	/**
	 * Set the error code
	 * 
	 * @param errorCode
	 */
	public void setErrorCode(String errorCode) {
		// Only "-1" and "-10" are accepted; any other code throws IllegalArgumentException before
		// the field changes. Null passes the check and clears the code.
		LicenseParameters.validateEnum(errorCode, new String[] {
				ERROR_CODE_LIC_NOT_EXIST, ERROR_CODE_INVALID_PARAMS });
		this.errorCode = errorCode;
	}

	/**
	 * Get the key
	 * 
	 * @return
	 */
	public String getKey() {
		return key;
	}

	/**
	 * Set the key
	 * 
	 * @param key
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * get the license request ID
	 * 
	 * @return
	 */
	public String getLicRequestId() {
		return licRequestId;
	}

	/**
	 * Set the request ID
	 * 
	 * @param licRequestId
	 */
	public void setLicRequestId(String licRequestId) {
		this.licRequestId = licRequestId;
	}

	/**
	 * get the product ID
	 * 
	 * @return
	 */
	public String getProductId() {
		return productId;
	}

	/**
	 * Set the product ID
	 * 
	 * @param productId
	 */
	public void setProductId(String productId) {
		this.productId = productId;
	}

	/**
	 * Get the error descrption
	 * 
	 * @return
	 */
	public String getErrorDescription() {
		return errorDescription;
	}

	/**
	 * set error description
	 * 
	 * @param errorDescription
	 */
	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

	/**
	 * Non-static inner class: code outside License needs an enclosing instance, as in license.new
	 * Bundle(...).
	 */
	public class Bundle {
		private String name;
		private String endDate;
		private String type;

		public Bundle(String name, String endDate, String type) {
			// Type must be "r" or "n", compared case-sensitively. A null type skips the check.
			LicenseParameters.validateEnum(type, new String[] {
					BUNDLE_TYPE_NON_RECURRING, BUNDLE_TYPE_RECURRING });
			this.name = name;
			this.endDate = endDate;
			this.type = type;
		}

		/**
		 * Get the end date of the bundle
		 * 
		 * @return
		 */
		public String getEndDate() {
			return endDate;
		}

		/**
		 * Get name of bundle
		 * 
		 * @return
		 */
		public String getName() {
			return name;
		}

		/**
		 * get the bundle type
		 * 
		 * @return
		 */
		public String getType() {
			return type;
		}
	}
}
