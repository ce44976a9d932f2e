/*
 * A view that draws a blue pin and lets the user drag it. The pin tip sits at pointX+offsetX,
 * pointY+offsetY, and the icon is drawn centred horizontally with its bottom edge there. A touch
 * down near the icon's centre starts a drag, moves shift the point under the finger, and lifting
 * the finger passes the point to the map controller's togglePin.
 */
package com.jalnetec.ui.map.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.alvedor.ADR6300.R;

class DragView extends View {

	private Bitmap icon;
	private int pointX;
	private int pointY;
	private int radius;
	private int offsetX;
	private int offsetY;
	private MapLayer map;
	private boolean click = false;

	public DragView(Context context, MapLayer map, int X, int Y) {
		super(context);
		icon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.pin_blue);
		radius = icon.getWidth() / 2;
		offsetX = X;
		offsetY = Y;
		// Starts the pin at the centre of the map's measured size, so a map that has not been
		// measured yet puts the pin at 0,0.
		pointX = map.getMeasuredWidth() / 2;
		pointY = map.getMeasuredHeight() / 2;
		this.map = map;
	}

	public DragView(Context context, MapLayer map, int X, int Y, int pointX,
			int pointY) {
		super(context);
		icon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.pin_blue);
		radius = icon.getWidth() / 2;
		offsetX = X;
		offsetY = Y;
		this.pointX = pointX;
		this.pointY = pointY;
		this.map = map;
		// Unlike the other constructor, this one reports the initial point to togglePin at once.
		map.getController().togglePin(pointX, pointY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(icon, (float) (pointX + offsetX - radius),
				(float) (pointY + offsetY - icon.getHeight()), null);

	}

	void setPinPoint(int x, int y) {
		pointX = x;
		pointY = y;
		this.postInvalidate();
	}

	void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	Point getPoint() {
		Point p = new Point();
		p.x = pointX;
		p.y = pointY;
		return p;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int eventaction = event.getAction();

		int X = (int) event.getX();
		int Y = (int) event.getY();

		switch (eventaction) {
		case MotionEvent.ACTION_DOWN:
			if (map.getController().mapTouchListener != null) {
				map.getController().mapTouchListener.onMapClickEvent();
			}
			int centerX = pointX + offsetX;
			// The hit target is the icon's vertical middle. A press 15 pixels right and 20 up is
			// exactly 25 away, which is not less than 25, so it misses.
			int centerY = pointY + offsetY - icon.getHeight() / 2;
			if (Math.sqrt((centerX - X) * (centerX - X) + (centerY - Y)
					* (centerY - Y)) < 25) {
				click = true;
				// Returning true on ACTION_DOWN is what makes Android deliver the following MOVE
				// and UP events of this gesture to the view.
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// move the pin with the finger
			if (click) {
				pointX = X - offsetX;
				pointY = Y - offsetY;
			}
			break;

		case MotionEvent.ACTION_UP:
			click = false;
			centerX = pointX;
			centerY = pointY;
			// Receives the point without the offset added, matching the coordinates used by the
			// second constructor.
			map.getController().togglePin(centerX, centerY);
			break;
		}

		invalidate();
		return false;
	}

}
