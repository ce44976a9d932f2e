/*
 * Runs one traffic incident search at a time for a TrafficSearchListener. startRequest marks the
 * handler busy and starts a TrafficSearchRequest that calls back into this object. Each callback
 * clears the flag where needed and forwards the outcome to the listener. The reply is parsed in
 * this class: each proxmatch child becomes one TrafficIncidentPOI in a TrafficSearchResultImpl,
 * which also gets a result state and an exhausted flag.
 */
package com.jalnetec.nb.search.traffic.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.data.DataProxMatch;
import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.nb.search.traffic.TrafficSearchHandler;
import com.jalnetec.nb.search.traffic.TrafficSearchListener;
import com.jalnetec.nb.search.traffic.TrafficSearchParameters;
import com.jalnetec.tps.TPSElement;

import java.util.Enumeration;

/**
 * TrafficSearchHandlerImpl.
 * <br><br>
 */
public class TrafficSearchHandlerImpl extends TrafficSearchHandler implements IRequestListener {


    private TrafficSearchListener trafficSearchListener = null;

    /**
     * Holds only the latest request; it is null when idle and after cancelRequest or discard.
     */
    private TrafficSearchRequest trafficSearchRequest = null;

    /**
     * constructor
     * @param listener trafficSearchListener
     * @param nbCtx NBContext
     */
    public TrafficSearchHandlerImpl(TrafficSearchListener listener, NBContext nbCtx) {

        trafficSearchListener = listener;

    }


    /**
     * start traffic search request
     * @param param trafficSearchParameters
     */
    public void startRequest(TrafficSearchParameters param) {

        // The flag is set before the request is built, so a second call, even one made from inside
        // onRequestStart, throws.
        if (inProgress) {
            throw new IllegalStateException("Another request is in progress");
        }

        inProgress = true;

        trafficSearchRequest = new TrafficSearchRequest(param, this);

        // The listener is told of the start before start() is called on the request.
        trafficSearchListener.onRequestStart(this);

        trafficSearchRequest.start();

    }

    public void discard() {
        cancelRequest();

        trafficSearchRequest = null;

        trafficSearchListener = null;
    }

    public void cancelRequest() {

        // The flag is cleared even when no request is held, so cancelling an idle handler only
        // resets it.
        inProgress = false;

        if (trafficSearchRequest != null) {

            trafficSearchRequest.cancel();

            trafficSearchRequest = null;
        }

    }

    /**
     * The busy flag is not touched here because cancelRequest has already cleared it.
     */
    public void requestCancelled(Request request) {

        trafficSearchListener.onRequestCancelled(this);

    }

    public void requestComplete(Request request, TPSElement reply) {

        try {

            // The flag is cleared before the listener callbacks so that they may start a new
            // request.
            inProgress = false;

            TrafficSearchResultImpl lsResult = parsePOIs(reply);

            lsResult.setResultState(parseState(reply));

            lsResult.setExhausted(parseExhausted(reply));

            trafficSearchListener.onTrafficSearch(lsResult, this);

            trafficSearchListener.onRequestComplete(this);

        } catch (Exception e) {
            Debug.log("Internal Exception on Local Search Handling", 2L, (byte) 2); //$NON-NLS-1$
            Debug.log(e.getMessage(), 2L, (byte) 2);
            // Exceptions from parsing and from the listener's own callbacks both end here, so a
            // listener may receive results and then an error; only the message is logged, and code
            // 66 wraps the cause.
            trafficSearchListener.onRequestError(new NBException(66, e), this);

        }

    }

    private TrafficSearchResultImpl parsePOIs(TPSElement reply) {
        TrafficSearchResultImpl lsResult = new TrafficSearchResultImpl();

        // Children are read in reply order; a reply with no proxmatch children gives an empty
        // result whose count is 0.
        Enumeration proxMatchEnum = reply.enumChildren("proxmatch");
        while (proxMatchEnum.hasMoreElements()) {
            lsResult.addPOI(DataProxMatch.getTrafficPOI((TPSElement) proxMatchEnum.nextElement()));
        }

        return lsResult;
    }

    public void requestError(Request request, NBException e) {

        inProgress = false;

        trafficSearchListener.onRequestError(e, this);

    }

    /**
     * Progress is forwarded unchanged and leaves the busy flag as it is.
     */
    public void requestProgress(Request request, int percentComplete) {

        trafficSearchListener.onRequestProgress(percentComplete, this);

    }

    public void requestTimedOut(Request request) {

        inProgress = false;

        trafficSearchListener.onRequestTimedOut(this);

    }

}
