package com.jalnetec.nb.geocode;

import com.jalnetec.nb.data.Location;

/**
 * The address found for a position; getLocation is null when the server found none.
 */
public interface ReverseGeocodeInformation {

	public Location getLocation();
}
