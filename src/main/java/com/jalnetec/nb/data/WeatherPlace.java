/*
 * Extends Place with one current weather condition and an ordered list of forecasts. Forecasts are
 * appended with addWeatherForecast and read back by index, from 0 up to getWeatherForecastCount()
 * minus 1.
 */
package com.jalnetec.nb.data;

import java.util.Vector;

/**
 * Weather place data.
 * @see com.jalnetec.nb.data.Place
 */
public class WeatherPlace extends Place {
    private WeatherCondition weatherCondition;
    private Vector weatherForecasts = new Vector(1);

    public WeatherPlace() {
    }

    public WeatherCondition getWeatherCondition() {
        return weatherCondition;
    }

    public void setWeatherCondition(WeatherCondition weatherCondition) {
        this.weatherCondition = weatherCondition;
    }

    public int getWeatherForecastCount() {
        return weatherForecasts.size();
    }

    /**
     * Casts the stored element. An index outside that range makes the Vector throw
     * IndexOutOfBoundsException.
     */
    public WeatherForecast getWeatherForecastFor(int index) throws IndexOutOfBoundsException {
        return (WeatherForecast) weatherForecasts.elementAt(index);
    }

    public void addWeatherForecast(WeatherForecast weatherForecast) {
        weatherForecasts.addElement(weatherForecast);
    }

}
