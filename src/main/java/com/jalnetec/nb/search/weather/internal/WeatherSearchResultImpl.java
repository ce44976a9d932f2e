/*
 * Holds one weather search result. The handler sets the POI, result state and exhausted flag after
 * parsing a reply, and listeners read them through WeatherSearchInformation.
 */
package com.jalnetec.nb.search.weather.internal;

import com.jalnetec.nb.data.WeatherPOI;
import com.jalnetec.nb.search.weather.WeatherSearchInformation;

public class WeatherSearchResultImpl implements WeatherSearchInformation {

    private WeatherPOI weatherPOI;
    private Object resultState;
    private boolean exhausted;

    public WeatherPOI getWeatherPOI() {
        return this.weatherPOI;
    }

    public void setWeatherPOI(WeatherPOI weatherPOI) {
        this.weatherPOI = weatherPOI;
    }

    public Object getResultState() {
        return resultState;
    }

    /**
     * Inverts the stored flag, so an object that never had setExhausted called reports more
     * results.
     */
    public boolean hasMoreResults() {
        return !exhausted;
    }

    void setResultState(Object obj) {
        this.resultState = obj;
    }

    void setExhausted(boolean exhausted) {
        this.exhausted = exhausted;
    }

}
