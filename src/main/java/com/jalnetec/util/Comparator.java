package com.jalnetec.util;

/**
 * Ordering used by HeapSort and shellsort: negative when a sorts before b, 0 when equal, positive
 * when after (HeapSort reads only exactly 1 as "greater").
 */
public interface Comparator
{
   int compare(Object a, Object b);
}
