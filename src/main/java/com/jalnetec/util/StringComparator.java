package com.jalnetec.util;

/**
 * A string comparator for the sorting.
 */
public class StringComparator implements Comparator {
	/**
	 * Non-String arguments throw ClassCastException. Ordering is case-sensitive String.compareTo.
	 */
	public int compare(Object a,Object b) {
		return strcmp( (String) a, (String) b);
	}

	private int strcmp(String a, String b) {
		return a.compareTo(b);
	}
}
