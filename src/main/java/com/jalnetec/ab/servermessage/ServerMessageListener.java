/*
 * Callback with two entry points: one for a server message list and one for a message status
 * reply, each with its handler.
 */
package com.jalnetec.ab.servermessage;

import com.jalnetec.nb.NBHandlerListener;

public interface ServerMessageListener extends NBHandlerListener {

	public void onMessage(ServerMessageInformation information, ServerMessageHandler handler);

	public void onStatusUpdate(ServerMessageStatusInformation information, ServerMessageStatusHandler handler);
}
