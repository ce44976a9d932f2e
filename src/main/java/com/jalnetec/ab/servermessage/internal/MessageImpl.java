/*
 * Holds one server message, filled in through setters, and lets a caller block until the server
 * answers a confirmation. confirm hands the action to the handler's confirmMessage and waits on
 * this object; the network callback onMessageConfirmed records the outcome, sets replied and
 * notifies. getPriority ranks messages by type for the priority sort in MessageResultImpl.
 */
package com.jalnetec.ab.servermessage.internal;

import com.jalnetec.ab.servermessage.ServerMessage;
import com.jalnetec.ab.servermessage.ServerMessageInfo;
import com.jalnetec.nb.data.FormattedTextBlock;

public class MessageImpl extends ServerMessage {
	private MessageHandlerImpl msgHandler;
	/**
	 * Outcome of the last confirmation reply; once true, later confirm calls return at once
	 * without another request.
	 */
	private boolean confirmed = false;
	/**
	 * Reset before each request and set by the reply; the wait loop tests it so a spurious wakeup
	 * goes back to waiting.
	 */
	private boolean replied = false;
	private final static int PRIORITY_NORMAL = 0;
	private final static int PRIORITY_EULA = 90;
	private final static int PRIORITY_OTA = 80;
	private final static int PRIORITY_OTA_MANDATORY = 100;
	private final static int PRIORITY_MOTD = 70;
	
	public MessageImpl() {
		super();
	}
		
	/**
	 * Sends the confirmation action to the server and waits for the reply.
	 * 
	 * @param action the confirmation action to send.
	 * @return true if the action is successful, otherwise false.
	 */
	public boolean confirm(String action) {
		// Messages not needing confirmation, or already confirmed, return the stored result
		// without contacting the server; MessageRequest only gives msgHandler to messages that
		// need confirmation.
		if (this.isConfirmationRequired() && !this.confirmed) {
			synchronized (this) {
				// Started under the lock, so the reply's notify cannot come before the wait.
				this.replied = false;
				this.msgHandler.confirmMessage(this, action);
				try {
					while (!this.replied)
						this.wait();
				}
				catch (InterruptedException ire) {
					// Restores the interrupt flag and returns confirmed, which is false unless the
					// reply has already come.
					Thread.currentThread().interrupt();
				}
			}
		}
		return this.confirmed;
	}
	
	/**
	 * A higher value sorts first in MessageResultImpl, whose comparator orders descending: type 3
	 * with exitOnDecine gives 100, type 1 gives 90, other type 3 gives 80, type 2 gives 70, and
	 * every other type 0.
	 */
	int getPriority() {
		int priority = PRIORITY_NORMAL;
		if (this.type == 1)
			priority = PRIORITY_EULA;
		else
		if (this.type == 2)
			priority = PRIORITY_MOTD;
		else
		if (this.type == 3) {
			if (this.exitOnDecine) 
				priority = PRIORITY_OTA_MANDATORY;
			else
				priority = PRIORITY_OTA;
		}
		return priority;
	}	
	
	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Maps names case-insensitively to codes 1 to 5; any other name is kept in typeStr with type
	 * 0, and a null name throws NullPointerException.
	 */
	public void setType(String type) {
		if (type.equalsIgnoreCase("eula")) 
			this.type = 1;
		else
		if (type.equalsIgnoreCase("motd"))
			this.type = 2;
		else
		if (type.equalsIgnoreCase("upgrade"))
			this.type = 3;
		else
		if (type.equalsIgnoreCase("subscription"))
			this.type = 4;
		else
		if (type.equalsIgnoreCase("license"))
			this.type = 5;
		else {
			this.typeStr = type;
			this.type = 0;
		}
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setAcceptText(String acceptText) {
		this.acceptText = acceptText;
	}

	public void setCenterText(String centerText) {
		this.centerText = centerText;
	}

	public void setDeclineText(String declineText) {
		this.declineText = declineText;
	}

	public void setConfirmationRequired(boolean confirmationRequired) {
		this.confirmationRequired = confirmationRequired;
	}

	public void setExitOnDecine(boolean exitOnDecine) {
		this.exitOnDecine = exitOnDecine;
	}

	public void setMessageInfo(ServerMessageInfo messageInfo) {
		this.messageInfo = messageInfo;
	}

	public void setFormattedTextBlock(FormattedTextBlock ftb) {
		this.formattedTextBlock = ftb;		
	}

	public void setUrl(String url) {
		this.url = url;		
	}

	public void setMsgHandler(MessageHandlerImpl msgHandler) {
		this.msgHandler = msgHandler;
	}
	
	/**
	 * The outcome is stored before replied is set under the lock, so the waiting thread sees it
	 * once it reacquires the monitor and wakes.
	 */
	void onMessageConfirmed(boolean isConfirmed) {
		this.confirmed = isConfirmed;
		synchronized (this) {
			this.replied = true;
			this.notify();
		}
	}
}
