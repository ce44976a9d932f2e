/*
 * Holds a trip destination in one of two forms: a Place, or a primary and secondary street name.
 * Each constructor fills only one form. The setters clear the other form, so a reader should check
 * getLocation for null before using the street names.
 */
package com.jalnetec.nb.navigation;

import com.jalnetec.nb.data.Place;

public class StreetInfo {
    private String destinationSecondaryStreet;
    private String destinationStreet;
    private Place location;

    public StreetInfo(Place destinationLocation) {
        this.location = destinationLocation;
    }

    public StreetInfo(String destinationStreet, String destinationSecondaryStreet) {
        this.destinationStreet = destinationStreet;
        this.destinationSecondaryStreet = destinationSecondaryStreet;
    }

    public String getDestinationSecondaryStreet() {
        return destinationSecondaryStreet;
    }

    public void setDestinationSecondaryStreet(String destinationSecondaryStreet) {
        this.destinationSecondaryStreet = destinationSecondaryStreet;
        // Setting either street name drops the Place, but it keeps the other street name.
        this.location = null;
    }

    public String getDestinationStreet() {
        return destinationStreet;
    }

    public void setDestinationStreet(String destinationStreet) {
        this.destinationStreet = destinationStreet;
        this.location = null;
    }

    public Place getLocation() {
        return location;
    }

    public void setLocation(Place location) {
        this.location = location;
        // Setting a Place wipes both street names, so the object switches wholly to the location
        // form.
        this.destinationStreet = null;
        this.destinationSecondaryStreet = null;
    }

}
