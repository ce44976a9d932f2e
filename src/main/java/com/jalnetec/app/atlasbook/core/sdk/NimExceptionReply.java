/*
 * Wraps the NBException of a failed request as a reply with type code 1007, which
 * ServerMessageWorker also passes as the info value of an error report.
 */
package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.nb.NBException;

/**
 * Carries the exception a failed SDK request ended with.
 */
public class NimExceptionReply implements ISdkReply {
    private static final int TYPE = 1007;
    private NBException mException;

    public NimExceptionReply(NBException exception) {
        mException = exception;
    }

    public NBException getException() {
        return mException;
    }

    public int getType() {
        return TYPE;
    }
}
