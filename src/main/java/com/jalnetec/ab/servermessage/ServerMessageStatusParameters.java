package com.jalnetec.ab.servermessage;

public class ServerMessageStatusParameters extends ServerMessageParameters {

	private String[] messageIdsToCheck;

	/**
	 * Constructor for ServerMessageStatusParameters to support internalization(i18n) and message
	 *  id's to return status on.
	 * @param lastTimeStamp The last time stamp.
	 * @param language The language.
	 * @param messageIdsToCheck The id's of the message to return status on.
	 */
	public ServerMessageStatusParameters(long lastTimeStamp, String language,
			String[] messageIdsToCheck) {
		super(lastTimeStamp, language);
		// The array is kept as given, not copied. Later changes by the caller show through
		// getMessageIdsToCheck, and null is accepted.
		this.messageIdsToCheck = messageIdsToCheck;
	}

	/**
	 * Get message id's to retrieve status for..
	 * @return messageIdsToCheck
	 */
	public String[] getMessageIdsToCheck() {
		return messageIdsToCheck;
	}

}
