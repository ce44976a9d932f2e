/*
 * Orders entries by last-use time for HeapSort; compare returns -1 when the first was used earlier
 * and 1 otherwise, ties included.
 */
package com.jalnetec.cache.internal;

import com.jalnetec.util.Comparator;
import com.jalnetec.util.HeapSort;

import java.util.Vector;

/**
 * 
 *  LRU (Least Recently Used) Sorter 
 */
class LRUSorter implements Sorter, Comparator {

	public void sort(Vector input) {
		HeapSort.sort(input, this);
	}

	public int compare(Object o1, Object o2) {
		CachedData entry1 = (CachedData) o1;
		CachedData entry2 = (CachedData) o2; 
		if (entry1.lastUsed < entry2.lastUsed) {
			return -1;
		} else {
			return 1;
		}
	}
}
