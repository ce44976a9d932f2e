package com.jalnetec.util;

/** This class does vector math.  All its data is in the metric
   system and angles are in degrees.

   <p><b>Note</b>: there's no such class in the Java runtime. */
public class MathVector
{
   public final static double RADIUS_MILES = 3958.899;
   public final static double RADIUS_METERS = 6.378155E06;
   public final static double PI_OVER_2 = Math.PI / 2;

   /**
    * Shared static scratch vectors. distance, isPointOnLine and projectPointToLine must not run at
    * the same time on different threads.
    */
   private static final MathVector dist1 = new MathVector();
   private static final MathVector dist2 = new MathVector();
   private static final MathVector cp1 = new MathVector();
   private static final MathVector cp2 = new MathVector();
   private static final MathVector vp = new MathVector();
   private static final MathVector vla = new MathVector();
   private static final MathVector vlb = new MathVector();
   private static final MathVector xproduct = new MathVector();
   private static final MathVector vn = new MathVector();
   private static final MathVector vpn = new MathVector();
   private static final MathVector projDir = new MathVector();
   private static final MathVector projPoint = new MathVector();

   /** This is made public only to save the cost of function calls.  Nothing
      bad can come of direct access to it. */
   public double       x;  // in meters
   /** This is made public only to save the cost of function calls.  Nothing
      bad can come of direct access to it. */
   public double y;  // in meters
   /** This is made public only to save the cost of function calls.  Nothing
      bad can come of direct access to it. */
   public double z;  // in meters

   /// Construct a zero vector
   public MathVector() { }

   /// Construct an vector with given starting values for the components
   public MathVector(double x, double y, double z)
   {
      this.x = x; this.y = y; this.z = z;
   }

   /** Set the values of this vector
   @param x The length of the x-axis
   @param y The length of the y-axis
   @param z The length of the z-axis
   */
   public void set(double x, double y, double z)
   {
      this.x = x; this.y = y; this.z = z;
   }

   /** Compute the magnitude of the Vector
   @param v The vector for which the magnitude should be computed
   @return  The magnitude of the vector
   */
   public static double magnitude(MathVector v)
   {
      return Math.sqrt(v.x*v.x + v.y*v.y + v.z*v.z);
   }

   /**
    * results must not be the same object as x or y. Its x is written before the later lines read
    * the inputs.
    */
   public static MathVector crossProduct (
      MathVector results, MathVector x, MathVector y)
   {
      // a X b =  (a2b3 - a3b2, a3b1 - a1b3, a1b2 - a2b1)
      results.x = x.y * y.z - x.z * y.y;
      results.y = x.z * y.x - x.x * y.z;
      results.z = x.x * y.y - x.y * y.x;
      return results;
   }

   public static double dotProduct (MathVector x, MathVector y)
   {
      return x.x * y.x + x.y * y.y + x.z * y.z;
   }

   /** Compute the vector given a latitude and longitude
   */
   static public MathVector vectorFromLatLon(double lat, double lon, MathVector results)
   {
      // Earth-centred, on a sphere of RADIUS_METERS: z points to the north pole and x to lon 0 on
      // the equator. Example: lat 0, lon 90 gives (0, R, 0).
      double latr = Math.toRadians(lat);
      double lonr = Math.toRadians(lon);

      double sinLat = Math.sin(latr);
      double cosLat = Math.cos(latr);
      double sinLon = Math.sin(lonr);
      double cosLon = Math.cos(lonr);

      // Local reuse depends on order: cosLat is read at the cosLon line before it is overwritten.
      sinLat *= RADIUS_METERS;
      results.z = sinLat;
      cosLon = cosLon * cosLat * RADIUS_METERS;
      results.x = cosLon;
      cosLat = cosLat * sinLon * RADIUS_METERS;
      results.y = cosLat;

      return results;
   }

   /** Using lat and lon as return values, compute a location from given coordinates */
   static public void vectorToLatLon(MathVector v, double[] lat, double[] lon)
   {
      // compute latitude
      lat[0] = Math.toDegrees(PI_OVER_2 - MathUtil.acos(v.z / RADIUS_METERS));

      // compute longitude
      if (v.x == 0)
      {
         if (v.y > 0)
         {
            lon[0] = 90.0;
         }
         else
         {
            lon[0] = -90.0;
         }
      }
      else
      {
         // atan covers only -90..90, so for x < 0 a half turn is added or removed. Example: x =
         // -1, y = 1 gives -45 + 180 = 135. Results fall in [-180, 180).
         double at = MathUtil.atan(v.y / v.x);

         if (v.x > 0)
         {
            lon[0] = Math.toDegrees(at);
         }
         else
         {
            if (v.y > 0)
            {
               lon[0] = Math.toDegrees(Math.PI + at);
            }
            else
            {
               lon[0] = Math.toDegrees(at - Math.PI);
            }
         }
      }
   }

   /** Scale the given vector to be of the given length
   @param results Stores computation
   @param v The vector to be used for the normalization
   @param lengthOut The input scale used for the normalized vector
   @return The normalized vector
  */
   public static MathVector normalize(MathVector results, MathVector v, double lengthOut)
   {
      // A zero vector divides by zero and gives NaN. results may be v itself, since each component
      // reads only its own input.
      double length = MathVector.magnitude(v) / lengthOut;

      results.x = v.x / length;
      results.y = v.y / length;
      results.z = v.z / length;

      return results;
   }

   /** Do a scalar multiplication on a vector
   @param results A vector which will store the results
   @param v The vector to be multiplies
   @param d The scalar to be multiplied with
   */
   public static MathVector multiply(MathVector results, MathVector v, double d)
   {
      results.x = v.x * d;
      results.y = v.y * d;
      results.z = v.z * d;

      return results;
   }

   /** Perform vector subtraction on two vectors
      @param results Vector which will store the results of the computation
      @param v1 The first vector to be subtracted with
      @param v2 The second vector to be subtracted with
      @return The result vector
   */
   public static MathVector subtract(MathVector results, MathVector v1, MathVector v2)
   {
      results.x = v1.x - v2.x;
      results.y = v1.y - v2.y;
      results.z = v1.z - v2.z;

      return results;
   }
   /** Perform vector addition on two vectors
      @param results Vector which will store the results of the computation
      @param v1 The first vector to be added with
      @param v2 The second vector to be added with
      @return The result vector
   */
   public static MathVector add(MathVector results, MathVector v1, MathVector v2)
   {
      results.x = v1.x + v2.x;
      results.y = v1.y + v2.y;
      results.z = v1.z + v2.z;

      return results;
   }

   /** Compute the distance between two vectors
   @param v1 The origin of the first vector
   @param v2 The origin of the second vector
   @return The distance between the two vectors
  */
   public static double distance(MathVector v1, MathVector v2)
   {
      // Only directions count, so the result is an arc on a sphere of RADIUS_METERS whatever the
      // input lengths.
      MathVector.normalize(dist1, v1, 1.0);
      MathVector.normalize(dist2, v2, 1.0);

      // Can't just us the mag^2 equation for each vector, they will
      // be small quantities compared to the earth's size resulting
      // in a loss of floating point precision due to a big number minus a
      // big number.
      double dp = MathVector.dotProduct(dist1, dist2);
      // Rounding can push dp just past 1 or -1, where acos gives NaN.
      if (dp > 1.0)
      {
         dp = 1.0;
      }
      else if (dp < -1.0)
      {
         dp = -1.0;
      }

      // returns radians * radius so the result is in meters.
      return MathUtil.acos(dp) * MathVector.RADIUS_METERS;
   }

   /**
      Determine if the point projects itself onto the edge
      @param pp The point to be tested if it projects itself onto the edge
      @param pa The origin of the edge
      @param pb The end point of the edge
      @return return true if the point projects itself onto the edge
   */
   public static boolean isPointOnLine(MathVector pp, MathVector pa, MathVector pb)
   {
      // True when pp lies between pa and pb, because the two cross products then point opposite
      // ways. A point exactly on an endpoint gives 0 and returns false.
      MathVector.crossProduct(cp1, pa, pp);
      MathVector.crossProduct(cp2, pb, pp);
      return MathVector.dotProduct(cp1, cp2) < 0.0;
   }

   /** Project a two dimensional point onto a two dimensional line
    * @params ptLat, ptLon the point to be projected
    * @params l1Lat, l1Lon, l2Lat, l2Lon the lines to be projected to
    * @params projLat, projLon, projDistance output projection and distance
    * @returns -1 if nearest to the first end point, 0 if on the line, 1 if nearest to the second end point
   */
   public static int projectPointToLine(
      double ptLat, double ptLon,
      double l1Lat, double l1Lon, double l2Lat, double l2Lon,
      double[] projLat, double[] projLon, double[] projDistance)
   {
      int retVal;

      MathVector.vectorFromLatLon(ptLat, ptLon, vp);
      MathVector.vectorFromLatLon(l1Lat, l1Lon, vla);
      MathVector.vectorFromLatLon(l2Lat, l2Lon, vlb);

      // This is the normal of the great circle through the endpoints. Equal or antipodal endpoints
      // make it zero, and normalize then gives NaN.
      MathVector.crossProduct(xproduct, vla, vlb);
      MathVector.normalize(vn, xproduct, 1.0);
      // Removing the part along the normal drops the point into the circle's plane. It is then
      // pushed back out to the surface.
      double pn = MathVector.dotProduct(vp, vn);
      MathVector.multiply(vpn, vn, pn);
      MathVector.subtract(projDir, vp, vpn);
      MathVector.normalize(projDir, projDir, 1.0);
      MathVector.multiply(projPoint, projDir, MathVector.RADIUS_METERS);

      MathVector.vectorToLatLon(projPoint, projLat, projLon);

      if (MathVector.isPointOnLine(projPoint, vla, vlb))
      {
         projDistance[0] = MathVector.distance(vp, projPoint);
         retVal = 0;
      }
      else
      {
         // Off the segment, the nearest endpoint replaces the projected lat/lon in the outputs.
         double d1 = MathVector.distance(vp, vla);
         double d2 = MathVector.distance(vp, vlb);
         if (d1 < d2)
         {
            projDistance[0] = d1;
            projLat[0] = l1Lat;
            projLon[0] = l1Lon;
            retVal = -1;
         }
         else
         {
            projDistance[0] = d2;
            projLat[0] = l2Lat;
            projLon[0] = l2Lon;
            retVal = 1;
         }
      }

      return retVal;
   }
}
