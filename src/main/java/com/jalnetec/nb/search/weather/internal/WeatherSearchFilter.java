package com.jalnetec.nb.search.weather.internal;

import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.search.SearchFilter;
import com.jalnetec.nb.search.weather.WeatherSearchParameters;

/**
 * The WeatherSearchFilter is used by WeatherSearchRequest to handle different
 * weather search style and days of forecast.
 *
 *
 */
public class WeatherSearchFilter extends SearchFilter {

    /**
     * Constructs a WeatherSearchFilter object for weather search with search
     * style WeatherSearchParameters.WEATHER_STYLE_ALL and forecast days set to
     * 7.
     *
     * @see WeatherSearchParameters#WEATHER_STYLE_ALL
     * @see WeatherSearchParameters#WEATHER_STYLE_FORECAST
     * @see WeatherSearchParameters#setForecastDays(int)
     */
    public WeatherSearchFilter() {
        this(WeatherSearchParameters.WEATHER_STYLE_ALL);
    }

    /**
     * Constructs a WeatherSearchFilter object for weather search with given
     * search style and forecast days set to 7. If search style is
     * WeatherSearchParameters.WEATHER_STYLE_CURRENT the forecast days will be
     * ignored.
     *
     * @param weatherStyle
     *            the weather search style
     * @see WeatherSearchParameters#WEATHER_STYLE_ALL
     * @see WeatherSearchParameters#WEATHER_STYLE_CURRENT
     * @see WeatherSearchParameters#WEATHER_STYLE_FORECAST
     * @see WeatherSearchParameters#setWeatherSearchType(String)
     * @see #setForecastDays(int)
     */
    public WeatherSearchFilter(String weatherStyle) {
        setWeatherSearchType(weatherStyle);
    }

    /**
     * Sets the weather information response of the weather search request.
     *
     * @param weatherStyle
     *            one of "all", "current" or "forecast", which is defined in
     *            <code>WeatherSearchParameters</code>
     * @see WeatherSearchParameters#WEATHER_STYLE_ALL
     * @see WeatherSearchParameters#WEATHER_STYLE_CURRENT
     * @see WeatherSearchParameters#WEATHER_STYLE_FORECAST
     * @see #setForecastDays(int)
     */
    public void setWeatherSearchType(String weatherStyle) {
        resultStyle = weatherStyle;
        if (resultStyle.equalsIgnoreCase(WeatherSearchParameters.WEATHER_STYLE_CURRENT)) {
            removePair("forecast-days");
        }
        else if (indexOf("forecast-days") == -1) {
            setForecastDays(7);
        }
    }

    /**
     * Sets the maximum days of weather forecast.
     *
     * @param days
     *            maximum number of forecast days
     * @throws IllegalArgumentException
     *             days is out of valid range
     * @see #setWeatherSearchType(String)
     */
    public void setForecastDays(int days) throws IllegalArgumentException {
        if (days < 1 || days > 7) {
            throw new IllegalArgumentException("forecast days out of range");
        }

        if (resultStyle.equalsIgnoreCase(WeatherSearchParameters.WEATHER_STYLE_CURRENT)) {
            setWeatherSearchType(WeatherSearchParameters.WEATHER_STYLE_ALL);
        }

        addSearchPair(new Pair("forecast-days", String.valueOf(days)));
    }
}
