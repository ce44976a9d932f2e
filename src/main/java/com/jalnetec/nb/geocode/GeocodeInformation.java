package com.jalnetec.nb.geocode;

import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.ResultSlice;

/**
 * The locations a geocode request matched, and the slice of all matches they are.
 */
public interface GeocodeInformation {

	public int getResultCount();

	public Location getLocation(int index);

	public ResultSlice getResultSlice();
}
