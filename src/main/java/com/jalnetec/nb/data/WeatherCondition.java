package com.jalnetec.nb.data;

/**
 * Current weather conditions at a place. A numeric field the server did not send stays -999.
 * Times are GPS seconds; utcOffset is in seconds.
 */
public class WeatherCondition {

	public float temperature = -999;
	public float dewPoint = -999;
	public long relativeHumidity = -999;
	public float windSpeed = -999;
	public long windDirection = -999;
	public float windGust = -999;
	public float pressure = -999;
	public String condition;
	public long conditionCode = -999;
	public String skyCoverage;
	public float ceiling = -999;
	public long visibility = -999;
	public float heatIndex = -999;
	public float windChill = -999;
	public float snowDepth = -999;
	public float maxTempIn6Hours = -999;
	public float maxTempIn24Hours = -999;
	public float minTempIn6Hours = -999;
	public float minTempIn24Hours = -999;
	public float precipitationOver3Hours = -999;
	public float precipitationOver6Hours = -999;
	public float precipitationOver24Hours = -999;
	public long updateTime = -999;
	public int utcOffset;
}
