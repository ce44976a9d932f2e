/*
 * Holds the list of debug messages that DebugImpl.getDebug fills through the package-private
 * addDebugMessage. Callers read it by index from 0 to getDebugCount() - 1.
 */
package com.jalnetec.debug.internal;

import com.jalnetec.debug.DebugData;
import com.jalnetec.debug.DebugMessage;

import java.util.Vector;

public class DebugDataImpl implements DebugData {
	private Vector debugMessages = new Vector(1);

	public DebugMessage getDebug(int index) throws IndexOutOfBoundsException {
		return (DebugMessage) debugMessages.elementAt(index);
	}

	public int getDebugCount() {
		return debugMessages.size();
	}

	void addDebugMessage(DebugMessage debugMesage) {
		debugMessages.addElement(debugMesage);

	}
}
