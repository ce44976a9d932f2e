package com.jalnetec.ui.nav.android.util;

/**
 * One triangle of a triangulated polygon: three corners (x[i], y[i]).
 */
public class Triangle {
    public float[] x = new float[3];
    public float[] y = new float[3];

    public Triangle(float x1, float y1, float x2, float y2, float x3, float y3) {
        x[0] = x1; y[0] = y1;
        x[1] = x2; y[1] = y2;
        x[2] = x3; y[2] = y3;
    }
}
