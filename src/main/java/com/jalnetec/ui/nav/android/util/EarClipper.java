package com.jalnetec.ui.nav.android.util;

/**
 * Splits a simple polygon, convex or concave, into triangles by ear clipping: a corner whose
 * triangle with its two neighbours lies inside the polygon and holds no other corner is cut
 * off, until three corners are left.
 */
public class EarClipper {

    /**
     * @param points the polygon's corners as x0, y0, x1, y1, ... in either winding; a last point
     *            that repeats the first is dropped.
     * @return the triangles, or null when the polygon has fewer than three corners or no ear can
     *         be found (a self-crossing outline).
     */
    public static Triangle[] triangulatePolygon(float[] points) {
        int n = points.length / 2;
        if (n > 3 && points[0] == points[2 * n - 2] && points[1] == points[2 * n - 1]) {
            n--;
        }
        if (n < 3) {
            return null;
        }
        int[] v = new int[n];
        double area = 0;
        for (int i = 0; i < n; i++) {
            v[i] = i;
            int j = (i + 1) % n;
            area += points[2 * i] * points[2 * j + 1] - points[2 * j] * points[2 * i + 1];
        }
        // +1 for counter-clockwise corners, -1 for clockwise ones
        int winding = area >= 0 ? 1 : -1;

        Triangle[] result = new Triangle[n - 2];
        int count = 0;
        int left = n;
        int misses = 0;
        int i = 0;
        while (left > 3) {
            int prev = v[(i + left - 1) % left];
            int cur = v[i % left];
            int next = v[(i + 1) % left];
            double cross = cross(points, prev, cur, next);
            boolean ear = cross == 0 || (cross * winding > 0 && isEmpty(points, v, left, prev, cur, next));
            if (ear) {
                // a corner on a straight line is dropped without a triangle
                if (cross != 0) {
                    result[count++] = triangle(points, prev, cur, next);
                }
                System.arraycopy(v, i % left + 1, v, i % left, left - i % left - 1);
                left--;
                misses = 0;
                i = i % left;
            } else {
                if (++misses > left) {
                    return null;
                }
                i = (i + 1) % left;
            }
        }
        if (cross(points, v[0], v[1], v[2]) != 0) {
            result[count++] = triangle(points, v[0], v[1], v[2]);
        }
        if (count < result.length) {
            Triangle[] shorter = new Triangle[count];
            System.arraycopy(result, 0, shorter, 0, count);
            result = shorter;
        }
        return result;
    }

    /**
     * @return x, y of each triangle's three corners in turn, for GL_TRIANGLES.
     */
    public static float[] tranglesToFloatArray(Triangle[] triangles) {
        float[] result = new float[triangles.length * 6];
        int k = 0;
        for (int t = 0; t < triangles.length; t++) {
            for (int c = 0; c < 3; c++) {
                result[k++] = triangles[t].x[c];
                result[k++] = triangles[t].y[c];
            }
        }
        return result;
    }

    private static double cross(float[] p, int a, int b, int c) {
        return ((double) p[2 * b] - p[2 * a]) * ((double) p[2 * c + 1] - p[2 * b + 1])
                - ((double) p[2 * b + 1] - p[2 * a + 1]) * ((double) p[2 * c] - p[2 * b]);
    }

    // true when no other remaining corner lies inside or on the triangle a, b, c
    private static boolean isEmpty(float[] p, int[] v, int left, int a, int b, int c) {
        for (int k = 0; k < left; k++) {
            int q = v[k];
            if (q == a || q == b || q == c || same(p, q, a) || same(p, q, b) || same(p, q, c)) {
                continue;
            }
            double s1 = cross(p, a, b, q);
            double s2 = cross(p, b, c, q);
            double s3 = cross(p, c, a, q);
            if ((s1 >= 0 && s2 >= 0 && s3 >= 0) || (s1 <= 0 && s2 <= 0 && s3 <= 0)) {
                return false;
            }
        }
        return true;
    }

    private static boolean same(float[] p, int a, int b) {
        return p[2 * a] == p[2 * b] && p[2 * a + 1] == p[2 * b + 1];
    }

    private static Triangle triangle(float[] p, int a, int b, int c) {
        return new Triangle(p[2 * a], p[2 * a + 1], p[2 * b], p[2 * b + 1], p[2 * c], p[2 * c + 1]);
    }
}
