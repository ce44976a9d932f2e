package com.jalnetec.ab.servermessage;

/**
 * A plain value holder. Neither argument is checked, so language may be null.
 */
public class ServerMessageParameters {

	private long lastTimeStamp;
	private String language;

	/**
	* Constructor for ServerMessageParameter to support internalization(i18n).
	* @param lastTimeStamp The last time stamp.
	* @param language The language.
	*/
	public ServerMessageParameters(long lastTimeStamp, String language) {
		this.lastTimeStamp = lastTimeStamp;
		this.language = language;
	}

	/**
	 * Get last time stamp.
	 * @return TS
	 */
	public long getLastTimeStamp() {
		return lastTimeStamp;
	}

	/**
	 * Get language.
	 * @return language
	 */
	public String getLanguage() {
		return language;
	}

}
