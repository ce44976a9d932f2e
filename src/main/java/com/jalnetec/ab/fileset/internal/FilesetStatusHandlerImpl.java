package com.jalnetec.ab.fileset.internal;

import com.jalnetec.ab.fileset.FilesetParameters;
import com.jalnetec.ab.fileset.FilesetProperty;
import com.jalnetec.ab.fileset.FilesetStatusHandler;
import com.jalnetec.ab.fileset.FilesetStatusListener;
import com.jalnetec.ab.fileset.FilesetTemplateReader;

/**
 * Requests the status of filesets from NB and updates their update-required
 * flags. It also allows access to the status of the ongoing request and
 * cancel the request. Applications can invoke the
 * {@link #startRequest(FilesetParameters)} to get the status from NB.
 * <p>
 * This class is NOT thread save. Make sure the proper synchronization is in
 * place
 *
 */
public class FilesetStatusHandlerImpl extends FilesetStatusHandler {

    private boolean inProgress = false;

    private FilesetRequest filesetRequest;

    private FilesetStatusListener filesetListener;

    /**
     * Constructs the FilesetStatusHandlerImpl.
     *
     */
    public FilesetStatusHandlerImpl(FilesetStatusListener filesetListener, FilesetTemplateReader templateReader) {
        this.filesetListener = filesetListener;
        // The template reader is set on the shared internal handler, so it applies to all of its
        // users.
        FilesetHandlerImpl.internalHandler.setTemplateReader(templateReader);
    }

    @Override
    public void startRequest(FilesetParameters param) {
        // Only one request at a time. The flag is set before start, since the reply may be
        // handled on the dispatcher thread before start returns.
        if (inProgress) {
            throw new IllegalStateException("Another request is in progress");
        }
        FilesetProperty filesetProperties[] = param.getFilesetProperties();
        filesetRequest = new FilesetStatusRequest(filesetListener, filesetProperties, this);
        filesetListener.onRequestStart(this);
        inProgress = true;
        filesetRequest.start();
    }

    @Override
    public void cancelRequest() {
        // The flag is cleared even when no request was ever started.
        if (filesetRequest != null) {
            filesetRequest.cancel();
        }
        inProgress = false;
    }

    @Override
    public boolean isRequestInProgress() {
        return inProgress;
    }

    public void discard() {
        // Not yet implemented
    }

    void updateStatus(FilesetProperty filesetProperty, String filesetName, long timestamp) {
        if (filesetProperty == null) {
            return;
        }
        FilesetImpl fileset = null;
        try {
            fileset = FilesetHandlerImpl.internalHandler.getFilesetInternal(filesetProperty, false);
        } catch (Exception e) {
        }
        // No update is needed only when a local fileset exists with exactly the server's
        // timestamp. A lookup failure counts as needing an update.
        boolean updateRequired = true;
        if (fileset != null && fileset.getTimeStamp() == timestamp && fileset.exists()) {
            updateRequired = false;
        }
        filesetProperty.setUpdateRequired(updateRequired);
        if (fileset != null) {
            // Written to the store only when the new value differs from the flag on the fileset's
            // own property.
            if (updateRequired != fileset.getProperty().isUpdateRequired()) {
                // We have a change!! Update back to the file.
                fileset.setUpdateRequired(updateRequired);
            }
        }
    }

    void onStatusUpdateOver(FilesetProperty filesetProperties[]) {
        // Cleared before the callbacks, so a listener can start a new request from inside them.
        inProgress = false;
        filesetListener.onStatusUpdate(filesetProperties, this);
        filesetListener.onRequestComplete(this);
    }

    void clearProgress() {
        inProgress = false;
    }

}
