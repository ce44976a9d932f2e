/*
 * Runs one geocode request at a time for a single listener. startRequest marks the handler busy,
 * reports onRequestStart and starts a new GeoCodeRequest. That request calls clear when it
 * completes, fails, times out or is cancelled, and cancelRequest resets the same state directly.
 * The inProgress flag is what blocks overlapping requests.
 */
package com.jalnetec.nb.geocode.internal;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.geocode.GeocodeHandler;
import com.jalnetec.nb.geocode.GeocodeListener;
import com.jalnetec.nb.geocode.GeocodeParameters;

/** implementation class of <code>GeocodeHandler</code> */
public class GeocodeHandlerImpl extends GeocodeHandler{

    /** request currently in progress, if any */
    private GeoCodeRequest geocodeRequest;
    private GeocodeListener geocodeListener;
    private boolean inProgress;

    /**
     * The context is checked but not kept; a null listener or a null or invalid context fails
     * construction.
     */
    public GeocodeHandlerImpl(GeocodeListener listener, NBContext nbContext) {
        super();
        if (listener == null){
            throw new IllegalArgumentException("Geocode listener cannot be null");
        }
        if (nbContext == null || !nbContext.isValid()){
            throw new IllegalArgumentException("Invalid Context");
        }
        geocodeListener = listener;
    }

    public void discard() {
    }

    /**
     * With no request held, this only resets the flag.
     */
    public void cancelRequest() {
        if (geocodeRequest != null) {
            geocodeRequest.cancel();
            geocodeRequest = null;
        }
        inProgress = false;
    }

    public boolean isRequestInProgress() {
        return inProgress;
    }

    public void startRequest(GeocodeParameters param) throws IllegalStateException{
        // The busy check comes before the null check, so a null parameter during a running request
        // gets IllegalStateException; the flag is set before onRequestStart, so starting again
        // from inside that callback is rejected.
        if (inProgress){
            throw new IllegalStateException("Another request is in progress");
        }
        if (param == null) {
            throw new IllegalArgumentException("Invalid input parameter");
        }
        inProgress = true;
        geocodeListener.onRequestStart(this);
        geocodeRequest = new GeoCodeRequest(param, this, geocodeListener);
        geocodeRequest.start();
    }

    /**
     * Package-private: GeoCodeRequest calls it from its terminal callbacks so a new request may
     * start.
     */
    void clear(){
        inProgress = false;
        geocodeRequest = null;
    }

}
