package com.jalnetec.nb.navigation;

import com.jalnetec.pal.gps.GPSPosition;

/**
 * Handles requests for place information by the navigation engine.
 */
public abstract class PlaceHandler {
    /**
     * Handle place information request.
     * 
     * @param pos
     *            The gps position for the place information.
     * @return New PlaceInformation object containing the handlers information.
     */
    public abstract PlaceInformation getPlaceInformation(GPSPosition pos);

}
