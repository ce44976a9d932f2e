package com.jalnetec.ab.sync;

import com.jalnetec.ab.sync.internal.SyncStatusHandlerImpl;
import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBHandler;

/**
 * Defines methods that can be used to get information about places available
 * on a server that are associated with particular sync contexts.
 *
 */

public abstract class SyncStatusHandler implements NBHandler {

    /**
     * Protected so that instances come from getHandler or from a subclass.
     */
    protected SyncStatusHandler() {}
	
    /**
     * Creates a SyncStatusHandler instance for the provider.
     *
     * @param listener -- The listener to which results, progress, errors, and cancellation notices will be sent.
     * @param nbContext -- The NBContext within which this SyncStatusHandler will operate.
     * @return A SyncStatusHandler instance configured for the provider
     * @throws IllegalArgumentException if listener or nbContext parameters are invalid
     */
    public static SyncStatusHandler getHandler(SyncListener listener, NBContext nbContext) {
        // Same checks as SyncHandler.getHandler. The context is validated but not kept by the new
        // handler.
        if (listener == null || nbContext == null || nbContext.isValid() == false) {
            throw new IllegalArgumentException("Invalid input parameter");
        }
        // Each call returns a new handler with its own in-progress state.
        return new SyncStatusHandlerImpl(listener);
    }

	 /**
     * Start a sync status request.
     * The response <code>SyncStatusInformation[]</code> corresponds to the
     * order of the input sync names.
     *
     * @param parameter -- {@link SyncStatusParameters}
     * @throws IllegalStateException if a previous request is in progress
     * @see SyncStatusInformation
     * @see SyncStatusParameters
     * @see SyncListener#onStatusUpdate(SyncStatusInformation[], SyncStatusHandler)
     */
    public abstract void startRequest(SyncStatusParameters parameter) throws IllegalStateException;
	
    /**
     * Cancel for a sync status request so that no further updates will be sent to the listener.
	 * Even if this is  the last handler for the NBContext, the NBContext will
	 * not be invalidated.
     */
    public abstract void cancelRequest();
	
    /**
     * Return <code>true</code> if a sync status request is in progress, and <code>false</code> otherwise.
     *
     * @return Whether a sync status request is in progress.
     */
    public abstract boolean isRequestInProgress();
	
}
