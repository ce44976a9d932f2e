package com.jalnetec.nb.search.weather;

import com.jalnetec.nb.search.SearchParameters;
import com.jalnetec.nb.search.weather.internal.WeatherSearchFilter;
import com.jalnetec.pal.gps.Position;

/**
 * The search parameter for weather search operations, which is used in
 * <code>WeatherSearchHander.startRequest(WeatherSearchParameter)</code>.
 *
 *
 */
public class WeatherSearchParameters extends SearchParameters {

    /**
     * To get current weather condition only.
     */
    public static final String WEATHER_STYLE_CURRENT = "current";

    /**
     * To get forecasted weather condition only.
     */
    public static final String WEATHER_STYLE_FORECAST = "forecast";

    /**
     * To get both current and forecasted weather condition.
     */
    public static final String WEATHER_STYLE_ALL = "all";

    /**
     * Construct a WeatherSearchParameter object to weather search around given
     * position. The default weather style is WEATHER_STYLE_ALL and forecast
     * days is set to 7.
     *
     * @param position
     *            center of the weather search.
     */
    public WeatherSearchParameters(Position position) {
        super(position);
        scheme = "weather";
        searchFilter = new WeatherSearchFilter();
    }

    /**
     * Set the weather search style
     *
     * @param type
     *            one of <code>WEATHER_STYLE_CURRENT</code>,
     *            <code>WEATHER_STYLE_FORECAST</code>,
     *            <code>WEATHER_STYLE_ALL</code>
     * @see #WEATHER_STYLE_ALL
     * @see #WEATHER_STYLE_CURRENT
     * @see #WEATHER_STYLE_FORECAST
     */
    public void setWeatherSearchType(String type) {
        ((WeatherSearchFilter) searchFilter).setWeatherSearchType(type);
    }

    /**
     * Set the maximum days of weather forecast. The default number of forecast
     * days is 7, which is also maximum number of forecast days. If the weather
     * search style has been set to WEATHER_STYLE_CURRENT it will be changed to
     * WEATHER_STYLE_ALL by calling this method.
     *
     * @param days
     *            maximum number of forecast days.
     * @throws IllegalArgumentException
     *             Argument is out of valid range.
     * @see #WEATHER_STYLE_ALL
     * @see #WEATHER_STYLE_FORECAST
     * @see #setWeatherSearchType(String)
     */
    public void setForecastDays(int days) throws IllegalArgumentException {
        ((WeatherSearchFilter) searchFilter).setForecastDays(days);
    }

}
