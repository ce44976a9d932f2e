package com.jalnetec.ab.servermessage;

/**
 *  This class contains the rules governing the validity of a <code>ServerMessage</code>
 *  in the Server Side Message Retrieval Mechanism (MML).
 */
public abstract class ServerMessageInfo {
	
	/**
	 * This value of uint will indicate a message should never be expired. It is set to
	 * 0xFFFFFFFF of int but Java does not support uint, so alway use unsigned int function
	 * for this value.
	 */
	public static final int NEVER_EXPIRE = -1 ;

	/**
	 * Frequecny, expiry type 1.
	 */
	public static final byte UNIT_USES = 1;
	/**
	 * Frequecny, expiry type 2.
	 */
	public static final byte UNIT_SECONDS = 2;
	/**
	 * Frequecny, expiry type 3.
	 */
	public static final byte UNIT_DAYS = 3;

	protected long activationTime;
	/**
	 * NEVER_EXPIRE is -1 as an int. Read unsigned, -1 & 0xFFFFFFFFL gives 4294967295. A long
	 * holding 4294967295 therefore does not equal NEVER_EXPIRE unless both sides are masked the
	 * same way.
	 */
	protected long expirationTime;
	/**
	 * freqUnit is a byte while expiryUnit is an int. Both are meant to hold UNIT_* values, and
	 * those compare correctly after widening.
	 */
	protected byte freqUnit;
	protected int freqCount;
	protected int expiryUnit;
	protected int expiryCount;

	/**
	 * Protected so that instances come only from subclasses.
	 */
	protected ServerMessageInfo() {
		// don't allow others use this constructor
	}

	/**
	 * Get the time this message becomes active.
	 * Messages before this time should not be displayed in the UI.
	 * @return activation time
	 */
	public long getActivationTime() {
		return activationTime;
	}

	/**
	 * Get the time this message becomes in active.
	 * Messages after this time should not be displayed in the UI.
	 * @return expiration time
	 */
	public long getExpirationTime() {
		return expirationTime;
	}

	/**
	 * Get the number of times an event should occur before it is
	 * presented to the user.
	 * @return event count
	 */
	public int getFrequenctCount() {
		return freqCount;
	}

	/**
	 * Get unit of the value for count in getFrequenctCount().
	 * Valid value: UNIT_SECONDS, UNIT_DAYS, and UNIT_USES.
	 * @return unit value
	 */
	public byte getFrequencyUnit() {
		return freqUnit;
	}


	/**
	 * Get the number of times an event should occur before the message
	 * is expired.
	 * @return expiration count
	 */
	public int getExpireAfterCount() {
		return expiryCount;
	}

	/**
	 * Get unit of the value for count in getExpireAfterCount().
	 * Valid value: UNIT_SECONDS, UNIT_DAYS, and UNIT_USES.
	 * @return unit value
	 */
	public int getExpireAfterUnit() {
		return expiryUnit;
	}
}
