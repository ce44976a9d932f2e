/*
 * Holds the map view state derived from the user's position and zoom level. setUserPosition
 * projects the position to mercator, finds its tile, builds a 7x7 tile window and its bounding box
 * in mercator and lat/lon, and derives the world-coordinate scales and camera distances.
 * mercatorXToWc and mercatorYToWc read the origin and scale that setUserPosition stores. Before
 * the first call, mercatorToWC is 0, so both return 0. Heading and the label list are held here
 * for other code to read and set.
 */
package com.jalnetec.ui.nav.android;

import com.jalnetec.util.Spatial;

import java.util.Vector;

public class VectorMapStatus
{
   int nman;
   public int tz = 16;

   int m_userpos_tx, m_userpos_ty;     // user position tile coordinate
   int min_tx, min_ty, max_tx, max_ty; // min and max tile coordinate

   double metersToWC;
   double mercatorToWC;
   double m_mappos_x, m_mappos_y;   // user position, which is also mercator origin
   double min_x, min_y, max_x, max_y; // tile bounding box in mercator coordinate
   double[] min_lat = new double[1], max_lat = new double[1]; // bounding box in lat lon
   double[] min_lon = new double[1], max_lon = new double[1];

   Vector<RoadLabel> labels = new Vector<RoadLabel>();
   boolean draw_labels = true;
   float eyeHeight; // viewing height in world coordinate
   float eyeOffset; // look-at point is adjusted vertical offset in world coordinate
   float eyeDistance; // look-at point horizontal distance from eye
   float eyeHeightLandscape;
   float eyeOffsetLandscape;
   float eyeDistanceLandscape;
   float eyeOffsetStatic;
   float eyeDistanceStatic;
   float eyeOffsetStaticLandscape;
   float eyeDistanceStaticLandScape;
   float half2DWidth;
   double tileScaleFactor;
   double cosLat;
   double cosLatRadius;
   float heading;
   public void setUserPosition(double lat, double lon, int zoom_level)
   {
      double[] mpos_x = new double[1], mpos_y = new double[1];
      Spatial.mercatorForward(lat,lon,mpos_x,mpos_y);
      m_mappos_x = mpos_x[0];
      m_mappos_y = mpos_y[0];
      tz = zoom_level;
      int[] u = new int[1], v= new int[1];
      Spatial.mercatorToTile(m_mappos_x, m_mappos_y, tz,
            u,v,0);
      m_userpos_tx = u[0];
      m_userpos_ty = v[0];

      // The window spans the user's tile plus three on each side, so it is 7 tiles wide; the
      // divide by 7.0 below depends on this.
      min_tx = m_userpos_tx - 3;
      min_ty = m_userpos_ty - 3;
      max_tx = m_userpos_tx + 3;
      max_ty = m_userpos_ty + 3;
      // Fraction 0 takes the near edge of the min tile and 1 the far edge of the max tile, so the
      // box covers whole tiles.
      min_x = DrawingTile.tileToMercatorX(min_tx, 0.f, zoom_level);
      min_y = DrawingTile.tileToMercatorY(min_ty, 0.f, zoom_level);
      max_x = DrawingTile.tileToMercatorX(max_tx, 1.f, zoom_level);
      max_y = DrawingTile.tileToMercatorY(max_ty, 1.f, zoom_level);
      // Tile numbering may run opposite to mercator axes, so each pair is sorted to keep min below
      // max before the reverse projection.
      if(min_x > max_x)
      {
         double temp = min_x;
         min_x = max_x;
         max_x = temp;
      }
      if(min_y > max_y)
      {
         double temp = min_y;
         min_y = max_y;
         max_y = temp;
      }
      Spatial.mercatorReverse(min_x,min_y, min_lat, min_lon);
      Spatial.mercatorReverse(max_x, max_y, max_lat, max_lon);
      cosLat = Math.cos(Math.toRadians(lat));
      cosLatRadius = cosLat * 6.3661977236758135E06;
      // Ground width of one tile at this latitude: the latitude-scaled circumference divided by
      // 2^zoom, so each zoom step halves it.
      double tileWidthMeters = 2.0 * Math.PI * cosLatRadius / (1 << zoom_level);
      tileScaleFactor = 2.0 / tileWidthMeters * (1 << 16);
      mercatorToWC = 65536.0;
      // World units per meter: the window's mercator width times 65536 gives world units for 7
      // tiles; dividing by 7 and by the tile width in meters gives the scale per meter.
      metersToWC = mercatorToWC * (max_x - min_x) / 7.0 / tileWidthMeters;

      // Camera distances are fixed meter values turned into world units, so the view keeps its
      // ground size at every zoom and latitude.
      eyeHeight = (float)(300.0 * metersToWC);
      eyeOffset = (float)(- 250.0 * metersToWC);
      eyeDistance = (float)(100.0 * metersToWC);
      eyeOffsetStatic = (float)(- 400.0 * metersToWC);
      eyeDistanceStatic = (float) ( 180 * metersToWC);

      // regular landscape view
      eyeHeightLandscape = (float)(150.0 * metersToWC);
      eyeOffsetLandscape = (float)(- 140.0 * metersToWC);
      eyeDistanceLandscape = (float)(60.0* metersToWC);

      // static landscape
      eyeOffsetStaticLandscape = (float)(-300 * metersToWC);
      eyeDistanceStaticLandScape = (float)(260 * metersToWC);

      half2DWidth = (float)(200 * metersToWC);
   }
   /**
    * These constants share the magnitudes used in setUserPosition but are not read by it.
    */
   public static final float DEFAULT_EYE_HEIGHT = 300.0f;
   public static final float DEFAULT_EYE_OFFSET = 250.0f;
   public static final float DEFAULT_EYE_LOOKAT = 100.0f;
   public static final float DEFAULT_EYE_OFFSET_STATIC  = 400.0f;
   public static final float DEFAULT_EYE_LOOKAT_STATIC = -180.0f;

   // landscape
   public static final float DEFAULT_EYE_HEIGHT_LANDSCAPE = 150.0f;
   public static final float DEFAULT_EYE_OFFSET_LANDSCAPE = 140.0f; // negated
   public static final float DEFAULT_EYE_LOOKAT_LANDSCAPE = 60.f;

   public static final float DEFAULT_EYE_OFFSET_STATIC_LANDSCAPE = 300.0f;
   public static final float DEFAULT_EYE_LOOKAT_STATIC_LANDSCAPE = -260.0f;

   public static final float DEFAULT_2D_HALF_WIDTH = 200.f;
   public static final float DEFAULT_FOVY = 45.0f;

   public static final double BOUNDING_BOX_BUFFER = 3.0E-3;

   public void setHeading(float heading) { this.heading = heading; }
   public float getHeading() { return heading; }

   /**
    * Gives world coordinates relative to the user, who sits at the origin; for example, x =
    * m_mappos_x + 0.001 maps to 65.536.
    */
   public float mercatorXToWc(double x) {return (float)((x - m_mappos_x)*mercatorToWC);}
   public float mercatorYToWc(double y) {return (float)((y - m_mappos_y)*mercatorToWC);}
}
