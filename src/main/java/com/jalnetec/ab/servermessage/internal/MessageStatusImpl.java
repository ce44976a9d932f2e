/*
 * Holds the pending-messages flag and the revoked IDs from one status reply; the array is stored
 * and returned as passed, so it may be null.
 */
package com.jalnetec.ab.servermessage.internal;

import com.jalnetec.ab.servermessage.ServerMessageStatusInformation;

class MessageStatusImpl implements ServerMessageStatusInformation {
	String[] revokedIds;
	boolean isPending;
	
	MessageStatusImpl(boolean isPending, String[] revokedMessageIDs) {
		this.revokedIds = revokedMessageIDs;
		this.isPending = isPending;
	}

	public String[] getRevokedMessageIDs() {
		return this.revokedIds;
	}

	public boolean isMessageIsPending() {
		return this.isPending;
	}

}
