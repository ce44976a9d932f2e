/*
 * A BitmapPlacemark whose normal bitmap is the avatar_icons drawable and whose pressed bitmap is
 * gps_location, both decoded from the context's resources when it is built.
 */
package com.jalnetec.ui.map.android;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.jalnetec.nb.data.GPSPoint;
import com.alvedor.ADR6300.R;

public class FollowMeMark extends BitmapPlacemark {

	public FollowMeMark(Context ctx, String aTitle, String aDescription,
			GPSPoint aGeoPoint, Point pixelPoint) {
		super(
				BitmapFactory.decodeResource(ctx.getResources(),
						R.drawable.avatar_icons),
				BitmapFactory.decodeResource(ctx.getResources(),
						R.drawable.gps_location), aTitle, aDescription,
				aGeoPoint, pixelPoint);
	}
}
