package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.ab.servermessage.ServerMessageInformation;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;

/**
 * Server messages (EULA, message of the day, update, billing) fetched from the server.
 */
public class ServerMessageReply implements ISdkReply {
    private static final int TYPE = 1010;
    private ServerMessageInformation mResult;

    public ServerMessageReply(ServerMessageInformation result) {
        mResult = result;
    }

    public ServerMessageInformation getResult() {
        return mResult;
    }

    public int getType() {
        return TYPE;
    }
}
