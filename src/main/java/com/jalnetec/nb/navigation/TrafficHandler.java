/*
 * Abstract handler for traffic requests. A static factory builds the concrete implementation
 * around a Trip and a NavListener. startRequest then takes its own TrafficParameters for each
 * request.
 */
package com.jalnetec.nb.navigation;

import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.navigation.internal.TrafficHandlerImpl;
import com.jalnetec.nb.navigation.internal.Trip;

public abstract class TrafficHandler implements NBHandler {
    
    /**
     * These params go to the implementation at creation time, separately from the params later
     * passed to startRequest.
     */
    public static TrafficHandler getTrafficHandler(TrafficParameters params, Trip trip, NavListener listener) {
        return new TrafficHandlerImpl(params, trip, listener);
    }
    
    protected TrafficHandler() {}

    /**{@inheritDoc}*/
    public abstract void cancelRequest();
    
    /**{@inheritDoc}*/
    public abstract boolean isRequestInProgress();
    
    public abstract void startRequest(TrafficParameters params);
}
