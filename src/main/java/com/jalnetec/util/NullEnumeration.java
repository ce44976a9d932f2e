/*
 * An Enumeration that is always empty: hasMoreElements answers false and nextElement always throws
 * NoSuchElementException.
 */
package com.jalnetec.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An Enumeration with no elements.
 */
public class NullEnumeration implements Enumeration {
	public boolean hasMoreElements() {
		return false;
	}

	public Object nextElement() {
		throw new NoSuchElementException();
	}
}
