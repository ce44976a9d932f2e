/*
 * A Placemark carrying a normal and a pressed bitmap. The constructor copies the title, the
 * description, the GPS point's latitude and longitude, and a screen pixel point into the inherited
 * public fields.
 */
package com.jalnetec.ui.map.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.jalnetec.nb.data.GPSPoint;

public class BitmapPlacemark extends Placemark {
	public Bitmap bitmap;
	public Bitmap _pressed;

	public BitmapPlacemark(Bitmap poiBitmap, Bitmap pressed, String aTitle,
			String aDescription, GPSPoint aGeoPoint, Point pixelPoint) {
		super();
		bitmap = poiBitmap;
		_pressed = pressed;
		strTitile = aTitle;
		strDescription = aDescription;
		m_latitude = aGeoPoint.getLatitude();

		m_longitude = aGeoPoint.getLongitude();
		this.pixelPoint = pixelPoint;
	}

	@Override
	protected void Draw(Canvas canvas) {
	}

	@Override
	protected void HandleEvent() {

	}
}
