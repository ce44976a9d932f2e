/*
 * Runs one weather search at a time. startRequest builds a WeatherSearchRequest with this object
 * as its IRequestListener, and the request reports back through requestComplete, requestError,
 * requestProgress, requestTimedOut and requestCancelled, each forwarded to the
 * WeatherSearchListener. The inherited inProgress flag blocks overlapping requests and is cleared
 * by completion, error, timeout or cancelRequest. On completion the reply is parsed into a
 * WeatherSearchResultImpl before the listener sees it.
 */
package com.jalnetec.nb.search.weather.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.data.DataProxMatch;
import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.nb.search.weather.WeatherSearchHandler;
import com.jalnetec.nb.search.weather.WeatherSearchListener;
import com.jalnetec.nb.search.weather.WeatherSearchParameters;
import com.jalnetec.tps.TPSElement;

import java.util.Enumeration;

public class WeatherSearchHandlerImpl extends WeatherSearchHandler implements IRequestListener {

    private WeatherSearchListener weatherSearchListener;

    /**
     * Search request that handles the underlaying requests for
     * WeatherSearchHandlerImpl
     */
    private WeatherSearchRequest weatherSearchRequest;

    public WeatherSearchHandlerImpl(WeatherSearchListener weatherSearchListener, NBContext nbContext) {
        this.weatherSearchListener = weatherSearchListener;
    }

    public void startRequest(WeatherSearchParameters para) {
        if (inProgress) {
            throw new IllegalStateException("Another request is in progress");
        }
        // The flag is set before onRequestStart runs, so calling startRequest again from inside
        // that callback throws IllegalStateException.
        inProgress = true;
        weatherSearchRequest = new WeatherSearchRequest(para, this);
        weatherSearchListener.onRequestStart(this);
        weatherSearchRequest.start();
    }

    /**
     * When no request is pending, only the flag is reset, because the request field is checked for
     * null first.
     */
    public void cancelRequest() {
        this.inProgress = false;
        if (this.weatherSearchRequest != null) {
            this.weatherSearchRequest.cancel();
            this.weatherSearchRequest = null;
        }
    }

    public boolean isRequestInProgress() {
        return inProgress;
    }

    public void requestCancelled(Request request) {
        weatherSearchListener.onRequestCancelled(this);
    }

    /**
     * Cancels any pending request, then drops the references to both the request and the listener.
     */
    public void discard() {
        cancelRequest();

        weatherSearchRequest = null;
        weatherSearchListener = null;
    }

    public void requestComplete(Request request, TPSElement reply) {
        WeatherSearchResultImpl weatherResult;
        try {
            // The flag is cleared before parsing, so it is already reset if parsing throws and the
            // catch block reports the error instead.
            inProgress = false;
            weatherResult = parsePOIs(reply);
            weatherResult.setResultState(parseState(reply));
            weatherResult.setExhausted(parseExhausted(reply));
            inProgress = false;
            weatherSearchListener.onWeatherSearch(weatherResult, this);
            weatherSearchListener.onRequestComplete(this);
        }
        // parsing the reply can throw; report it to the listener as an error
        catch (Exception ex) {
            Debug.log("Internal Exception on Weather Search Handling", 8L, (byte) 2);
            Debug.log(ex.getMessage(), 8L, (byte) 2);
            weatherSearchListener.onRequestError(new NBException(66, ex), this);
        }
    }

    /**
     * Each proxmatch child of the reply is converted and stored in turn, so the result keeps the
     * last one. A reply with no proxmatch children gives a result whose POI is null.
     */
    private WeatherSearchResultImpl parsePOIs(TPSElement reply) {
        WeatherSearchResultImpl weatherResult;
        Enumeration weatherResultEnum;
        weatherResult = new WeatherSearchResultImpl();
        weatherResultEnum = reply.enumChildren("proxmatch");
        while (weatherResultEnum.hasMoreElements()) {
            weatherResult.setWeatherPOI(DataProxMatch.getWeatherSearchPOI((TPSElement) weatherResultEnum.nextElement()));
        }
        return weatherResult;
    }

    public void requestError(Request request, NBException exception) {
        // The flag is cleared before the listener is told, so the listener may start a new request
        // from onRequestError.
        inProgress = false;
        weatherSearchListener.onRequestError(exception, this);
    }

    public void requestProgress(Request request, int progress) {
        weatherSearchListener.onRequestProgress(progress, this);
    }

    public void requestTimedOut(Request request) {
        inProgress = false;
        weatherSearchListener.onRequestTimedOut(this);
    }
}
