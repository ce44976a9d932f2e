package com.jalnetec.nb.search.traffic;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.search.SearchHandler;
import com.jalnetec.nb.search.traffic.internal.TrafficSearchHandlerImpl;

/**
 * TrafficSearchHandler.
 * <br><br> Handle traffic incident search and manage the TrafficSearchRequest lifetime.
 */
public abstract class TrafficSearchHandler extends SearchHandler {
    /**
     * Same checks in the same order as the POI factory: a bad context is reported before a null
     * listener. Each call returns a new handler.
     */
    public static TrafficSearchHandler getHandler(TrafficSearchListener listener,
                                                  NBContext nbCtx)
        throws IllegalArgumentException {
        // isValid runs only on a non-null context because || short-circuits.
        if (nbCtx == null || !nbCtx.isValid()) {
            throw new IllegalArgumentException("Invalid Context");
        }

        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null");
        }

        return new TrafficSearchHandlerImpl(listener, nbCtx);
    }

    /**
     * Creates a TrafficSearchHandler.
     */

    protected TrafficSearchHandler() {
    }

    /**
     * Initiate a TrafficSearch Request
     *
     * @param searchParan traffic search parameters
     *
     * @exception IllegalStateException Another request is pending
     */
    public abstract void startRequest(TrafficSearchParameters searchParan) throws IllegalStateException;


}
