package com.jalnetec.nb.data;

import com.jalnetec.pal.gps.Point;

/**
 * A point given by latitude and longitude in degrees.
 */
public class GPSPoint extends Point {

	public GPSPoint(double lat, double lon) {
		super(lat, lon);
	}
}
