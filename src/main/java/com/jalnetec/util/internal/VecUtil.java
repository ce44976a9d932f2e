package com.jalnetec.util.internal;

import com.jalnetec.util.StringComparator;
import com.jalnetec.util.shellsort;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Vector helpers for the TPS classes.
 */
public class VecUtil {
    /**
     * Collects the remaining elements of e into a new Vector, in order.
     */
    public static Vector cons(Enumeration e) {
        Vector v = new Vector();
        while (e.hasMoreElements()) {
            v.addElement(e.nextElement());
        }
        return v;
    }

    public static int countEnumerationElements(Enumeration e) {
        int n = 0;
        for (; e.hasMoreElements(); e.nextElement()) {
            n++;
        }
        return n;
    }

    /**
     * Sorts a Vector of Strings in place, in String.compareTo order.
     */
    public static void sortStrings(Vector v) {
        shellsort.sort(new VectorSequence(v), new StringComparator());
    }
}
