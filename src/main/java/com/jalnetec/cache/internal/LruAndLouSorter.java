/*
 * Orders store entries by putting their ages into ten-minute buckets: entries in the same bucket
 * compare by usage count, then by last use, and entries in different buckets compare by last use.
 */
package com.jalnetec.cache.internal;

import com.jalnetec.util.Comparator;
import com.jalnetec.util.HeapSort;

import java.util.Vector;

class LruAndLouSorter implements Sorter, Comparator {

	private final long timeTolerance = 30*20*1000;
	private long currentTime;
	
	public void sort(Vector input) {
		// compare reads this snapshot, so every comparison within one sort measures ages from the
		// same instant.
		currentTime = System.currentTimeMillis();
		HeapSort.sort(input, this);
	}

	public int compare(Object o1, Object o2) {
		CachedData entry1 = (CachedData) o1;
		CachedData entry2 = (CachedData) o2; 
		if (((currentTime - entry1.lastUsed)/timeTolerance == 
			(currentTime - entry2.lastUsed)/timeTolerance)) {
			if (entry1.usageCount < entry2.usageCount) {
				return -1;
			} else if (entry1.usageCount > entry2.usageCount) {
				return 1;
			} else if (entry1.lastUsed < entry2.lastUsed ) { 
				return -1; 
			} else {
				return 1; 
			}
 		} else {
 				if(entry1.lastUsed < entry2.lastUsed) {
 					return -1; 
 				}else {
 					return 1; 
 				}
 		}
	}
}
