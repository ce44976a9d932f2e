package com.jalnetec.nb.search.weather;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.search.SearchHandler;
import com.jalnetec.nb.search.weather.internal.WeatherSearchHandlerImpl;

/**
 * The handler that manages search request for weather. Use
 * {@link #getHandler(WeatherSearchListener, NBContext)} to create an instance
 * of this class.
 *
 *
 */
public abstract class WeatherSearchHandler extends SearchHandler {

    public static WeatherSearchHandler getHandler(WeatherSearchListener listener, NBContext context) throws IllegalArgumentException {
        if (context == null || !context.isValid()) {
            throw new IllegalArgumentException("Invalid Context");
        }

        if (listener == null) {
            throw new IllegalArgumentException("listener cannot be null");
        }
        return new WeatherSearchHandlerImpl(listener, context);
    }

    /**
     * Hide constructor.
     */
    protected WeatherSearchHandler() {
        // do nothing
    }

    /**
     * Issue a weather search request to the server. Since the underlining
     * request is done asynchrnously, the results will be arriving at the
     * listener.
     *
     * @param para
     *            the weather search parameters
     * @throws IllegalStateException
     *             This request is issues while another request is in progress.
     * @see com.jalnetec.nb.search.weather.WeatherSearchListener
     */
    public abstract void startRequest(WeatherSearchParameters para) throws IllegalStateException;
}
