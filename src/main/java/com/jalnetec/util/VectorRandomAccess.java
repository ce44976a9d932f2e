/*
 * Adapts a Vector to IRandomAccess by sending size, indexed reads and indexed writes straight to
 * the wrapped vector.
 */
package com.jalnetec.util;

import java.util.Vector;

class VectorRandomAccess implements IRandomAccess {
	Vector vector;

	VectorRandomAccess(Vector vec) {
		this.vector = vec;
	}

	@Override
	public int size() {
		return vector.size();
	}

	@Override
	public Object objectAt(int index) {
		return vector.elementAt(index);
	}

	@Override
	public void setObjectAt(Object obj, int index) {
		vector.setElementAt(obj, index);
	}
}
