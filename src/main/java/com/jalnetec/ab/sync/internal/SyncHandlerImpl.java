/*
 * Concrete sync handler that runs one SyncRequest at a time, tracked by inProgress. The request
 * holds this handler and calls back onSync on success or requestOver on error or timeout. Those
 * callbacks, cancelRequest and discard all clear inProgress, so a later startRequest is accepted.
 */
package com.jalnetec.ab.sync.internal;

import com.jalnetec.ab.sync.SyncHandler;
import com.jalnetec.ab.sync.SyncListener;
import com.jalnetec.ab.sync.SyncParameters;

public class SyncHandlerImpl extends SyncHandler {

    private SyncRequest syncRequest;
    private SyncListener listener;
    private boolean inProgress = false;

    public SyncHandlerImpl(SyncListener listener) {
        this.listener = listener;
    }

    public void cancelRequest() {
        // syncRequest is null before the first start, after a delivered result and after discard,
        // so cancel reaches only a request this handler still holds.
        if (syncRequest != null) {
            syncRequest.cancel();
        }
        inProgress = false;
    }

    public void startRequest(SyncParameters param) throws IllegalStateException {
        if (inProgress) {
            throw new IllegalStateException("Another request is in progress");
        }
        if (param == null || param.getSyncData() == null || param.getSyncData().length == 0) {
            throw new IllegalArgumentException("Invalid input parameter");
        }

        syncRequest = new SyncRequest(param.getSyncData(), listener, this);
        // The listener hears of the start before the request runs. inProgress is set before
        // start() so an early reply is delivered; if start() throws, the handler returns to idle.
        listener.onRequestStart(this);
        inProgress = true;
        try {
            syncRequest.start();
        } catch (RuntimeException e) {
            inProgress = false;
            throw e;
        }
    }

    public void discard() {
        syncRequest = null;
        listener = null;
        inProgress = false;
    }

    /**
     * Results reach the listener only while a request is in progress, so a reply that lands after
     * cancelRequest or discard is dropped. The listener gets the results before the completion
     * notice.
     */
    void onSync(SyncResultImpl[] result) {
        if (inProgress) {
            syncRequest = null;
            listener.onSync(result, this);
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
