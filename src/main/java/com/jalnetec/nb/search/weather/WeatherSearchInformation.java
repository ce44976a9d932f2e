/*
 * Search information that also carries the weather point of interest found.
 */
package com.jalnetec.nb.search.weather;

import com.jalnetec.nb.data.WeatherPOI;
import com.jalnetec.nb.search.SearchInformation;

public interface WeatherSearchInformation extends SearchInformation {

	WeatherPOI getWeatherPOI();

}
