package com.jalnetec.ab.share;

/**
 * Base of the messages that can be shared: the text that goes with them.
 */
public abstract class ShareMessage {

	private String message;

	public ShareMessage(String message) {
		this.message = message;
	}

	/**
	 * @return the message text; null sends no text
	 */
	public String getMessage() {
		return message;
	}
}
