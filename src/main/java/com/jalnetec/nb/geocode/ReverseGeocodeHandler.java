package com.jalnetec.nb.geocode;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.geocode.internal.ReverseGeocodeHandlerImpl;

/**
 * <code>ReverseGeocodeHandler</code> allows the client to manage a
 * reverse geocode request.
 */
public abstract class ReverseGeocodeHandler implements NBHandler {

    /** protected constructor */
    protected ReverseGeocodeHandler() {
    }

    /** gets a ReverseGeocodeHandler object that allows clients to manage
     * a ReverseGeocodeRequest.
     * @param listener the listener to listen to the events thrown by the
     * request
     * @param ctx the component context managed by the calling component
     */
    public static ReverseGeocodeHandler getHandler(ReverseGeocodeListener listener, NBContext ctx) {
        // Every call returns a fresh implementation. A null listener, or a null or invalid
        // context, is rejected with IllegalArgumentException before any request can start.
        return new ReverseGeocodeHandlerImpl(listener, ctx);
    }

    /** cancels a ReverseGeocodeRequest that was in progress */
    public abstract void cancelRequest();

    /** inquires if the ReverseGeocodeRequest is currently in progress
     * @return true if the ReverseGeocodeRequest is currently in progress,
     * false otherwise
     */
    public abstract boolean isRequestInProgress();

    /**
	 * starts a ReverseGeocodeRequest. If another request is
	 * currently in progress, IllegalStateException is thrown.
	 * @param reverseParam input parameter for the reverse geocode call
	 */
    public abstract void startRequest(ReverseGeocodeParameters reverseParam) throws IllegalStateException;

}
