/*
 * Holds a label's text and bounding box; place centers the box horizontally on a point and sets
 * its y to that point.
 */
package com.jalnetec.ui.nav.android;

import com.jalnetec.ui.nav.android.util.Rect;

public class RoadLabel {
	public static final int LABEL_POINTER_WIDTH = 6;
	public static final int LABEL_POINTER_HEIGHT = 8;
	public static final int INVALID_ID = -1;
	
	public String labelText;
	public Rect bounds;
	public boolean placed;
	public int id;
	
	public RoadLabel(String label) {
		this(label,0,0);
	}
	
	public RoadLabel(String label, int _w, int _h) {
		labelText = label;
		bounds = new Rect(0,0,_w,_h);
		placed = false;
		id = RoadLabel.INVALID_ID;
	}
	
	public void place(int placeX, int placeY) {
		// (w+1)/2 rounds up: a width of 5 placed at x 100 gives 97.
		bounds.x = placeX - (bounds.w + 1)/2;
		bounds.y = placeY;
	}
}
