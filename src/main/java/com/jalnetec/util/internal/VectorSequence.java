/*
 * Exposes a Vector through Sequence's index-based get, set and length, working on the given vector
 * directly so changes show in both.
 */
package com.jalnetec.util.internal;

import com.jalnetec.util.Sequence;

import java.util.Vector;

public class VectorSequence implements Sequence {
    private Vector v;

    public VectorSequence(Vector v) {
        this.v = v;
    }

    public Object get(int i) {
        return v.elementAt(i);
    }

    public void set(int i, Object o) {
        v.setElementAt(o, i);
    }

    public int len() {
        return v.size();
    }
}
