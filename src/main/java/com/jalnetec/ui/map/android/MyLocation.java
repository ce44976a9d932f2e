/*
 * A BitmapPlacemark that uses the gps_location drawable as both its normal and pressed bitmap,
 * decoded twice into separate Bitmap objects. Draw and HandleEvent only call through to
 * BitmapPlacemark.
 */
package com.jalnetec.ui.map.android;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;

import com.jalnetec.nb.data.GPSPoint;
import com.alvedor.ADR6300.R;

public class MyLocation extends BitmapPlacemark {

	public MyLocation(Context ctx, String aTitle, String aDescription,
			GPSPoint aGeoPoint, Point pixelPoint) {
		super(BitmapFactory.decodeResource(ctx.getResources(),
				R.drawable.gps_location), BitmapFactory.decodeResource(ctx
				.getResources(), R.drawable.gps_location), aTitle,
				aDescription, aGeoPoint, pixelPoint);
	}

	@Override
	protected void Draw(Canvas canvas) {
		super.Draw(canvas);
	}

	@Override
	protected void HandleEvent() {
		super.HandleEvent();
	}

}
