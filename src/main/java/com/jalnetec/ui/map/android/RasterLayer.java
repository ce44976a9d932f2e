/*
 * An Android view that paints a map bitmap, route start and end markers, an optional compass, and
 * placemark, traffic and my-location overlays, all shifted by one combined offset. That offset is
 * the sum of a base offset set by the owner, the offset committed by earlier drags, and the drag
 * still in progress. onTouchEvent updates the drag offsets while a finger moves and, on release
 * past a 5-pixel threshold, turns the shifted screen center into a GPS point and asks the parent
 * MapLayer to pan. Only the three-argument constructor wires the parent and the overlay lists that
 * drawing and touch handling read.
 */
package com.jalnetec.ui.map.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.pal.gps.GPSPosition;
import com.alvedor.ADR6300.R;

import java.util.ArrayList;

/**
 * The raster layer draws the map image and its overlays.
 */
public class RasterLayer extends View {

	/**
	 * Traffic overlays are drawn only when this flag and isPrepare are both true.
	 */
	private boolean		isTrafficView;

	// origin and destination marks for route
	BitmapPlacemark		route_org_mark;
	BitmapPlacemark		route_dest_mark;

	private boolean		isCompassNeed;

	public RasterLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RasterLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Keeps the placemark and traffic lists returned by the parent's controller and decodes the
	 * compass bitmap once, so drawing never reloads it.
	 */
	public RasterLayer(Context context, MapLayer view, boolean isDraggable) {
		super(context);

		this.parentView = view;
		draggable = isDraggable;

		overLay = parentView.getController().getPlacemarkList();
		trafficLay = parentView.getController().getTrafficList();

		compass = BitmapFactory.decodeResource(context.getResources(), R.drawable.gps_compass);
	}

	protected final Paint			mPaint			= new Paint();

	/**
	 * When false, move events skip panning and go to the default View handling.
	 */
	boolean							draggable;

	private ArrayList<PlacemarkLayer>	overLay;
	private ArrayList<PlacemarkLayer>	trafficLay;
	private Bitmap					maps;
	private MapLayer				parentView;

	private int						mTouchDownX;		// x-coordinate at down
														// event

	private int						mTouchDownY;		// y-coordinate at down
														// event

	private int						mTouchMapOffsetX;	// x-offset of map on
														// current moving state

	private int						mTouchMapOffsetY;

	private int						mLastOffsetX;		// x-offset of map on base
														// point

	private int						mLastOffsetY;

	/**
	 * Set when an overlay claims ACTION_DOWN; while set, move events bypass panning, and ACTION_UP
	 * clears it.
	 */
	private boolean					lock;

	/**
	 * Base offset changed only through setMapOffsetX/Y; gestures never alter it.
	 */
	private int						mMapOffsetX;

	private int						mMapOffsetY;

	private boolean					isPrepare;

	private boolean					isTouchable;

	/**
	 * True from a touch-down until the finger first moves more than 5 pixels, so small tremors do
	 * not pan the map.
	 */
	private boolean					isTimeOn;

	private Bitmap					compass;

	private GPSPosition				gpsPosition;

	private boolean hasMyLocationLayer() {
		return parentView.getController().getMyLocationLayer() != null;
	}

	/**
	 * Sets the map image and resets the pan offsets.
	 */
	void setMapImage(Bitmap mapdata) {
		
		// Both drag offsets are zeroed, so the new image starts at the base offset alone; the
		// posted redraw runs later on the UI thread and is skipped if the image has become null by
		// then.
		maps = mapdata;

		for (PlacemarkLayer p : overLay) {
			p.isFirstDraw = true;
		}

		mTouchMapOffsetX = 0;
		mLastOffsetX = 0;
		mTouchMapOffsetY = 0;
		mLastOffsetY = 0;

		post(new Runnable()	{
			public void run() {
				if(maps != null){
					parentView.getController().reDrawTextView();
					invalidate();
				}
			}
		});
		
	}

	/**
	 * Callback to draw raster graphics when the widget is visible.
	 * 
	 * @param c
	 *            Canvas to draw raster graphics
	 */
	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		if (maps != null) {
			// Example: base 10, committed -20 and current drag 5 draw the image at x = -5.
			c.drawBitmap(maps, mMapOffsetX + mTouchMapOffsetX + mLastOffsetX, mMapOffsetY + mTouchMapOffsetY + mLastOffsetY, mPaint);

		}

		if (isCompassNeed) {
			draw_compass(0, c, mPaint);
		}
		// draw route marks
		if (route_org_mark != null) {
			// The origin mark is centered on its pixel point: a 20x20 bitmap at (100,50) with zero
			// offsets is drawn at (90,40).
			c.drawBitmap(route_org_mark.bitmap, mMapOffsetX + mTouchMapOffsetX + mLastOffsetX + route_org_mark.pixelPoint.x - route_org_mark.bitmap.getWidth() / 2, mMapOffsetY + mTouchMapOffsetY
					+ mLastOffsetY + route_org_mark.pixelPoint.y - route_org_mark.bitmap.getHeight() / 2, mPaint);
		}
		if (route_dest_mark != null) {
			// The destination mark is bottom-anchored and shifted 5 pixels left: at (100,50) with
			// height 30 it is drawn at (95,20).
			int dt_png_offsetX = 5;
			c.drawBitmap(route_dest_mark.bitmap, mMapOffsetX + mTouchMapOffsetX + mLastOffsetX + route_dest_mark.pixelPoint.x - dt_png_offsetX, mMapOffsetY + mTouchMapOffsetY + mLastOffsetY
					+ route_dest_mark.pixelPoint.y - route_dest_mark.bitmap.getHeight(), mPaint);
		}

		if (isPrepare) {
			// Overlays are drawn in list order, so later ones appear on top; touch handling walks
			// the lists backwards so the topmost mark is tested first.
			for (PlacemarkLayer p : overLay) {
				p.draw(c, this, mMapOffsetX + mTouchMapOffsetX + mLastOffsetX, mMapOffsetY + mTouchMapOffsetY + mLastOffsetY);
			}
			if(hasMyLocationLayer()){
				parentView.getController().getMyLocationLayer().draw(c, this, mMapOffsetX + mTouchMapOffsetX + mLastOffsetX, mMapOffsetY + mTouchMapOffsetY + mLastOffsetY);
			}
		} 

		if (isPrepare && isTrafficView) {
			for (PlacemarkLayer p : trafficLay) {
				p.draw(c, this, mMapOffsetX + mTouchMapOffsetX + mLastOffsetX, mMapOffsetY + mTouchMapOffsetY + mLastOffsetY);
			}
		}
	}

	/**
	 * draw compass png
	 * */
	private void draw_compass(double degree, Canvas c, Paint paint) {

		int src_w = 0;
		int src_h = 0;

		src_w = compass.getWidth();
		src_h = compass.getHeight();

		final int COMPASS_X_SD_BUFFER = 50;
		final int COMPASS_Y_SD_BUFFER = 100;

		// The compass is drawn at its own size, its top-left 50 pixels from the right edge and 100
		// from the bottom; on a 480x800 canvas that is (430,700). A null source rect draws the
		// whole bitmap.
		int x_base = c.getWidth() - COMPASS_X_SD_BUFFER;
		int y_base = c.getHeight() - COMPASS_Y_SD_BUFFER;

		Rect src = null;
		Rect dst = new Rect(x_base , y_base, x_base + src_w, y_base + src_h);

		c.drawBitmap(compass, src, dst, paint);
	}

	MapLayer getParentView() {
		return parentView;
	}

	void setPrepare(boolean isPrepare) {
		this.isPrepare = isPrepare;
	}

	void setTouchable(boolean isTouch) {
		this.isTouchable = isTouch;
	}

	/**
	 * single touch : Pan the Map View with the scrolled distance; click each
	 * overlay : present the request message
	 * */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isCallFather = false;

		// if MapView has non-drag layer
		if (!draggable && event.getAction() == MotionEvent.ACTION_MOVE) {
			isCallFather = super.onTouchEvent(event);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && lock) {
			isCallFather = super.onTouchEvent(event);
		} else if (!isTouchable) {
			isCallFather = super.onTouchEvent(event);
		} else {
			switch (event.getAction()) {

			// touch down event
			case MotionEvent.ACTION_DOWN:
				if (parentView.getController().mapTouchListener != null)
					parentView.getController().mapTouchListener.onMapClickEvent();

				// when the draggable is not true and the parentView was dragged
				if (!draggable && parentView.getMapFlag() == 1) {
					isCallFather = false;
					break;
				}
				// records the touch down point
				mTouchDownX = (int) event.getX();
				mTouchDownY = (int) event.getY();

				// The first overlay, traffic mark or my-location mark that accepts the down event
				// consumes it and locks panning until release.
				for (int i = overLay.size() - 1; i >= 0; i--) {
					if (overLay.get(i).onTouchEvent(event, this, mMapOffsetX + mTouchMapOffsetX + mLastOffsetX, mMapOffsetY + mTouchMapOffsetY + mLastOffsetY)) {
						isCallFather = true;
						lock = true;
						return true;
					}
				}

				for (int i = trafficLay.size() - 1; i >= 0; i--) {
					if (trafficLay.get(i).onTouchEvent(event, this, mMapOffsetX + mTouchMapOffsetX + mLastOffsetX, mMapOffsetY + mTouchMapOffsetY + mLastOffsetY)) {
						isCallFather = true;
						lock = true;
						return true;
					}
				}

				if(hasMyLocationLayer()){
					if(parentView.getController().getMyLocationLayer().onTouchEvent(event, this, mMapOffsetX + mTouchMapOffsetX + mLastOffsetX, mMapOffsetY + mTouchMapOffsetY + mLastOffsetY)){
						isCallFather = true;
						lock = true;
						return true;
					}
				}
				if (!isTimeOn) {
					isTimeOn = true;
				}
				isCallFather = true;
								
				break;

			// touch up event
			case MotionEvent.ACTION_UP:

				// record the last offset
				mLastOffsetX += mTouchMapOffsetX;
				mLastOffsetY += mTouchMapOffsetY;

				if (isTimeOn) {
					isTimeOn = false;
				}
				
				// check for unintended event(short period pressing)
				if (Math.abs(mLastOffsetX) > 5 || Math.abs(mLastOffsetY) > 5) {

					Point p = parentView.getScreenCenterPoint();

					// The point now under the center is the center minus the offset: with center
					// (240,400) and a 60-pixel drag right, (180,400) is converted and panned to.
					GPSPoint gps = parentView.getGPSfromPoint(p.x - mLastOffsetX, p.y - mLastOffsetY);

					parentView.panMap(gps.getLatitude(), gps.getLongitude());

				} else {
					// unintended pressing
					// remove the information box

					clearIsTouch();
					// Child 1 is replaced with an empty View, which removes the information box
					// shown there.
					parentView.removeViewAt(1);
					parentView.addView(new View(getContext()), 1);
				}

				// clear current moving offset
				mTouchMapOffsetX = 0;
				mTouchMapOffsetY = 0;
				lock = false;

				for (int i = overLay.size() - 1; i >= 0; i--) {
					if (overLay.get(i).onPressEvent(event, this, mMapOffsetX + mTouchMapOffsetX + mLastOffsetX, mMapOffsetY + mTouchMapOffsetY + mLastOffsetY)) {
						isCallFather = true;
						return true;
					}
				}
				
				for (int i = trafficLay.size() - 1; i >= 0; i--) {
					if (trafficLay.get(i).onPressEvent(event, this, mMapOffsetX + mTouchMapOffsetX + mLastOffsetX, mMapOffsetY + mTouchMapOffsetY + mLastOffsetY)) {
						isCallFather = true;
						return true;
					}
				}
				if(hasMyLocationLayer()){
					// When no earlier mark claims the press, the my-location layer's answer
					// becomes the return value.
					isCallFather =parentView.getController().getMyLocationLayer().onPressEvent(event, this, mMapOffsetX + mTouchMapOffsetX + mLastOffsetX, mMapOffsetY + mTouchMapOffsetY + mLastOffsetY);
				}

				break;

			// move event
			case MotionEvent.ACTION_MOVE:
				if (isTimeOn) {
					// avoid the moving distance caused by unintended hand
					// tremble
					if (Math.abs((int) event.getX() - mTouchDownX) > 5 || Math.abs((int) event.getY() - mTouchDownY) > 5) {
						isTimeOn = false;
						if (parentView.getController().mapTouchListener != null)
							parentView.getController().mapTouchListener.onMapPanEvent();
					} else {
						isCallFather = true;
						break;
					}
				}

				// record the moving offset after previous movement
				mTouchMapOffsetX = (int) (event.getX()) - mTouchDownX;
				mTouchMapOffsetY = (int) (event.getY()) - mTouchDownY;

				invalidate();

				// An information box at child 1 follows the map, its bottom center kept at the
				// parent's raw point plus both drag offsets.
				if (parentView.isChildViewFill(1)) {

					int touch0X = parentView.getRawX() + mTouchMapOffsetX + mLastOffsetX;
					int touch0Y = parentView.getRawY() + mTouchMapOffsetY + mLastOffsetY;

					View v = parentView.getChildAt(1);

					v.layout(touch0X - v.getMeasuredWidth() / 2, touch0Y - v.getMeasuredHeight(), touch0X + v.getMeasuredWidth() / 2, touch0Y);
				}

				isCallFather = true;
				break;
			}
		}
		return isCallFather;
	}

	/**
	 * Clears the touched flag on every placemark, traffic mark and the my-location mark.
	 */
	void clearIsTouch() {
		for (PlacemarkLayer p : overLay) {
			p.poiMark.isTouch = false;
		}

		for (PlacemarkLayer p : trafficLay) {
			p.poiMark.isTouch = false;
		}
		
		if(hasMyLocationLayer()){
			parentView.getController().getMyLocationLayer().poiMark.isTouch = false;
		}
		
	}

	void setTrafficView(boolean isTrafficView) {
		this.isTrafficView = isTrafficView;
	}

	boolean isTrafficView() {
		return isTrafficView;
	}

	int getMapOffsetX() {
		return mMapOffsetX;
	}

	void setMapOffsetX(int mapOffsetX) {
		this.mMapOffsetX = mapOffsetX;
	}

	int getMapOffsetY() {
		return mMapOffsetY;
	}

	void setMapOffsetY(int mapOffsetY) {
		this.mMapOffsetY = mapOffsetY;
	}

	Bitmap getMaps() {
		return maps;
	}

	/**
	 * onDraw reads only the flag; the stored position is available through getGPSPosition.
	 */
	void setCompass(boolean isCompassNeed, GPSPosition gpsDate) {
		this.gpsPosition = gpsDate;
		this.isCompassNeed = isCompassNeed;
	}

	GPSPosition getGPSPosition(){
		return this.gpsPosition;
	}
}
