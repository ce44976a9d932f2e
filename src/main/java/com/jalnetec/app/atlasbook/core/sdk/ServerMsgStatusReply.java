/*
 * Wraps the ServerMessageStatusInformation from a status check as a reply with type code 1011;
 * ServerMessageWorker builds it in onStatusUpdate and reports it with status 6.
 */
package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.ab.servermessage.ServerMessageStatusInformation;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;

/**
 * Server message status: whether messages are pending and which were revoked.
 */
public class ServerMsgStatusReply implements ISdkReply {
    private static final int TYPE = 1011;
    private ServerMessageStatusInformation mStatusInfo;

    public ServerMsgStatusReply(ServerMessageStatusInformation statusInfo) {
        mStatusInfo = statusInfo;
    }

    public ServerMessageStatusInformation getStatusInfo() {
        return mStatusInfo;
    }

    public int getType() {
        return TYPE;
    }
}
