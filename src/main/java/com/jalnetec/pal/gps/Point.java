/*
 * Holds a latitude/longitude pair that cannot change after construction and always reports
 * POINT_TYPE as its position type; GPSPoint builds on it.
 */
package com.jalnetec.pal.gps;

/**
 * A plain latitude/longitude position (POINT_TYPE).
 */
public class Point implements Position {

    /**
     * Set only by the constructor, with no range check on either value.
     */
    private double latitude;
    private double longitude;

    public Point(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public short getPositionType() {
        return POINT_TYPE;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
