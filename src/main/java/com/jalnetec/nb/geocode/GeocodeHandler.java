package com.jalnetec.nb.geocode;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.geocode.internal.GeocodeHandlerImpl;

/** <code>GeocodeHandler</code> allows the client to manage a geocode request.
 *
 */
public abstract class GeocodeHandler implements NBHandler{

    /** protected constructor */
    protected GeocodeHandler(){
    }

    /** gets a GeocodeHandler object that allows clients to manage a
     * GeocodeRequest.
     * @param listener the listener to listen to the events thrown by the
     * request
     * @param ctx the component context managed by the calling component
     */
    public static GeocodeHandler getHandler(GeocodeListener listener, NBContext ctx){
        // Each call builds a fresh implementation, so handlers share no request state. A null
        // listener, or a null or invalid context, is rejected here with IllegalArgumentException.
        return new GeocodeHandlerImpl(listener, ctx);
    }

    /** cancels a GeocodeRequest that was in progress
     */
    public abstract void cancelRequest();

    /** starts a GeocodeRequest. If another request is currently in
     * progress, IllegalStateException is thrown.
     * @param parameter the geocode request parameters
     * @exception IllegalStateException if another request is currently in
     * progress
     */
    public abstract void startRequest(GeocodeParameters parameter) throws IllegalStateException;

    /** inquires if the GeocodeRequest is currently in progress
     * @return true if the GeocodeRequest is currently in progress, false otherwise
     */
    public abstract boolean isRequestInProgress();

}
