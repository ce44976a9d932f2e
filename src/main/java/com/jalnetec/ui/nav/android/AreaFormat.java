package com.jalnetec.ui.nav.android;

/**
 * The SDK's area format with its colours held as DrawingColor for the GL renderer.
 */
public class AreaFormat extends com.jalnetec.nb.internal.data.AreaFormat {

	public DrawingColor outline_color;
	public DrawingColor color;

	public AreaFormat(int pn, int px, int ti, int tx, DrawingColor oc, DrawingColor c) {
		super(pn, px, ti, tx, 0, 0);
		outline_color = oc;
		color = c;
	}
}
