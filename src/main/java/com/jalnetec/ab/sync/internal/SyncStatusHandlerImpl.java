/*
 * Concrete sync status handler that runs one SyncStatusRequest at a time. startRequest rejects a
 * call while inProgress is set or when no sync names are given, then builds the request with the
 * listener and itself and starts it. The request reports back through onSyncStatusUpdate on
 * success or requestOver on error or timeout, and cancelRequest and discard also clear inProgress.
 */
package com.jalnetec.ab.sync.internal;

import com.jalnetec.ab.sync.SyncListener;
import com.jalnetec.ab.sync.SyncStatusHandler;
import com.jalnetec.ab.sync.SyncStatusInformation;
import com.jalnetec.ab.sync.SyncStatusParameters;

public class SyncStatusHandlerImpl extends SyncStatusHandler {

    private boolean inProgress = false;
    private SyncListener listener;
    private SyncStatusRequest syncStatusRequest;
    private SyncRequest syncRequest;

    public SyncStatusHandlerImpl(SyncListener listener) {
        this.listener = listener;
    }

    public void startRequest(SyncStatusParameters param) throws IllegalStateException {
        if (inProgress)
            throw new IllegalStateException("Another request is in progress");

        // An empty names array is rejected here rather than sent as an empty query.
        if (param == null || param.getSyncNames() == null || param.getSyncNames().length == 0) {
            throw new IllegalArgumentException("Invalid input parameter");
        }
        syncStatusRequest = new SyncStatusRequest(param.getSyncNames(), listener, this);
        // inProgress is set before start() so that an early reply is delivered; a throwing start()
        // leaves the handler idle.
        listener.onRequestStart(this);
        inProgress = true;
        try {
            syncStatusRequest.start();
        } catch (RuntimeException e) {
            inProgress = false;
            throw e;
        }
    }

    public void cancelRequest() {
        if (syncStatusRequest != null) {
            syncStatusRequest.cancel();
        }
        if (syncRequest != null) {
            syncRequest.cancel();
        }
        inProgress = false;
    }

    public void discard() {
        syncRequest = null;
        syncStatusRequest = null;
        listener = null;
        inProgress = false;
    }

    /**
     * Results reach the listener only while a request is in progress, so a reply that lands after
     * cancelRequest or discard is dropped. The status update comes before the completion notice.
     */
    void onSyncStatusUpdate(SyncStatusInformation[] syncResult) {
        if (inProgress) {
            syncStatusRequest = null;
            listener.onStatusUpdate(syncResult, this);
            listener.onRequestComplete(this);
        }
        inProgress = false;
    }

    public boolean isRequestInProgress() {
        return inProgress;
    }

    void requestOver() {
        inProgress = false;
    }
}
