/*
 * Builds a traffic-notify request for a trip and hands the outcome to whichever it was built with,
 * a TrafficProcessor or a TrafficHandlerImpl. The query carries a traffic-record-identifier
 * element holding the session value and a nested nav-progress element with the route id, session,
 * position and state. On a reply, the parsed identifier is stored on the trip's
 * TrafficInformationImpl before the listener is told, so the listener can read it. Errors and
 * timeouts skip that step.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.data.DataTrafficRecordIdentifier;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.nb.navigation.TrafficParameters;
import com.jalnetec.nb.navigation.TrafficProcessor;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

public class TrafficQueryRequest extends NBRequest {
    private TrafficParameters trafficParameters;

    private TrafficProcessor trafficProcessor;

    private Trip trip;

    private TrafficHandlerImpl handler;

    /**
     * Each constructor sets only one of trafficProcessor and handler. notifyListener uses
     * whichever is non-null, checking the processor first.
     */
    public TrafficQueryRequest(Trip trip,
            TrafficParameters trafficParam, TrafficProcessor navigate) {
        trafficParameters = trafficParam;

        trafficProcessor = navigate;

        this.trip = trip;
    }

    public TrafficQueryRequest(Trip trip,
            TrafficParameters trafficParam, TrafficHandlerImpl hnd) {
        trafficParameters = trafficParam;
        this.handler = hnd;
        this.trip = trip;

    }

    public void loadTPSQuery(MutableTPSElement trafficQuery) {

        loadTrafficRecord(trafficQuery);

    }

    private void loadTrafficRecord(MutableTPSElement trafficQuery) {
        MutableTPSElement trafficRecordIdenElement = new MutableTPSElement(
                "traffic-record-identifier");
        // The nav-progress element is attached inside the identifier element, not directly to the
        // query.
        loadNavProgress(trafficRecordIdenElement);

        tpsstr.set(trafficRecordIdenElement, "value", trafficParameters
                .getSessionValue());

        trafficQuery.attach(trafficRecordIdenElement);

    }

    private void loadNavProgress(MutableTPSElement trafficQuery) {
        MutableTPSElement navProgressElement = new MutableTPSElement(
                "nav-progress");
        tpsstr.set(navProgressElement, "route-id", new String(trip
                .getRouteInfo().getRouteID()));
        tpsstr.set(navProgressElement, "session-id", trafficParameters
                .getSessionValue());
        tpsuint.set(navProgressElement, "position", trafficParameters
                .getPosition());
        tpsstr.set(navProgressElement, "state", trafficParameters.getState());
        trafficQuery.attach(navProgressElement);
    }

    public void requestError(Request req, NBException e) {
        super.requestError(req, e);
        // After the base class handling, a failure is reported as a reply that is not ready and
        // has no traffic elements.
        notifyListener(true, false);
    }

    public void requestTimedOut(Request req) {
        super.requestTimedOut(req);
        notifyListener(true, false);
    }

    public void requestComplete(Request traffic, TPSElement reply) {

        // Parses the reply's traffic-record-identifier child and stores it on the trip's traffic
        // info. The cast throws ClassCastException unless that object is a TrafficInformationImpl.
        DataTrafficRecordIdentifier trafficRecord = new DataTrafficRecordIdentifier(
                tpschild.getone(reply, "traffic-record-identifier"), trip,
                1);

        ((TrafficInformationImpl) trip.getTrafficInfo())
                .setTrafficRecordIndentifier(trafficRecord);
        notifyListener(trafficRecord.isReplyNotReady(), trafficRecord
                .haveTrafficElements());
    }

    protected String getType() {
        return "traffic-notify";

    }

    private void notifyListener(boolean isReplyNotReady,
            boolean haveTrafficElements) {

        if (this.trafficProcessor != null) {
            trafficProcessor.trafficReplyReceived(isReplyNotReady,
                    haveTrafficElements);
        } else if (this.handler != null) {
            // The handler path receives no flags; it only learns that the request ended.
            handler.notifyListener();
        }
    }

}
