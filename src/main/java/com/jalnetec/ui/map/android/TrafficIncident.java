/*
 * A traffic incident placemark with no bitmaps that adds only a severity to the base title,
 * description and positions.
 */
package com.jalnetec.ui.map.android;

import android.content.Context;
import android.graphics.Point;

import com.jalnetec.nb.data.GPSPoint;

public class TrafficIncident extends BitmapPlacemark {
	int iSeverity;

	public TrafficIncident(Context ctx, String aTitle, String aDescription, GPSPoint aGeoPoint,
			Point pixelPoint, int severity) {
		super(null, null, aTitle, aDescription, aGeoPoint, pixelPoint);
		iSeverity = severity;
	}
}
