package com.jalnetec.nb.data;

import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsuint;
import com.jalnetec.util.HeapSort;

import java.util.Enumeration;
import java.util.Vector;

 /**
  * This class implements format of vector tile data.
  */
public class DataVectorTile {


   /** The tx. */
   // from TPS on read
   public int             tx;

   /** The ty. */
   public int             ty;

   /** The tz. */
   public int             tz;

   /** The time. */
   public long            time;

   /** The roads. */
   public Vector          roads;

   /** The areas. */
   public Vector          areas;


   /** The outlines. */
   // for internal use
   public boolean         outlines;

   /** The drawing data. */
   public Object          drawingData;

   /** The flags. */
   public int             flags;

   /**
    * Instantiates a new data vector tile.
    * 
    * @param re
    *           the re
    */
   public DataVectorTile (TPSElement re) {
      tx = (int)tpsuint.get(re, "tx");
      ty = (int)tpsuint.get(re, "ty");
      tz = (int)tpsuint.get(re, "tz");
      TPSElement ce;
      Enumeration e = re.enumChildren();
      roads = new Vector();
      areas = new Vector();
      while (e.hasMoreElements()) {
         ce = (TPSElement) e.nextElement();
         // Children are dispatched by name prefix, and all others are ignored. A "road-" name that
         // DataRoad does not know still becomes a road of type ROAD_NONE.
         if (ce.getName().startsWith("road-")) {
            roads.addElement(new DataRoad(ce));
         } else if (ce.getName().startsWith("area-")) {
            areas.addElement(new DataArea(ce));
         }
      }
      // Sorts roads by ascending priority. The DataRoad built with no arguments serves only as the
      // comparator.
      HeapSort.sort(roads, new DataRoad());
      flags = 0;
   }

   /**
    * Clear.
    */
   public void clear () {
      DataRoad dr;
      DataArea da;

      // Clears every road and area, then drops both vectors. A second call throws
      // NullPointerException.
      int size = roads.size();
      for (int i = 0; i < size; i++) {
         dr = (DataRoad)roads.elementAt(i);
         dr.clear();
      }
      roads = null;

      size = areas.size();
      for (int i = 0; i < size; i++) {
         da = (DataArea)areas.elementAt(i);
         da.clear();
      }
      areas = null;
   }

}
