package com.jalnetec.util;

/**
 * Indexed read and write access to the elements shellsort permutes.
 */
public interface Sequence {
	int len();
	Object get(int i);
	void set(int i, Object o);
}
