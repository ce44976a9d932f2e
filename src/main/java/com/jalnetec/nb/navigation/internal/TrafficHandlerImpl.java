/*
 * Runs traffic updates for a trip. startRequest marks a request as in progress and starts a
 * TrafficQueryRequest with this handler. That request calls notifyListener when it completes,
 * fails or times out; the callback then clears the in-progress flag and the request and tells the
 * NavListener that the trip's traffic was updated.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.navigation.NavListener;
import com.jalnetec.nb.navigation.TrafficHandler;
import com.jalnetec.nb.navigation.TrafficParameters;

public class TrafficHandlerImpl extends TrafficHandler {
    private TrafficParameters trafficParams;
    private TrafficQueryRequest trafficRequest;
    private Trip trip;
    private NavListener listener;
    private boolean isInProgress = false;

    public TrafficHandlerImpl(TrafficParameters trafficParameters, Trip trip,
            NavListener navListener) {
        this.trafficParams = trafficParameters;
        this.trip = trip;
        this.listener = navListener;
    }

    /**
     * Cancels and drops any running request. The in-progress flag is cleared only in
     * notifyListener.
     */
    public void cancelRequest() {
        if (trafficRequest != null) {
            trafficRequest.cancel();
            trafficRequest = null;
        }
    }

    public void discard() {
        if (trafficRequest != null) {
            trafficRequest.cancel();
            trafficRequest = null;
        }
    }

    public boolean isRequestInProgress() {
        return isInProgress;
    }

    public void startRequest(TrafficParameters trafficParameters)
            throws IllegalStateException {
        isInProgress = true;
        this.trafficRequest = new TrafficQueryRequest(trip, trafficParameters, this);
        this.trafficRequest.start();
    }

    public void notifyListener() {
        isInProgress = false;
        trafficRequest = null;
        listener.onTrafficUpdated(trip);
    }
}
