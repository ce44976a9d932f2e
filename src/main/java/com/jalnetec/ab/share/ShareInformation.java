package com.jalnetec.ab.share;

/**
 * The outcome of sending a message to one recipient. On failure the server's error code ("F" a
 * full mailbox, "I" an invalid recipient) and message are given.
 */
public interface ShareInformation {

	public boolean isSuccessfull();

	public String getErrorCode();

	public String getErrorMessage();

	public ShareMessageRecipient getRecipient();

	/**
	 * @return the message that was sent
	 */
	public ShareMessage getMessage();
}
