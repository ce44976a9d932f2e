package com.jalnetec.nb.geocode;

/**
 * <code>ReverseGeocodeParameters</code> object wraps the reverse geocode request parameters: the
 * position to look up, and the map scale, which stays 0 (the server's default).
 */
public class ReverseGeocodeParameters {

    private double latitude;
    private double longitude;
    private float scale;

    public ReverseGeocodeParameters(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getScale() {
        return scale;
    }
}
