/*
 * A bitmap placemark for search hits that uses the purple pin image for both of its bitmaps and
 * keeps the base class's drawing and event handling.
 */
package com.jalnetec.ui.map.android;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;

import com.jalnetec.nb.data.GPSPoint;
import com.alvedor.ADR6300.R;

public class SearchResult extends BitmapPlacemark {

	public SearchResult(Context ctx,String aTitle, String aDescription, GPSPoint aGeoPoint, Point pixelPoint) {
		// The same resource is decoded twice, giving two separate bitmaps.
		super(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.pin_purple), 
				BitmapFactory.decodeResource(ctx.getResources(), R.drawable.pin_purple), 
				aTitle, aDescription, aGeoPoint, pixelPoint);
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
