/*
 * Receives a WeatherSearchHandler's results, plus the common request life-cycle events.
 */
package com.jalnetec.nb.search.weather;

import com.jalnetec.nb.NBHandlerListener;

public interface WeatherSearchListener extends NBHandlerListener {

	public void onWeatherSearch(WeatherSearchInformation information, WeatherSearchHandler handler);
}
