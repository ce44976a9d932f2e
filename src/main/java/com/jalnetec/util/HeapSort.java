package com.jalnetec.util;

import java.util.Vector;

/** This class implements the Heapsort algorithm.
 */
public class HeapSort
{
   private IRandomAccess entries;
   private Comparator comp;
   private int n;
   /** Sort the specified Vector.
       The values will be permuted in place.  The sort
           criterion is provided via the Comparator object.
       @param v     The data to be sorted
       @param comp  A Comparator to determine equal elements for the sort.
   */
   public static void sort(Vector v, Comparator comp)
   {
      // Sorts ascending. The comparator must return exactly 1 for "greater" and 0 for equal. Any
      // other positive value counts as "less". The sort is not stable.
      HeapSort hs = new HeapSort(new VectorRandomAccess(v), comp);
      hs.sort();
   }
   /** Sort the specified Objects.
       The values will be permuted in place.  The sort
           criterion is provided via the Comparator object.
       @param entries The data to be sorted
       @param comp    A Comparator to determine equal elements for the sort.
   */
   public static void sort(Object[] entries, Comparator comp)
   {
      sort(entries, entries.length, comp);
   }

   /** Sort the specified Objects.
      The values will be permuted in place.  The sort
      criterion is provided via the Comparator object.
      @param entries The data to be sorted
      @param sz      The length of the data
      @param comp    A Comparator to determine equal elements for the sort.
   */
   public static void sort(Object[] entries, int sz, Comparator comp)
   {
      // Only the first sz entries take part. Later slots are untouched.
      HeapSort hs = new HeapSort(new ArrayRandomAccess(entries, sz), comp);
      hs.sort();
   }
   private HeapSort(IRandomAccess entries, Comparator comp)
   {
      this.entries = entries;
      this.comp = comp;
      n = entries.size();
   }
   private void sort( )
   {
      buildHeap( );
      while ( n > 1 )
      {
         // Moves the current maximum to the end, then shrinks the heap by one.
         exchange( 0, --n );
         downHeap( 0 );
      }
   }
   private void buildHeap( )
   {
      // n/2 - 1 is the last index that has a child. Example: n = 7 starts at 2.
      for ( int v = n / 2 - 1; v >= 0; v-- ) downHeap( v );
   }
   private void downHeap( int v )
   {
      int w = 2*v + 1;
      // v is the root and its two sons are 2*v+1 and 2*v+2
      while ( w < n )
      {   // while root has at least one son
         if ( w+1 < n )  // true iff root has two sons
         {
            if ( comp.compare(entries.objectAt(w+1),
                              entries.objectAt(w)) == 1 )
               w = w+1;  // w+1 is the bigger son of root
         }
         // w is now the bigger son of the root
         int l = comp.compare(entries.objectAt(v),entries.objectAt(w));
         // Stops once the parent is at least as large as its bigger child.
         if ( l == 0 || l == 1 ) break;   // v is heap root
         exchange(v, w);         // exchange v and w
         v = w;                  // move down
         w = 2*v + 1;
      }
   }

   private void exchange(int i, int j)
   {
      Object obj = entries.objectAt(i);
      entries.setObjectAt(entries.objectAt(j), i);
      entries.setObjectAt(obj, j);
   }
}
