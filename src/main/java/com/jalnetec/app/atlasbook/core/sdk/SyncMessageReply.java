package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;

/**
 * Place inbox sync reply: how many messages the server inbox holds.
 */
public class SyncMessageReply implements ISdkReply {
    private static final int TYPE = 1013;
    private int mInboxSize;

    public SyncMessageReply(int inboxSize) {
        mInboxSize = inboxSize;
    }

    public int getInboxSize() {
        return mInboxSize;
    }

    public int getType() {
        return TYPE;
    }
}
