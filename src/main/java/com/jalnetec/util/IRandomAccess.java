package com.jalnetec.util;

/**
 * Indexed read and write access to the entries HeapSort permutes.
 */
interface IRandomAccess
{
   int size();
   Object objectAt(int i);
   void setObjectAt(Object obj, int i);
}
