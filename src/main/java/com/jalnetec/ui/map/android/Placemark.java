/*
 * Abstract map marker that keeps its coordinates, pixel point, title, description and touch flag
 * in public fields; subclasses supply Draw and HandleEvent.
 */
package com.jalnetec.ui.map.android;

import android.graphics.Canvas;
import android.graphics.Point;

public abstract class Placemark {
	public double 		m_latitude;
	public double 		m_longitude;
	public Point        pixelPoint;
	public String		strTitile;
	public String		strDescription;
	public boolean      isTouch = false;
	
	protected abstract void Draw(Canvas canvas);
	protected abstract void HandleEvent();
}
