package com.jalnetec.nb.data;

/**
 * A class the represents phone number information.
 */

public class PhoneNumber {
    /**
     * Phone number is a primary phone number.
     */
	public final static int PRIMARY_NUMBER = 0;

    /**
     * Phone number is a secondary phone number.
     */
    public final static int SECONDARY_NUMBER = 1;
	
    /**
     * Phone number is a local phone number.
     */
	public final static int NATIONAL_NUMBER = 2;

    /**
     * Phone number is a mobile phone number.
     */
	public final static int MOBILE_NUMBER = 3;

    /**
     * Phone number is a fax phone number.
     */
	public final static int FAX_NUMBER = 4;

    /**
     * Text phone primary number.
     */
    public final static String TEXT_PRIMARY_NUMBER = "primary";

    /**
     * Text phone secondary number.
     */
    public final static String TEXT_SECONDARY_NUMBER = "secondary";

    /**
     * Text phone national number.
     */
    public final static String TEXT_NATIONAL_NUMBER = "national";

    /**
     * Text phone mobile number.
     */
    public final static String TEXT_MOBILE_NUMBER = "mobile";

    /**
     * Text phone fax number.
     */
    public final static String TEXT_FAX_NUMBER = "fax";

    /**
     * extension takes no part in equals or hashCode, so two numbers that differ only in extension
     * compare equal.
     */
    private int type;
	private String countryCode;
	private String areaCode;
	private String number;
    private String extension;

	/**
	 * Create a phone number.
	 * 
	 * @param type
	 *            phone number type; can be one of PRIMARY_NUMBER,
	 *            SECONDARY_NUMBER, NATIONAL_NUMBER, MOBILE_NUMBER and
	 *            FAX_NUMBER.
	 * @param countryCode
	 *            country phone number prefix.
	 * @param areaCode
	 *            local phone number prefix.
	 * @param number
	 *            local phone number.
	 * 
	 * @throws IllegalArgumentException
	 *             thrown if the phone number type is unknown
	 */
	public PhoneNumber(int type, String countryCode, String areaCode,
			String number) {
		// Valid types are 0..4, PRIMARY_NUMBER to FAX_NUMBER. Null country and area codes become
		// "". number is not checked here, unlike set(), and may be null.
		if (type < 0 || type > 4) {
			throw new IllegalArgumentException("type is not valid");
		}
		this.type = type;
		this.countryCode = (countryCode == null) ? "" : countryCode;
		this.areaCode = (areaCode == null) ? "" : areaCode;
		this.number = number;
	}

	/**
	 * copy this object. return a new object with the same value.
	 */
	public synchronized PhoneNumber copy() {
		// This goes through the constructor, so the type range check runs again for the copy.
		PhoneNumber clone = new PhoneNumber(this.type,
				new String(this.countryCode), new String(this.areaCode),
				(this.number == null) ? null : new String(this.number));
		clone.extension = this.extension;
		return clone;
	}

	public boolean equals(Object obj) {
		if (obj == null || !obj.getClass().equals(this.getClass())) {
			return false;
		}
		PhoneNumber phoneNumber = (PhoneNumber) obj;
		if (this.type != phoneNumber.type) {
			return false;
		}
		// These checks work even when fields are null. Two nulls are equal, and null against
		// non-null is unequal.
		if (this.countryCode == null && phoneNumber.countryCode != null
				|| this.countryCode != null && phoneNumber.countryCode == null
				|| this.countryCode != null
				&& phoneNumber.countryCode != null
				&& !this.countryCode.equals(phoneNumber.countryCode)) {
			return false;
		}
		if (this.areaCode == null && phoneNumber.areaCode != null
				|| this.areaCode != null && phoneNumber.areaCode == null
				|| this.areaCode != null && phoneNumber.areaCode != null
				&& !this.areaCode.equals(phoneNumber.areaCode)) {
			return false;
		}
		if (this.number == null && phoneNumber.number != null
				|| this.number != null && phoneNumber.number == null
				|| this.number != null && phoneNumber.number != null
				&& !this.number.equals(phoneNumber.number)) {
			return false;
		}
		return true;
	}

	/**
	 * get the area code.
	 */
	public String getAreaCode() {
		return this.areaCode;
	}

	/**
	 * get the country code.
	 */
	public String getCountryCode() {
		return this.countryCode;
	}

	/**
	 * get the phone number.
	 */
	public String getNumber() {
		return this.number;
	}

	/**
	 * get the number type
	 */
	public int getType() {
		return this.type;
	}

	/**
     * Get the text phone number type.
     */
    public String getKind() {
        String kind = null;
        // A type outside 0..4, which setType allows, matches no case and returns null.
        switch (this.type) {
        case PRIMARY_NUMBER:
            kind = TEXT_PRIMARY_NUMBER;
            break;
        case SECONDARY_NUMBER:
            kind = TEXT_SECONDARY_NUMBER;
            break;
        case NATIONAL_NUMBER:
            kind = TEXT_NATIONAL_NUMBER;
            break;
        case MOBILE_NUMBER:
            kind = TEXT_MOBILE_NUMBER;
            break;
        case FAX_NUMBER:
            kind = TEXT_FAX_NUMBER;
            break;
        }
        return kind;
    }

	/**
	 * Get the phone number has code.
	 */
	public int hashCode() {
		// A null field adds 0 at its step, which keeps the hash consistent with equals treating
		// two nulls as equal.
		int result = 11;
		result = 37 * result + this.type;
		if (this.countryCode != null) {
			result = 37 * result + this.countryCode.hashCode();
		} else {
			result = 37 * result;
		}
		if (this.areaCode != null) {
			result = 37 * result + this.areaCode.hashCode();
		} else {
			result = 37 * result;
		}
		if (this.number != null) {
			result = 37 * result + this.number.hashCode();
		} else {
			result = 37 * result;
		}
		return result;
	}

	/**
	 * set all phone number fields.
	 * 
	 * @param type
	 *            phone number type; can be one of PRIMARY_NUMBER,
	 *            SECONDARY_NUMBER, NATIONAL_NUMBER, MOBILE_NUMBER and
	 *            FAX_NUMBER.
	 * @param countryCode
	 *            country phone number prefix.
	 * @param areaCode
	 *            local phone number prefix.
	 * @param number
	 *            local phone number.
	 * 
	 * @throws IllegalArgumentException
	 *             thrown if the phone number type is unknown or the number is
	 *             null or empty.
	 */
	public void set(int type, String countryCode, String areaCode, String number) {
		// All checks run before any field is assigned, so a rejected call changes nothing. This is
		// stricter than the constructor, which accepts a null number.
		if (type < 0 || type > 4) {
			throw new IllegalArgumentException("type is not valid");
		}
		if (number == null) {
			throw new IllegalArgumentException("number is null");
		}
		if (number.length() == 0) {
			throw new IllegalArgumentException("number is empty");
		}
		this.type = type;
		this.countryCode = (countryCode == null) ? "" : countryCode;
		this.areaCode = (areaCode == null) ? "" : areaCode;
		this.number = number;
	}

	/**
	 * create the phone number string representation.
	 */
	public String toString() {
		// The country code "1", area code "214" and number "5550100" give "+1 (214) 5550100".
		// Without the country code the result is "(214) 5550100". A null number is appended as the
		// text "null".
		StringBuffer phoneNumber = new StringBuffer();
		if (this.countryCode != null && this.countryCode.length() > 0) {
			phoneNumber.append('+');
			phoneNumber.append(this.countryCode);
		}
		if (this.areaCode != null && this.areaCode.length() > 0) {
			if (phoneNumber.length() > 0) {
				phoneNumber.append(' ');
			}
			phoneNumber.append('(');
			phoneNumber.append(this.areaCode);
			phoneNumber.append(") ");
		}
		phoneNumber.append(this.number);
		return phoneNumber.toString();
	}
    
    /**
     * Set phone number type.
     * 
     * @param type
     *            the new phone number type to set
     */
    public void setType(int type) {
        // There is no range check here, unlike the constructor and set(). getKind returns null for
        // an unknown type.
        this.type = type;
    }

    /**
     * Returns the phone number extension.
     * 
     * @return extension
     */

    public String getExtension() {
        return extension;
    }

    /**
     * Sets the phone number extension.
     * 
     * @param extension The extension to be set.
     */

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
