/*
 * Abstract hooks for adding layers, redrawing and recentring, plus zoom-type constants. Apart from
 * NONE, which is zero, each constant is a distinct single bit; GPS, GPS_FOLLOW and SEARCH sit far
 * above the low flags.
 */
package com.jalnetec.ui.map.android;

public abstract class LayerManager {

	public static final int ZOOM_TYPE_NONE = 0;
	public static final int ZOOM_TYPE_PLACE = 1;
	public static final int ZOOM_TYPE_DESTINATION = 2;
	public static final int ZOOM_TYPE_TURN = 4;
	public static final int ZOOM_TYPE_TRIP = 8;
	public static final int ZOOM_TYPE_ID = 16;
	public static final int ZOOM_TYPE_PLACE_SET_ONE = 32;
	public static final int ZOOM_TYPE_PLACE_SET_ALL = 64;
	public static final int ZOOM_TYPE_GPS = 128 * 1024;

	public static final int ZOOM_TYPE_GPS_FOLLOW = 256 * 1024;
	public static final int ZOOM_TYPE_SEARCH = 64 * 1024;

	public abstract void AddLayer();

	public abstract void RequestRedraw();

	public abstract void RequestRecenter();
}
