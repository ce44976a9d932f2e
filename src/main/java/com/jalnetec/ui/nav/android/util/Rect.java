package com.jalnetec.ui.nav.android.util;

/**
 * A screen rectangle by its corner (x, y) and size (w, h).
 */
public class Rect {
    public int x, y, w, h;

    public Rect(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    /**
     * True when the two rectangles share some area; touching edges do not count.
     */
    public boolean intersects(Rect r) {
        return x < r.x + r.w && r.x < x + w && y < r.y + r.h && r.y < y + h;
    }
}
