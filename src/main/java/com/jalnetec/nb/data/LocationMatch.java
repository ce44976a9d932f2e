package com.jalnetec.nb.data;

/**
 * A class that represents a loaction match for Geocoding request,
 * <code>evaluationLocation</code> and <code>resultLocation</code>
 */
public class LocationMatch {
    /**
     * A unknown accuracy match 
     */
    public static byte UNKNOWN_ACCURACY = -1;
    
    /**
     * The location information.
     */
    private Location location;

    /**
     * The matching accuracy is used to indicate the degree of success
     * resolvimg an address.
     */
    private byte accuracy;

    /**
     * The Incomplete indicates the location is not complete (for example,
     * to specify a street address, the search should not include city,
     * state and country names).
     */
    private boolean incomplete;

    /**
     * Contructs a location match object.
     * 
     * @param accuracy
     *            how close the location matched the given one.
     * 
     * @param incomplete
     *            the location information is not completed (ex: missing
     *            city, state, ... monukers...).
     * 
     * @param location
     *            the location.
     * 
     */
    public LocationMatch(Location location, byte accuracy, boolean incomplete) {
        // The given Location reference is kept, not copied, and may be null. Later changes to that
        // object show through getLocation.
        this.location = location;
        this.accuracy = accuracy;
        this.incomplete = incomplete;
    }

    /**
     * Get the location.
     * 
     * @return the Location
     */
    public Location getLocation() {
        return location;
    }

    /**
     * Get the match accuracy value.
     * 
     * @return the accuracy
     */
    public byte getAccuracy() {
        // UNKNOWN_ACCURACY (-1) marks a match whose accuracy is unknown.
        return accuracy;
    }

    /**
     * Is this match is incomplete.
     * 
     * @return true if it is incomplete
     */
    public boolean isIncomplete() {
        return incomplete;
    }
}
