/*
 * Runs one raster map request at a time and passes its outcome to a RasterMapListener.
 * startRequest builds a MapRequest with this object as its network listener, marks the handler
 * busy, notifies onRequestStart and starts the request. The MapRequest then calls back here, and
 * each final callback clears inProgress before notifying the listener.
 */
package com.jalnetec.nb.map.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.nb.map.RasterMapHandler;
import com.jalnetec.nb.map.RasterMapListener;
import com.jalnetec.nb.map.RasterMapParameters;
import com.jalnetec.nb.search.traffic.internal.TrafficSearchResultImpl;
import com.jalnetec.tps.TPSElement;

public class MapHandlerImpl extends RasterMapHandler implements IRequestListener {
    /**
     * True from startRequest until a completion, error, timeout or cancellation callback, or
     * cancelRequest, clears it.
     */
    private boolean inProgress;
    private MapRequest request;

    private RasterMapListener listener;

    public MapHandlerImpl(RasterMapListener listener, NBContext nbContext) {
        if (nbContext == null || !nbContext.isValid())
            throw new IllegalArgumentException("Invalid Context");
        if (listener == null)
            throw new IllegalArgumentException("Map listener cannot be null");

        this.listener = listener;
    }

    public void cancelRequest() {
        // Cleared before cancelling, so isRequestInProgress reports false without waiting for a
        // cancellation callback.
        inProgress = false;
        if (request != null) {
            request.cancel();
        }
    }

    public boolean isRequestInProgress() {
        return inProgress;
    }

    public void discard() {
        // the interface requires this method implemented
        // but no operation here is needed.
    }

    public void startRequest(RasterMapParameters param) {
        if (inProgress) {
            throw new IllegalStateException("Another request is in progress");
        }
        if (param == null) {
            throw new IllegalArgumentException("Map parameter cannot be null");
        }

        request = new MapRequest(param, this);

        // Set before the listener or the network is touched, so a second startRequest made from
        // inside onRequestStart is rejected.
        inProgress = true;
        listener.onRequestStart(this);
        request.start();
    }

    public void requestCancelled(Request request) {
        // Ignores cancellations reported for any request other than the current one.
        if (request != this.request) {
            return;
        }
        inProgress = false;
        listener.onRequestCancelled(this);
    }

    public void requestComplete(Request request, TPSElement reply) {
        try {
            inProgress = false;

            // The result comes from the stored MapRequest, which fills it before calling this
            // method; any exception while building or delivering it goes to onRequestError
            // instead.
            MapResultImpl mapResult = this.request.getResult();

            listener.onMap(mapResult, mapResult.getSearchInformation(), new TrafficSearchResultImpl(
                    mapResult.trafficIncidents), this);
            listener.onRequestComplete(this);
        } catch (Exception e) {
            Debug.log("Internal Exception on Map Handling", 256L, (byte) 2);
            Debug.log(e.getMessage(), 256L, (byte) 2);
            listener.onRequestError(new NBException(66, e), this);
        }
    }

    public void requestError(Request request, NBException error) {
        inProgress = false;
        listener.onRequestError(error, this);
    }

    public void requestProgress(Request request, int percentage) {
        listener.onRequestProgress(percentage, this);
    }

    public void requestTimedOut(Request request) {
        inProgress = false;
        listener.onRequestTimedOut(this);
    }
}
