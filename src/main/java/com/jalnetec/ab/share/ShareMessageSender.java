package com.jalnetec.ab.share;

/**
 * Who a message is from: the sender's number and name, and the sender code (none is sent when
 * it is null).
 */
public class ShareMessageSender {

	private String senderNumber;

	private String senderName;

	private String senderCode;

	public ShareMessageSender(String senderNumber, String senderName) {
		this.senderNumber = senderNumber;
		this.senderName = senderName;
	}

	public String getSenderNumber() {
		return senderNumber;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getSenderCode() {
		return senderCode;
	}
}
