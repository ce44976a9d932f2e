package com.jalnetec.ui.map.android;

import com.jalnetec.pal.gps.GPSPosition;

//Callback for map events
public interface IMapEvent {
	/**
	 * Receives the position that triggered the event.
	 */
	void gpsOutBoundary(GPSPosition location);
}
