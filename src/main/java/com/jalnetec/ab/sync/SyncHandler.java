package com.jalnetec.ab.sync;

import com.jalnetec.ab.sync.internal.SyncHandlerImpl;
import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBHandler;

/**
 * Provides a way to start or cancel a synchronization process with the
 * server. This class provides a way to synchronize changes to the address books
 * on the MoPeep server with the local contents of places.
 * 
 */
public abstract class SyncHandler implements NBHandler {

    /**
     * Protected so that instances come from getHandler or from a subclass.
     */
    protected SyncHandler() {}

    	/**
     * Creates a <code>SyncHandler</code> instance for the provider.
     * <p>
     * 
     * @param listener
     *        The listener to which results, progress, errors, and
     *        cancellation notices will be sent.
     * @param nbContext
     *        The <code>NBContext</code> within which this
     *        <code>SyncHandler</code> will operate.
     * @return A <code>SyncHandler</code> instance configured for the
     *         provider.
     * @throws IllegalArgumentException
     *         If arguments are not valid.
     */
    public static SyncHandler getHandler(SyncListener listener, NBContext nbContext) {
        // The context is only checked here. The handler built below keeps the listener but not the
        // context.
        if (listener == null || nbContext == null || nbContext.isValid() == false) {
            throw new IllegalArgumentException("Invalid input parameter");
        }

        // Each call returns a new handler with its own in-progress state, so one handler's request
        // never blocks another's.
        return new SyncHandlerImpl(listener);
    }

    /**
     * Cancels for a synchronization  request so that no further
     * updates will be sent to the listener. Even if this is
     * the last handler for the NBContext, the NBContext will
     * not be invalidated.
     * 
     */
    public abstract void cancelRequest();

    /**
     * Returns <code>true</code> if a synchronization request is in
     * progress, and <code>false</code> otherwise.
     * 
     * @return If a synchronization request is in progress.
     */
    public abstract boolean isRequestInProgress();

                                            
    /**
     * Start a synchronization request.
     * 
     * @param syncParams
     *        The <code>SyncParameters</code> argument for synchronization
     *        request.
     * @throws IllegalStateException
     *         If a previous request is in progress.
     */
    public abstract void startRequest(SyncParameters syncParams) throws IllegalStateException;
}
