package com.jalnetec.debug;

import com.jalnetec.debug.internal.QALogHandlerImpl;
import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.client.IClientConfig;

/**
 *
 * Handler for uploading QA logs.
 *
 */
public abstract class QALogHandler implements NBHandler {
    public static QALogHandler getQALogHandler(IClientConfig clientConfig,
            QALogUploadListener progressListener, NBContext context)
            throws IllegalStateException {
        // Only the context is checked. clientConfig and progressListener go to the implementation
        // as given.
        if (context == null || context.isValid() == false) {
            throw new IllegalStateException("Invalid Context!");
        }
        return new QALogHandlerImpl(clientConfig, progressListener);
    }

    /**
     * Protected, so instances come only from subclasses, such as the one getQALogHandler returns.
     */
    protected QALogHandler() {
    }

    /**
     * Cancels concurrent request.
     */
    public abstract void cancelRequest();

    /**
     * Checks if there is a concurrent request.
     *
     * @return if there is a request in progress
     */
    public abstract boolean isRequestInProgress();

    /**
     * Starts the log upload request asynchronously.
     *
     * @throws IllegalStateException if request is in progress already.
     */
    public abstract void startRequest() throws IllegalStateException;

}
