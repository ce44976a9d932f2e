package com.jalnetec.nb.search.poi;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.search.SearchHandler;
import com.jalnetec.nb.search.poi.internal.POISearchHandlerImpl;

/**
 * POISearchHandler.
 * <br><br> Handle POI Search and manage the POISearchRequest lifetime.
 */
public abstract class POISearchHandler extends SearchHandler {
    /**
     * Factory for the handler. The context is checked before the listener, so a call with both
     * invalid reports "Invalid Context".
     */
    public static POISearchHandler getHandler(POISearchListener listener,
                                              NBContext nbCtx)
        throws IllegalArgumentException {
        // isValid runs only on a non-null context because || short-circuits.
        if (nbCtx == null || !nbCtx.isValid()) {
            throw new IllegalArgumentException("Invalid Context");
        }

        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null");
        }

        return new POISearchHandlerImpl(listener, nbCtx);
    }

    /**
     * Creates a POISearchHandler.
     */

    protected POISearchHandler() {
    }

    /**
     * Initiate a POiSearch Request
     *
     * @param searchParan POI search parameters
     *
     * @exception IllegalStateException Another request is pending
     */
    public abstract void startRequest(POISearchParameters searchParan) throws IllegalStateException;


}
