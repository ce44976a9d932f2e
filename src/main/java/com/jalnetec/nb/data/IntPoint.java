package com.jalnetec.nb.data;

/**
 * A point in integer (tile pixel) coordinates.
 */
public class IntPoint {

	public int x;

	public int y;

	public IntPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
