/*
 * Checks the order each cache sorter gives CachedData entries, where the first entries are the
 * ones evicted. Each entry is built with a last use some milliseconds before one fixed NOW and a
 * use count, and the sorted keys are joined into one string.
 */
package com.jalnetec.cache.internal;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

/** Caches evict the entries their sorter puts first. */
public class CacheSortersTest {

    private static final long NOW = System.currentTimeMillis();

    private static CachedData entry(String key, long age, int uses) {
        CachedData data = new CachedData(key, null);
        data.lastUsed = NOW - age;
        data.usageCount = uses;
        return data;
    }

    private static String order(Sorter sorter, CachedData... entries) {
        Vector v = new Vector();
        for (CachedData e : entries) v.addElement(e);
        sorter.sort(v);
        String keys = "";
        for (int i = 0; i < v.size(); i++) keys += ((CachedData) v.elementAt(i)).key;
        return keys;
    }

    @Test
    public void lruEvictsOldestAndLouFewestUsed() {
        CachedData a = entry("a", 1000, 9), b = entry("b", 3000, 1), c = entry("c", 2000, 5), d = entry("d", 0, 3);
        // Ages 3000, 2000, 1000 and 0 put LRU at b, c, a, d; uses 1, 3, 5 and 9 put LOU at b, d,
        // c, a.
        assertEquals("bcad", order(new LRUSorter(), a, b, c, d));
        assertEquals("bdca", order(new LOUSorter(), a, b, c, d));
    }

    @Test
    public void lruAndLouWeighsUsesOnlyWithinTenMinutes() {
        long minute = 60 * 1000;
        CachedData old = entry("o", 25 * minute, 50), a = entry("a", 1 * minute, 7),
                b = entry("b", 2 * minute, 2), c = entry("c", 3 * minute, 2), d = entry("d", 12 * minute, 90);
        // o and d are past ten minutes and lead, oldest first, whatever their uses. b and c tie at
        // 2 uses, and the older c goes first; a, with 7, comes last.
        assertEquals("odcba", order(new LruAndLouSorter(), a, b, old, c, d));
    }
}
