/*
 * Triangulates a concave U-shaped polygon with EarClipper in both windings and with a repeated
 * closing point. It checks that the triangles' areas add up to the polygon's area and that each
 * triangle's centroid lies inside the polygon.
 */
package com.jalnetec.ui.nav.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Map areas are filled with EarClipper's triangles: they must cover the polygon exactly. */
public class EarClipperTest {

    // a concave "U", counter-clockwise, area 5 * 4 - 1 * 3 = 17
    private static final float[] U = {0, 0, 5, 0, 5, 4, 3, 4, 3, 1, 2, 1, 2, 4, 0, 4};

    /**
     * Shoelace formula: j wraps to 0 for the last vertex, and the absolute value gives the same
     * area for either winding.
     */
    private static float area(float[] p) {
        float a = 0;
        for (int i = 0; i < p.length; i += 2) {
            int j = (i + 2) % p.length;
            a += p[i] * p[j + 1] - p[j] * p[i + 1];
        }
        return Math.abs(a) / 2;
    }

    /**
     * Even-odd test: each edge that the rightward horizontal ray from (x, y) crosses flips the
     * result. j starts at the last vertex so that the closing edge counts.
     */
    private static boolean inside(float[] p, float x, float y) {
        boolean in = false;
        for (int i = 0, j = p.length - 2; i < p.length; j = i, i += 2) {
            if ((p[i + 1] > y) != (p[j + 1] > y)
                    && x < (p[j] - p[i]) * (y - p[i + 1]) / (p[j + 1] - p[i + 1]) + p[i]) {
                in = !in;
            }
        }
        return in;
    }

    private static void assertCovers(float[] polygon, float[] input) {
        float[] t = EarClipper.tranglesToFloatArray(EarClipper.triangulatePolygon(input));
        float total = 0;
        // Triangles come as six floats each, that is, three x, y pairs.
        for (int k = 0; k < t.length; k += 6) {
            float[] tri = {t[k], t[k + 1], t[k + 2], t[k + 3], t[k + 4], t[k + 5]};
            total += area(tri);
            assertTrue(inside(polygon, (t[k] + t[k + 2] + t[k + 4]) / 3, (t[k + 1] + t[k + 3] + t[k + 5]) / 3));
        }
        assertEquals(area(polygon), total, 1e-4);
    }

    @Test
    public void concavePolygonInEitherWindingIsCoveredExactly() {
        assertCovers(U, U);
        float[] clockwise = new float[U.length];
        // Copies the vertices back to front, keeping each x, y pair together.
        for (int i = 0; i < U.length; i += 2) {
            clockwise[i] = U[U.length - 2 - i];
            clockwise[i + 1] = U[U.length - 1 - i];
        }
        assertCovers(U, clockwise);
        // a closing point that repeats the first is dropped
        float[] closed = new float[U.length + 2];
        System.arraycopy(U, 0, closed, 0, U.length);
        assertCovers(U, closed);
    }
}
