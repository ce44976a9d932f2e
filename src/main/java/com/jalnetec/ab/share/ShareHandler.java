package com.jalnetec.ab.share;

import com.jalnetec.ab.share.internal.ShareMessageHandlerImpl;
import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBHandler;

/**
 * This is the handle for the async Place Message request. This handler can be used to initiate a place send request
 * and to know the progress of the request. 
 * Only 1 place send request should be in progress per handler
 */
public abstract class ShareHandler implements NBHandler {
    /**
     * Instantiate a handler. The associated listener will receive the events related to the request of this handler
     *
     * @param listener listener that should receive the events 
     * @param context context
     * @return handler
     * @exception IllegalArgumentException thrown with invalid listener or context
     */
    public static ShareHandler getHandler(ShareListener listener, NBContext context)
            throws IllegalArgumentException {
        // The context must be non-null and report itself valid, so a bad argument fails here
        // before any handler exists.
        if (listener == null || context == null || !context.isValid()) {
            throw new IllegalArgumentException("Invalid input parameter");
        }
        // Every handler is the shared implementation, bound to this listener for all requests it
        // later runs.
        return new ShareMessageHandlerImpl(listener);
    }

    /**
     * Protected constructor for the share handler.
     */
    protected ShareHandler() {
    }

    /**
     * Starts the data request. If request already in progress, this method throws IllegalStateException.
     * The network request is performed in a separate thread. Calling thread does not
     * block.
     *
     * @param params Input Parameter
     */
    public abstract void startRequest(ShareParameters params);

    /**
     * Cancels an ongoing request. A request may already have been complete when this cancel is processed. So the listener
     * may receive completion, instead of cancel callback even after explicitly calling this method.
     */
    public abstract void cancelRequest();

    /**
     * Returns whether current handler has a request in progress. Returns true, if handler has an active request. False otherwise.
     *
     * @return boolean
     */
    public abstract boolean isRequestInProgress();
}
