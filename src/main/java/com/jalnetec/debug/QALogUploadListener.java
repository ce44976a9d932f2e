package com.jalnetec.debug;

import com.jalnetec.nb.NBHandlerListener;

/**
 * Listener of a QA log upload started by QALogHandler.
 */
public interface QALogUploadListener extends NBHandlerListener {
    /**
     * Called once the last chunk is sent.
     */
    public void uploadComplete(String logId, int bytesSent, QALogHandler handler);
}
