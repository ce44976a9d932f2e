package com.jalnetec.ab.servermessage;

import com.jalnetec.nb.data.FormattedTextBlock;

/**
 * This class contains the data associated with a message returned from the server.
 */
public abstract class ServerMessage {
	/**
	 * The message type EULA.
	 */
	public static final byte TYPE_EULA	= 1;
	/**
	 * The message type MOTD.
	 */
	public static final byte TYPE_MOTD	= 2;
	/**
	 * The message type OTA.
	 */
	public static final byte TYPE_OTA		= 3;
	/**
	 * The message type Billing.
	 */
	public static final byte TYPE_BILLING	= 4;
	/**
	 * The message type License.
	 */
	public static final byte TYPE_LICENSE	= 5;
	/**
	 * The message type unknown.
	 */
	public static final byte TYPE_UNKNOWN	= 0;

	/**
	 *	Value to be used for confirmation of acceptance of a message.
	 */
	public static final String CONFIRM_ACCEPT	= "accept";
	/**
	 *	Value to be used for confirmation of when a message is not confirmed.
	 */
	public static final String CONFIRM_DENY		= "decline";

	/**
	 * Only ts has a public setter. The other fields are filled by subclasses alone.
	 */
	protected long ts;
	/**
	 * Expected to hold one of the TYPE_* constants; TYPE_UNKNOWN is 0.
	 */
	protected byte type;
	/**
	 * The type as text, kept alongside the byte code in type.
	 */
	protected String typeStr;
	protected String id;
	protected String title;
	protected String language;
	protected String url;
	protected String centerText;
	protected String acceptText;
	protected String declineText;
	protected boolean confirmationRequired;
	protected boolean exitOnDecine;
	protected ServerMessageInfo messageInfo;
	protected FormattedTextBlock formattedTextBlock;

	/**
	 * Protected so that instances come only from subclasses.
	 */
	protected ServerMessage() {
		// don't allow others use this constructor
	}

	/**
	 * Get the ID associated with this message.
	 *
	 * @return the message ID.
	 */
	public String getID() {
		return id;
	}
	/**
	 * Get the title of this message.
	 * @return the title.
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Get the type of this message.
	 * @return the type.
	 */
	public byte getType() {
		return type;
	}
	/**
	 * Get the type string of this message.
	 * @return the type string.
	 */
	public String gettypeStr() {
		return typeStr;
	}

	/**
	 * Get the language the response is expected to be in.
	 * @return the language.
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * Gets the text to use for the accept button for this message.
	 * @return the accept text.
	 */
	public String getAcceptText() {
		return acceptText;
	}

	/**
	 * Gets the text to use for the center button for this message.
	 * @return the center text.
	 */
	public String getCenterText() {
		return centerText;
	}

	/**
	 * Gets the text to use for the decline button for this message.
	 * @return the decline text.
	 */
	public String getDeclineText() {
		return declineText;
	}

	/**
	 * This method gets the requirement for the confirmation of this message.
	 * @return boolean confirmation required
	 */
	public boolean isConfirmationRequired() {
		return confirmationRequired;
	}

	/**
	 * Gets the whether this application should be exited if the message is declined.
	 * @return boolean exit message
	 */
	public boolean isExitOnDecine() {
		return exitOnDecine;
	}

	/**
	 * Get the message information.
	 * @return the message information.
	 */
	public ServerMessageInfo getMessageInfo() {
		return messageInfo;
	}
	
	/**
	 * Retrieves the expanded Server Message and if it is a known type
	 * (EULA,MOTD) the formatted text block
	 * @return FormattedTextBlock
	 */
	public FormattedTextBlock getFormattedTextBlock() {
		return formattedTextBlock;
	}

	/**
	 * Get the URL to retrieve the details of this message.
	 * @return the URL.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * get time stamp
	 */
	public long getTs() {
		return ts;
	}

	/**
	 * Set time stamp.
	 * @param ts
	 */
	public void setTs(long ts) {
		// A plain setter with no range check.
		this.ts = ts;
	}

	/**
	 * Confirm the value 
	 * @param confirmationValue
	 * @return
	 */
	public abstract boolean confirm(String confirmationValue);
}
