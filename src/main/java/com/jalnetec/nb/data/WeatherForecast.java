package com.jalnetec.nb.data;

/**
 * One day's weather forecast at a place. A numeric field the server did not send stays -999;
 * the sun and moon times are the strings as received.
 */
public class WeatherForecast {

	public long date = -999;
	public float highTemperature = -999;
	public float lowTemperature = -999;
	public long relativeHumidity = -999;
	public float windSpeed = -999;
	public long windDirection = -999;
	public long precipitationProbability = -999;
	public String condition;
	public long conditionCode = -999;
	public long uvIndex = -999;
	public String uvDescription;
	public String sunRiseTime;
	public String sunSetTime;
	public String moonRiseTime;
	public String moonSetTime;
	public long moonPhase = -999;
	public long updateTime = -999;
}
