package com.jalnetec.nb.analytics.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.TPSElement;

public class AnalyticsHandlerImpl extends StatisticsHandlerImpl implements AnalyticsHandler {
    
    private AnalyticsRequest request;
    
    public AnalyticsHandlerImpl(AnalyticsListener l, NBContext context) {
        super(l, context);
    }

    /**
     * Throws IllegalStateException while a request is in progress and IllegalArgumentException for
     * null param. The listener is told of the start before the request begins, so that notice
     * comes before any completion.
     */
    public void startRequest(AnalyticsParameters param) {
        if (inProgress) {
            throw new IllegalStateException("Another request is in progress");
        }
        if (param == null) {
            throw new IllegalArgumentException("Invalid input parameter");
        }
        this.request = new AnalyticsRequest(param, this);
        this.inProgress = true;
        this.listener.onRequestStart(this);
        this.request.start();
    }
    
    /**
     * inProgress is cleared before the callbacks, so a listener may start the next request from
     * inside them. A callback exception is reported as NBException code 66.
     */
    public void requestComplete(Request req, TPSElement reply) {
        try {
            inProgress = false;
            ((AnalyticsListener)listener).onAnalyticsInformation(request.getResult(), this);
            listener.onRequestComplete(this);
        } catch (Exception e) {
            Debug.log("Internal Exception on Auth Handling", 8388608L, (byte) 2);
            Debug.log(e.getMessage(), 8388608L, (byte) 2);
            listener.onRequestError(new NBException(66, e), this);
        }
        
    }
    
    public void cancelRequest() {
        // The flag is cleared first, so a new request can be started once this returns.
        this.inProgress = false;
        if (this.request != null) {
            this.request.cancel();
        }
    }
}
