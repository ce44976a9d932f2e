/*
 * Holds the data for one turn: its street, distance, formatted text, two image ids, position and
 * heading. The constructor sets every field and there are no setters, so the values stay fixed
 * after construction.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.FormattedTextBlock;
import com.jalnetec.nb.navigation.StreetInfo;

public class TurnInfo {
    private double distance, heading;
    private double latitude;
    private double longitude;
    private FormattedTextBlock text;
    private String imageId;
    private String imageSmallId;
    private com.jalnetec.nb.navigation.StreetInfo streetInfo;

    /**
     * The arguments come in a different order from the fields: heading is last, after latitude and
     * longitude. Because those three and distance are all doubles, a swapped argument still
     * compiles.
     */
    public TurnInfo(com.jalnetec.nb.navigation.StreetInfo streetInfo, double distance, FormattedTextBlock text,
            String imageId, String imageSmallId, double latitude, double longitude, double heading) {
        this.streetInfo = streetInfo;
        this.distance = distance;
        this.text = text;
        this.imageId = imageId;
        this.imageSmallId = imageSmallId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.heading = heading;
    }

    public double getDistance() {
        return distance;
    }

    public com.jalnetec.nb.navigation.StreetInfo getStreetInfo() {
        return streetInfo;
    }

    public FormattedTextBlock getText() {
        return text;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getHeading() {
        return heading;
    }

    public String getImageId() {
        return imageId;
    }

    public String getImageSmallId() {
        return imageSmallId;
    }
}
