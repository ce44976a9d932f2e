/*
 * Builds one road record from a TPS element and turns its point lists into triangle-strip
 * outlines. The constructor maps the element name to a ROAD_ constant, reads the label, priority
 * and lanes, and collects the children named polyline-pack or poly-line into polylinePacks.
 * compare orders roads by ascending priority, so a bare instance can serve as the sort comparator
 * for a list of roads. The private strip builder reads polylinePacks and fills tristrips with int
 * arrays. clear drops polylinePacks, so the strip builder must run before it.
 */
package com.jalnetec.nb.data;

import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;
import com.jalnetec.util.Comparator;

import java.util.Enumeration;
import java.util.Vector;

 /**
  * This class implements the format of road data.
  */
public class DataRoad implements Comparator {


   /** The none. */
   public static final int         ROAD_NONE            =  0;

   /** The limited access. */
   public static final int         ROAD_LIMITED_ACCESS  =  1;

   /** The arterial. */
   public static final int         ROAD_ARTERIAL        =  2;

   /** The local. */
   public static final int         ROAD_LOCAL           =  3;

   /** The terminal. */
   public static final int         ROAD_TERMINAL        =  4;

   /** The rotary. */
   public static final int         ROAD_ROTARY          =  5;

   /** The ramp. */
   public static final int         ROAD_RAMP            =  6;

   /** The bridge. */
   public static final int         ROAD_BRIDGE          =  7;

   /** The tunnel. */
   public static final int         ROAD_TUNNEL          =  8;

   /** The skyway. */
   public static final int         ROAD_SKYWAY          =  9;

   /** The ferry. */
   public static final int         ROAD_FERRY           = 10;

   /** The unpaved. */
   public static final int         ROAD_UNPAVED         = 11;


   /** The default outline width. */
   private static final int                DEFAULT_OUTLINE_WIDTH = 4;

   /** The type. */
   // from TPS on read
   public int                   type;

   /** The label. */
   public String                label;

   /** The priority. */
   public int                   priority;

   /** The lanes. */
   public int                   lanes;

   /** The polyline packs. */
   public Vector                polylinePacks;


   /** The tristrips. */
   // for internal use
   public Vector                tristrips;


   /**
    * Instantiates a new data road.
    * 
    * @param re
    *           the re
    */
   public DataRoad(TPSElement re) {
      // The element name is matched exactly and case-sensitively, while child names below ignore
      // case; any unmatched name yields ROAD_NONE.
      String name = re.getName();
      if (name.equals("road-limited-access")) {
         type = DataRoad.ROAD_LIMITED_ACCESS;
      } else if (name.equals("road-arterial")) {
         type = DataRoad.ROAD_ARTERIAL;
      } else if (name.equals("road-local")) {
         type = DataRoad.ROAD_LOCAL;
      } else if (name.equals("road-terminal")) {
         type = DataRoad.ROAD_TERMINAL;
      } else if (name.equals("road-rotary")) {
         type = DataRoad.ROAD_ROTARY;
      } else if (name.equals("road-ramp")) {
         type = DataRoad.ROAD_RAMP;
      } else if (name.equals("road-bridge")) {
         type = DataRoad.ROAD_BRIDGE;
      } else if (name.equals("road-tunnel")) {
         type = DataRoad.ROAD_TUNNEL;
      } else if (name.equals("road-skyway")) {
         type = DataRoad.ROAD_SKYWAY;
      } else if (name.equals("road-ferry")) {
         type = DataRoad.ROAD_FERRY;
      } else if (name.equals("road-unpaved")) {
         type = DataRoad.ROAD_UNPAVED;
      } else {
         type = DataRoad.ROAD_NONE;
      }

      label = tpsstr.get(re, "label");

      TPSElement ce;

      Enumeration e = re.enumChildren();
      // A new Vector is made on every construction, so a road with no matching children gets an
      // empty list, not null; children with other names are skipped.
      polylinePacks = new Vector();
      while (e.hasMoreElements()) {
         ce = (TPSElement) e.nextElement();
         if (ce.getName().equalsIgnoreCase("polyline-pack")) {
            polylinePacks.addElement(new DataPolyLinePack(ce
                  .getAttr("value")));
         } else if (ce.getName().equalsIgnoreCase("poly-line")) {
            polylinePacks.addElement(new DataPolyLine(ce
                  .getAttr("value")));
         }
      }

      // The unsigned value is read as a long and narrowed by the cast, so only its low 32 bits are
      // kept; lanes below is handled the same way.
      priority = (int) tpsuint.get(re, "priority");

      lanes = (int) tpsuint.get(re, "lanes");
   }

   /**
    * Instantiates a new data road.
    */
   public DataRoad() {
   }

   /**
    * Compares two roads by priority.
    * 
    * @param ori
    *           the ori
    * @param obj
    *           the obj
    * @return the int
    */
   public int compare(Object ori, Object obj) {

      // A non-DataRoad argument throws ClassCastException here. The result is -1, 0 or 1, e.g.
      // priorities 2 and 5 give -1, so an ascending sort with this comparator puts lower priority
      // values first.
      DataRoad rd1 = (DataRoad)ori;
      DataRoad rd2 = (DataRoad)obj;

      return rd1.priority < rd2.priority ? -1
                                              : (
                                                   rd1.priority == rd2.priority ?
                                                         0 : 1
                                                );
   }

   /**
    * Clear.
    */
    public void clear () {
      // The list is emptied before the reference is dropped, so any other holder of the same
      // Vector also sees it empty; a second call throws NullPointerException because the field is
      // then null.
      polylinePacks.removeAllElements();
      polylinePacks = null;
    }

   /**
    * Road_convert_to_tristrips.
    */
   private final void road_convert_to_tristrips (int outLineWidth) {

      // Each call replaces the list, so strips from an earlier call are discarded.
      tristrips = new Vector ();

      // The width is multiplied by 256, e.g. the default 4 becomes 1024.
      int bgw = outLineWidth << 8;

      int len = polylinePacks.size();
      for (int i = 0; i < len; i++)  {
         // convert bg border
         DataPolyLinePack ppack = (DataPolyLinePack)polylinePacks.elementAt(i);
         // Room for 4 * numSegments + 8 ints, e.g. 3 segments give 20; two ints per point, two
         // points per joint, plus the start and end caps.
         int[] ts_bg = new int[((ppack.numSegments << 1) + 4) << 1];

         // A strip is kept only when the pack has at least two distinct points; otherwise the
         // array is dropped.
         if (polyline_to_merc_multi_tristrip (ppack, ts_bg, bgw) == true) {
            tristrips.addElement(ts_bg);
         }

			// A second, narrower strip is built from the same pack with 280 less width and added
			// after the wider one, so per pack the list holds the wide strip followed by the
			// narrow one.
			int[] ts_fg = new int[((ppack.numSegments << 1) + 4) << 1];
			if (polyline_to_merc_multi_tristrip(ppack, ts_fg,
					bgw - 280)) {
				tristrips.addElement(ts_fg);
         }

      }
   }

   /**
    * Polyline_to_merc_multi_tristrip.
    * 
    * @param ppack the ppack
    * @param ptristripbg the ptristripbg
    * @param bgwidth the bgwidth
    * @return true, if successful
    */
   private final boolean polyline_to_merc_multi_tristrip (DataPolyLinePack ppack,
                                                      int[] ptristripbg,
                                                      int bgwidth
                                                     ) {

      // p1 and p2 are the current segment's ends and are moved forward as the walk goes on; the
      // pack must hold at least two points or the reads below fail with an index error.
      IntPoint p1, p2;

      p1 = new IntPoint(ppack.px[0], ppack.py[0]);
      p2 = new IntPoint(ppack.px[1], ppack.py[1]);

      int     bg_normal_len;

      // Half the width, since each side of the centre line is pushed out by this much; 1024 gives
      // 512.
      bg_normal_len = bgwidth >> 1;

      int     bg_nx, bg_ny;
      int     pbg_nx, pbg_ny;
      boolean ok;
      // (p1.y - p2.y, p2.x - p1.x) is the segment direction turned by 90 degrees, with the same
      // length; p1 = (0,0), p2 = (10,0) gives (0,10).
      bg_nx = p1.y - p2.y;
      bg_ny = p2.x - p1.x;

      // skip leading points that coincide with the first one
      int i = 2;
      // When the loop stops, i is one past the first point that differs from p1, so the main loop
      // resumes after it; slots for skipped points keep their initial contents.
      while (bg_nx == 0 && bg_ny == 0 && i < ppack.px.length) {
         p2.x = ppack.px[i];
         p2.y = ppack.py[i];
         i++;
         bg_nx = p1.y - p2.y;
         bg_ny = p2.x - p1.x;
      }

      // Every point equals the first one, so there is no direction; the array is left untouched
      // and false is returned.
      if (bg_nx == 0 && bg_ny == 0) {
         ok = false;
      } else {
         ok = true;
         // first polyline segment
         int l0 = (int)Math.sqrt(
                     ((double)bg_nx * bg_nx) + ((double)bg_ny * bg_ny)
                  );
         // Scales the normal to the half width by integer division, e.g. (0,10) with l0 = 10 and
         // half width 512 gives (0,512).
         bg_nx = (bg_nx * bg_normal_len) / l0;
         bg_ny = (bg_ny * bg_normal_len) / l0;
         // Ints 0 to 3 are the start cap: two points set back from p1 by the half width against
         // the segment direction and spread sideways by half the normal. For p1 = (0,0) and normal
         // (0,512) they are (-512,-256) and (-512,256); ints 4 to 7 are p1 pushed out on both
         // sides, (0,-512) and (0,512).
         ptristripbg[0] =  p1.x - bg_ny - (bg_nx >> 1);
         ptristripbg[1] =  p1.y + bg_nx - (bg_ny >> 1);
         ptristripbg[2] =  p1.x - bg_ny + (bg_nx >> 1);
         ptristripbg[3] =  p1.y + bg_nx + (bg_ny >> 1);
         ptristripbg[4] =  p1.x - bg_nx;
         ptristripbg[5] =  p1.y - bg_ny;
         ptristripbg[6] =  p1.x + bg_nx;
         ptristripbg[7] =  p1.y + bg_ny;

         // Kept so the next segment's normal can be blended with this one.
         pbg_nx = bg_nx;
         pbg_ny = bg_ny;

         // Slot i (ints 4i to 4i+3) holds the pair for the joint p1 reached at point i, so slot
         // indices follow point indices from 2 on.
         while (i < ppack.px.length) {

            // duplicate point: mark the entry as skipped
            if (ppack.px[i] == ppack.px[i - 1] &&
                ppack.py[i] == ppack.py[i - 1]) {
               // Only the x entries are set to Integer.MIN_VALUE and the y entries stay as they
               // were; p1, p2 and the kept normal are not moved, so the next distinct point is
               // measured from the last distinct one.
               ptristripbg[(i << 2)] = Integer.MIN_VALUE;
               ptristripbg[(i << 2) + 2] = Integer.MIN_VALUE;
            } else {
               p1.x = p2.x;
               p1.y = p2.y;
               p2.x = ppack.px[i];
               p2.y = ppack.py[i];

               bg_nx = p1.y - p2.y;
               bg_ny = p2.x - p1.x;

               l0 = (int)Math.sqrt(
                        ((double)bg_nx * bg_nx) + ((double)bg_ny * bg_ny)
                    );
               if (l0 == 0) {
                  ptristripbg[(i << 2)] = Integer.MIN_VALUE;
                  ptristripbg[(i << 2) + 2] = Integer.MIN_VALUE;
               } else {
                  bg_nx = (bg_nx * bg_normal_len) / l0;
                  bg_ny = (bg_ny * bg_normal_len) / l0;

                  // average with the previous normal
                  bg_nx = (bg_nx + pbg_nx) >> 1;
                  bg_ny = (bg_ny + pbg_ny) >> 1;

                  // The blended normal is kept, so each joint mixes in all earlier segments with
                  // halving weight rather than just the previous one.
                  pbg_nx = bg_nx;
                  pbg_ny = bg_ny;

                  // At a right-angle bend, (0,512) blended with (-512,0) gives (-256,256), so the
                  // corner pair sits about 362 units out instead of 512.
                  ptristripbg[(i << 2)] = p1.x - bg_nx;
                  ptristripbg[(i << 2) + 1] = p1.y - bg_ny;
                  ptristripbg[(i << 2) + 2] = p1.x + bg_nx;
                  ptristripbg[(i << 2) + 3] = p1.y + bg_ny;
               }
            }
            i++;
         }

         // After the loop i equals the point count, so the last point's pair and the end cap fill
         // the final 8 ints.
         ptristripbg[(i << 2)] = p2.x - bg_nx;
         ptristripbg[(i << 2) + 1] = p2.y - bg_ny;
         ptristripbg[(i << 2) + 2] = p2.x + bg_nx;
         ptristripbg[(i << 2) + 3] = p2.y + bg_ny;

         // The end cap mirrors the start cap ahead of p2: for normal (0,512) it lies 512 past p2
         // along the segment, 256 either side.
         ptristripbg[(i << 2) + 4] =  p2.x + bg_ny - (bg_nx >> 1);
         ptristripbg[(i << 2) + 5] =  p2.y - bg_nx - (bg_ny >> 1);
         ptristripbg[(i << 2) + 6] =  p2.x + bg_ny + (bg_nx >> 1);
         ptristripbg[(i << 2) + 7] =  p2.y - bg_nx + (bg_ny >> 1);

      }

      // True means the array was filled; false means it was not touched.
      return ok;
   }
}
