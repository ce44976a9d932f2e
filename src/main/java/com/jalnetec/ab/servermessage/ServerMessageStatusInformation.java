package com.jalnetec.ab.servermessage;

/**
 * The server message status: the ids of revoked messages and whether new messages are pending.
 */
public interface ServerMessageStatusInformation {

	public String[] getRevokedMessageIDs();

	public boolean isMessageIsPending();
}
