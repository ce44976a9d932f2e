package com.jalnetec.app.atlasbook.core.persistence;

import com.jalnetec.ab.share.PlaceMessage;
import com.jalnetec.ab.share.ShareMessageRecipient;
import com.jalnetec.ab.share.ShareMessageSender;

/**
 * One row of the PlaceMsg table: a received (inbox) or sent place message. Inbox send times are
 * GPS time, sent-box times Java time.
 */
public class PlaceMessageDAOItem {
	int id;
	private PlaceMessage message;
	private ShareMessageSender sender;
	private ShareMessageRecipient recipient;
	private long sendTime;

	PlaceMessageDAOItem(int id, PlaceMessage message, ShareMessageSender sender,
			ShareMessageRecipient recipient, long sendTime) {
		this.id = id;
		this.message = message;
		this.sender = sender;
		this.recipient = recipient;
		this.sendTime = sendTime;
	}

	public PlaceMessage getMessage() {
		return message;
	}

	public ShareMessageSender getSender() {
		return sender;
	}

	public ShareMessageRecipient getRecipient() {
		return recipient;
	}

	public long getSendTime() {
		return sendTime;
	}

	/**
	 * Never null: a message sent without a banner gives "".
	 */
	public String getBannerID() {
		return message.getBannerID() == null ? "" : message.getBannerID();
	}
}
