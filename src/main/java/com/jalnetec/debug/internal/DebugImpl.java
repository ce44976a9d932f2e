/*
 * Keeps an in-memory debug log: debug prints each message and any exception stack trace, appends
 * the message and trims the list past 1000 entries. getDebug returns the messages whose bits
 * overlap both given masks.
 */
package com.jalnetec.debug.internal;

import com.jalnetec.debug.DebugData;
import com.jalnetec.debug.DebugMessage;

import java.util.Vector;

public class DebugImpl {
	private static final int MAX_MESSAGE_COUNT = 1000;

	private int maxMessageCount = MAX_MESSAGE_COUNT;
	private Vector messages = new Vector();
	private int currentSize = 0;
	private int lastPersisted = 0;
	private boolean persistDebug = false;

	public void debug(DebugMessage debugMessage) {
		System.out.println(debugMessage);
		if (debugMessage.getDebugException() != null) {
			debugMessage.getDebugException().printStackTrace();
		}
		messages.addElement(debugMessage);
		currentSize++;

		// messages are kept in memory; drop the oldest once the limit is exceeded
		if (currentSize > maxMessageCount) {
			shrink();
		}
		if (this.persistDebug) {
			if (++lastPersisted % 50 == 0) {
				persistDebug();
			}
		}
	}

	/**
	 * Removes the 500 oldest entries from the front. It runs only when the count reaches 1001, so
	 * 501 remain and the next trim comes after 500 more messages.
	 */
	private void shrink() {
		int SHRINK_SIZE = 500;
		int i;
		for (i = 0; i < SHRINK_SIZE; i++) {
			messages.removeElementAt(0);
			currentSize--;
		}
	}

	private void persistDebug() {
	}

	public DebugData getDebug(long source, byte level) {
		int size = messages.size();
		int i = 0;
		DebugMessage debug;
		DebugDataImpl data = new DebugDataImpl();
		for (i = 0; i < size; i++) {
			debug = (DebugMessage) messages.elementAt(i);
			// A message matches when it shares at least one bit with each mask. For example,
			// source 3 and level 6 select a message with source 1 and level 4, since 1 & 3 = 1 and
			// 4 & 6 = 4.
			if ((debug.getDebugSource() & (source)) != 0 && (debug.getDebugLevel() & level) != 0) {
				data.addDebugMessage(debug);
			}
		}

		return (DebugData) data;
	}

	public void setDebugPersistance(boolean persist) {
		this.persistDebug = persist;
	}

	public void clear() {
		messages.removeAllElements();
		currentSize = 0;
	}
}
