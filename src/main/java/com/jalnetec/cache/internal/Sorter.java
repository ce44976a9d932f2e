package com.jalnetec.cache.internal;

import java.util.Vector;

/**
 * Orders cache entries in place so that the ones to evict first come first.
 */
interface Sorter {
	void sort(Vector input);
}
