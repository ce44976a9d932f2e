package com.jalnetec.ab.profile;

import com.jalnetec.nb.data.Pair;

import java.util.Vector;

/**
 * The ProfileParameters object is used to define the set of object fields to
 * request/update server-side profile information.
 *
 */
public class ProfileParameters {

	/**
	 * This value can be used as a value for KEY_PRIVACY key.
	 */
	public static final String PRIVACY_ALLOW = "allow";
	/**
	 * This value can be used as a value for KEY_PRIVACY key.
	 */
	public static final String PRIVACY_DENY = "deny";
	/**
	 * This value can be used as a value for KEY_PRIVACY key.
	 */
	public static final String PRIVACY_ASK = "ask";

	/**
	 * This is a key value used to test/update the "probes-participation" user
	 * setting.  This setting represents the user's decision to participate in
	 * Probes Sensor Data Collection feature. The value of this key should be
	 * one of PROBES_EULA_* values defined in this class.
	 */
	public final static String KEY_PROBES_EULA = "probes-participation";
	/**
	 * This is one of acceptable values for KEY_PROBES_EULA key. It represents
	 * user's decision to not participate in Probes Sensor Data Collection feature.
	 */
	public final static String PROBES_EULA_DECLINED = "declined";
	/**
	 * This is one of acceptable values for KEY_PROBES_EULA key. It represents
	 * user's decision to participate in Probes Sensor Data Collection feature.
	 */
	public final static String PROBES_EULA_ACCEPTED = "accepted";
	/**
	 * This key value defines the privacy preference of the user.  The value of
	 * this key is one of PRIVACY_* values defined in this class.
	 */
	public static final String KEY_PRIVACY="privacy";
	/**
	 * This key value defines the mdn (mobile directory number) of the device.  The value of
	 * this key is a string of the number.
	 */
	public static final String KEY_MDN="mdn";
	/**
	 * This key value defines the activation code of the device.  The value of
	 * this key is a string of the code.
	 */
	public static final String KEY_ACT_CODE="fb:activation-code";


	/**
	 * Version to V1 of the protocol API. Currently, this is the only version available
	 * so applications should always use this value when setting the version field of
	 * the parameter object.
	 */
	public static final int VALUE_VERSION_1 = 1;

	/**
	 * The version field is used by the server to identify the version of protocol used
	 * between the Service Client and the server. Default is <code>VALUE_VERSION_1</code>
	 */
	private int version = VALUE_VERSION_1;

	/**
	 * This field provides the list of "setting-value" values that need to be set.
	 * Application can populate this data field by calling
	 * {@link #getSetValues() getSetValues} to get the vector and add key/value
	 * {@link com.jalnetec.nb.data.Pair Pair} pair that need to be set. Please
	 * note that the value of this field cannt be <code>null</code>. The key/value
	 * pair should be one of <code>KEY_*</code> in this class.
	 */
	private Vector setValues = new Vector();

	/**
	 * This field provides the list of "setting-name" values to get. Application can
	 * populate this data field by calling {@link #getGetValues() getGetValues} to
	 * get the vector and add key/value {@link com.jalnetec.nb.data.Pair Pair}
	 * pair that need to be retrieved. Please note that the value of this field cannt
	 * be <code>null</code>. The key/value pair should be one of <code>KEY_*</code>
	 * in this class.
	 */
	private Vector getValues = new Vector();

	/**
	 * This field defines whether default settings in the server should be updated.
	 */
	private boolean defaultValue;

	/**
	 * This field is a string for target user id, defaults to the current context user
	 * when empty.
	 */
	private String user;

	/**
	 * Return the version for the protocol currently used by this object
	 * @return version
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * Sets the version (using <code>VALUE_VERSION_1</code> constant)
	 * for the protocol currently used by this object
	 * @param version
	 */
	public void setVersion(int version) {
		// No range check is made here. Any int given is written as the version attribute of the
		// query.
		this.version = version;
	}

	/**
	 * Each user can possess one set of default settings.
	 * @return default
	 */
	public boolean isDefaultValue() {
		// When true, loadTPSQuery adds an empty "default" element to the query. When false,
		// nothing is sent for this field.
		return defaultValue;
	}

	/**
	 * Sets default user settings. Each user can possess one set of
	 * default settings
	 * @param defaultValue
	 */
	public void setDefaultValue(boolean defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * Gets the target user. This value may be null if not set or empty string.
	 * @return the user ID
	 */
	public String getUser() {
		// A null or empty user leaves the target-user element out of the query entirely.
		return user;
	}

	/**
	 * Sets the target user id.  If this feild is set
	 * with a non-empty string, the user string will be compared
	 * against the user string associated with the current
	 * nbcontext.   It allows the values in the profile of this
	 * user only to be changed. It is application's choice whether to include the
	 * user ID in request. Application can call {@link #setUser(String)} to set
	 * user. Note that if this value is set with non-empty string, the value in it
	 * must be exactly the same as what nbcontext has. The value of this field can
	 * be null or empty string.
	 * @param user
	 */
	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * @return the setValues
	 */
	public Vector getSetValues() {
		// This returns the live vector, not a copy. Elements added through it skip validate(), but
		// each must still be a Pair, or building the query throws ClassCastException. The same
		// holds for getGetValues.
		return setValues;
	}

	/**
	 * @return the getValues
	 */
	public Vector getGetValues() {
		return getValues;
	}

	/**
	 * Pairs keep the order of the calls, and that becomes their order inside the set-value
	 * element.
	 */
	public void addSetValue(Pair pair) {
		validate(pair);
		setValues.addElement(pair);
	}

	/**
	 * Pairs keep the order of the calls, and that becomes their order inside the get-value
	 * element.
	 */
	public void addGetValue(Pair pair) {
		validate(pair);
		getValues.addElement(pair);
	}

	/**
	 * Only the key is checked, never the value. A null pair, a null key, or a key other than the
	 * four KEY_* constants throws IllegalArgumentException.
	 */
	private void validate(Pair pair) {
		if (pair == null) {
			throw new IllegalArgumentException("Invalid input pair");
		} else {
			// Keys are compared by their text.
			String key = pair.getKey();
			// A key passes when its text equals one of the constants, however the string was
			// built.
			if (key == null
					|| (!KEY_PRIVACY.equals(key)
						&& !KEY_MDN.equals(key)
						&& !KEY_ACT_CODE.equals(key)
						&& !KEY_PROBES_EULA.equals(key))) {
				throw new IllegalArgumentException("Invalid input pair key");
			}
		}
	}
}
