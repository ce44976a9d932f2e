/*
 * Holds one area styling rule: a priority range, include and exclude masks over the area type
 * bits, and the two colors outline_color and color.
 */
package com.jalnetec.nb.internal.data;

public class AreaFormat {
	
	public static final int PRIORITY_MIN = 1;
	public static final int PRIORITY_MAX = 7;
	
	/**
	 * Each type is one bit, so masks combine with OR; BUILDING | WATER is 1 | 4 = 5. AREA_TYPE_ALL
	 * sets every bit and equals -1 as an int.
	 */
	public static final int AREA_TYPE_NONE        = 0;
	public static final int AREA_TYPE_BUILDING    = 1;
	public static final int AREA_TYPE_INTERIOR    = 1<<1;
	public static final int AREA_TYPE_WATER       = 1<<2;
	public static final int AREA_TYPE_CAMPUS      = 1<<3;
	public static final int AREA_TYPE_PARKS       = 1<<4;
	public static final int AREA_TYPE_GEOPOLITICAL= 1<<5;
	public static final int AREA_TYPE_ALL  = 0xffffffff;
	
    
	public int priority_min;
	public int priority_max;

	public int types_include;
	public int types_exclude;

	public int outline_color;
	public int color;

	/**
	 * Values are stored as given; the constructor does not check them against PRIORITY_MIN and
	 * PRIORITY_MAX.
	 */
	public AreaFormat(int pn, int px, int ti, int tx, int oc, int c) {
		priority_min = pn;
		priority_max = px;
		types_include = ti;
		types_exclude = tx;
		outline_color = oc;
		color = c;
	}

}
