/*
 * Presents the first size slots of an array through IRandomAccess, so HeapSort can permute arrays
 * in place.
 */
package com.jalnetec.util;

class ArrayRandomAccess implements IRandomAccess
{
   Object[] objects;
   int size;
   ArrayRandomAccess(Object[] objects, int size)
   {
      this.objects = objects;
      this.size = size;
   }
   public int size() { return size; }
   public Object objectAt(int i) { return objects[i]; }
   public void setObjectAt(Object obj, int i) { objects[i] = obj; }
}
