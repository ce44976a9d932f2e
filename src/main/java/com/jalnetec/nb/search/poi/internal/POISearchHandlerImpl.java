/*
 * Runs one POI search at a time on behalf of a listener. startRequest marks the handler busy and
 * starts a POISearchRequest that reports back to this object. The IRequestListener callbacks clear
 * the busy flag and pass each outcome to the listener. A completed reply becomes a
 * POISearchResultImpl holding the parsed POIs, a result state and an exhausted flag.
 */
package com.jalnetec.nb.search.poi.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.data.DataProxMatch;
import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.nb.search.poi.POISearchHandler;
import com.jalnetec.nb.search.poi.POISearchListener;
import com.jalnetec.nb.search.poi.POISearchParameters;
import com.jalnetec.tps.TPSElement;

/**
 * POISearchHandlerImpl.
 * <br><br>
 *
 */
public class POISearchHandlerImpl extends POISearchHandler implements IRequestListener {


    private POISearchListener localSearchListener = null;

    /**
     * Holds only the latest request; it is null when idle and after cancelRequest or discard.
     */
    private POISearchRequest localSearchRequest = null;

    /**
     * constructor
     * @param listener POISearchListener
     * @param nbCtx NBContext
     */
    public POISearchHandlerImpl(POISearchListener listener, NBContext nbCtx) {

        localSearchListener = listener;

    }


    /**
     * start local search request
     * @param param POISearchParameters
     */
    public void startRequest(POISearchParameters param) {

        // The flag is set before the request exists, so a call made from inside onRequestStart
        // also fails here.
        if (inProgress) {
            throw new IllegalStateException("Another request is in progress");
        } 

        inProgress = true;

        localSearchRequest = new POISearchRequest(param, this);

        // The listener hears of the start before start() is called on the request.
        localSearchListener.onRequestStart(this);

        localSearchRequest.start();

    }

    public void discard() {
        cancelRequest();

        localSearchRequest = null;

        localSearchListener = null;
    }

    public void cancelRequest() {

        // The flag is cleared even when no request is held, so cancelling an idle handler only
        // resets it.
        inProgress = false;

        if (localSearchRequest != null) {

            localSearchRequest.cancel();

            localSearchRequest = null;
        }

    }

    /**
     * The busy flag is not touched here because cancelRequest has already cleared it.
     */
    public void requestCancelled(Request request) {

        localSearchListener.onRequestCancelled(this);

    }

    public void requestComplete(Request request, TPSElement reply) {

        try {

            // The flag is cleared before the listener callbacks so that they may start a new
            // request.
            inProgress = false;

            // The current request is passed along with the reply for parsing.
            POISearchResultImpl lsResult = DataProxMatch.parsePOIs(reply, localSearchRequest);

            lsResult.setResultState(parseState(reply));

            lsResult.setExhausted(parseExhausted(reply));

            localSearchListener.onLocalSearch(lsResult, this);

            localSearchListener.onRequestComplete(this);

        } catch (Exception e) {
            Debug.log("Internal Exception on Local Search Handling", 2L, (byte) 2); //$NON-NLS-1$
            Debug.log(e, 2L, (byte) 2);
            // Exceptions from parsing and from the listener's own callbacks both land here, so a
            // listener may receive results and then an error; code 66 wraps the cause.
            localSearchListener.onRequestError(new NBException (66, e), this);

        }

    }

    public void requestError(Request request, NBException e) {

        inProgress = false;

        localSearchListener.onRequestError(e, this);

    }

    public void requestProgress(Request request, int percentComplete) {

        localSearchListener.onRequestProgress(percentComplete, this);

    }

    public void requestTimedOut(Request request) {

        inProgress = false;

        localSearchListener.onRequestTimedOut(this);

    }

}
