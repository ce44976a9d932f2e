package com.jalnetec.nb.data;

/**
 * Weather POI data.
 * @see POI
 */
public class WeatherPOI extends POI {

    protected WeatherPlace weatherPlace;

    public WeatherPOI(WeatherPlace weatherPlace, double distance) {
        super(weatherPlace, distance);
        // Goes through the setter so that getWeatherPlace and getPlace return the same object.
        setWeatherPlace(weatherPlace);
    }

    public Place getPlace() {
        return super.getPlace();
    }

    /**
     * Get the weather place object.
     */
    public WeatherPlace getWeatherPlace() {
        return weatherPlace;
    }

    /**
     * Set the weather place object, which also becomes the POI's place.
     */
    public void setWeatherPlace(WeatherPlace weatherPlace) {
        this.weatherPlace = weatherPlace;
        // Keeps the inherited place in step with weatherPlace.
        setPlace(weatherPlace);
    }


}
