package com.jalnetec.ui.nav.android;

public class DrawingColor
{
    // OpenGL like red, green, blue, alpha color components, each of range 0..0x10000
    public int   r;
    public int   g;
    public int   b;
    public int   a;
    
    /**
     * Scales each 0..255 component to 0..0x10000 with integer math; e.g. 255 gives 0x10000 and 128
     * gives 32896.
     */
    public DrawingColor(int _r, int _g, int _b, int _a) {
    	r = _r * 0x10000 / 255;
    	g = _g * 0x10000 / 255;
    	b = _b * 0x10000 / 255;
    	a = _a * 0x10000 / 255;
    }
    
    // fully opaque color; alpha is given in the 0..255 input range
    public DrawingColor(int _r, int _g, int _b) {
    	this(_r, _g, _b, 255);
    }
}
