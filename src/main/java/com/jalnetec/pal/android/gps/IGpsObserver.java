/*
 * Callback contract for location consumers: fixes arrive through onLocationChanged, and failures
 * through onLocationError with a status code declared here.
 */
package com.jalnetec.pal.android.gps;

import android.location.Location;

public interface IGpsObserver
{
	public static final int GPS_LINTENER_NOMAL = 0;

	public static final int GPS_LINTENER_CANCEL = 1;

	public static final int GPS_LINTENER_ERROR = 2;

	public static final int GPS_LISTENER_DISABLE = 3;

	public static final int GPS_LISTENER_TIMEOUT = 4;

	void onLocationChanged(Location location);

	void onLocationError(int statusCode);
}
