/*
 * Orders entries by usage count for HeapSort; compare returns -1 when the first was used fewer
 * times and 1 otherwise, so it never returns 0.
 */
package com.jalnetec.cache.internal;

import com.jalnetec.util.Comparator;
import com.jalnetec.util.HeapSort;

import java.util.Vector;

/**
 *  LOU - Least Often Used Sorter 
 */
class LOUSorter implements Sorter, Comparator {

	public void sort(Vector input) {
		HeapSort.sort(input, this);
	}

	public int compare(Object o1, Object o2) {
		CachedData entry1 = (CachedData) o1;
		CachedData entry2 = (CachedData) o2; 
		if (entry1.usageCount < entry2.usageCount) {
			return -1;
		} else {
			return 1;
		}
	}
}
