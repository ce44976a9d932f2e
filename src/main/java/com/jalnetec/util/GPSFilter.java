/*
 * Smooths GPS fixes and derives a heading from recent motion. updateFilter copies each fix and
 * averages latitude and longitude when speed is unknown or below a threshold. When heading
 * calculation is on, it takes the bearing from an older stored fix to the new raw fix and smooths
 * that bearing through its sine and cosine. Each result is pushed onto a history of at most ten
 * filtered fixes, which later calls use as their heading reference. resetFilter clears the four
 * averages but keeps the history.
 */
package com.jalnetec.util;

import com.jalnetec.pal.gps.GPSPosition;

import java.util.Vector;

public class GPSFilter
{

   /**
    * Normalized exponential average: after inputs v1..vn it returns the sum of alpha^(n-k)*vk
    * divided by the sum of alpha^(n-k). With alpha 0.5, inputs 10 then 20 give 10, then 25/1.5 =
    * 16.67.
    */
   private class IIRFilter
   {

      private double alpha;
      private double value;
      private double norm;

      public IIRFilter(double a)
      {
         this.alpha = a;
         reset();
      }

      public void reset()
      {
         this.norm = 0.0;
         this.value = 0.0;
      }

      public double update(double vIn)
      {
         this.norm = 1.0 + this.alpha * this.norm;
         this.value = this.alpha * this.value + vIn;
         return this.value / this.norm;
      }
   }

   private IIRFilter latFilter;
   private IIRFilter lonFilter;
   private IIRFilter sheadFilter;
   private IIRFilter cheadFilter;
   private double s;
   private int hdelay;
   private boolean calcHeading;
   /**
    * Filtered fixes, newest at index 0.
    */
   private Vector positionHistory = new Vector();

   /**
    * Output slot for the bearing that losDistance writes, reused on every call.
    */
   private double byRefHeading[] = new double[1];

   public GPSFilter(double positionIIRFilter, double headingIIRFilter,
      double minSpeedValidHeading, int headingDelay, boolean calcHeading)
   {
      this.latFilter = new IIRFilter(positionIIRFilter);
      this.lonFilter = new IIRFilter(positionIIRFilter);
      this.sheadFilter = new IIRFilter(headingIIRFilter);
      this.cheadFilter = new IIRFilter(headingIIRFilter);
      this.s = minSpeedValidHeading;
      this.hdelay = headingDelay;
      this.calcHeading = calcHeading;
   }

   public GPSPosition updateFilter(GPSPosition position)
   {
      GPSPosition filteredPosition = position.copy();

      // At or above the speed threshold both averages are reset and the raw coordinates pass
      // through, so smoothing starts over once the speed drops again.
      if (filteredPosition.isSpeedAvailable() && filteredPosition.getSpeed() >= s)
      {
         this.latFilter.reset();
         this.lonFilter.reset();
      }
      else
      {
         filteredPosition.setLatitude(this.latFilter.update(
            filteredPosition.getLatitude()));
         filteredPosition.setLongitude(this.lonFilter.update(
            filteredPosition.getLongitude()));
      }

      if (this.calcHeading)
      {
         // default the heading to invalid
         filteredPosition.setHeading(-999.0);

         GPSPosition lastPos = null;
         int n;
         // History runs newest to oldest, so the last match is the oldest fix whose time plus
         // hdelay is still later than the new fix's time.
         for (n = 0; n < positionHistory.size(); ++n)
         {
            if ( ( ((GPSPosition) (positionHistory.elementAt(n))).getTime() + (long) hdelay)
                > filteredPosition.getTime())
            {
               // This position is in the correct window
               lastPos = (GPSPosition) (positionHistory.elementAt(n));
            }
         }

         // The fallback takes the last element, which is the oldest stored fix.
         if (lastPos == null && !positionHistory.isEmpty())
         {
            // no position in correct window, just use the oldest position
            lastPos = (GPSPosition) (positionHistory.lastElement());
         }

         if (lastPos != null)
         {
            // Measures from the stored fix to the raw position, not the smoothed one, and writes
            // the bearing into byRefHeading[0].
            double distance = Spatial.losDistance(lastPos.getLatitude(),
               lastPos.getLongitude(), position.getLatitude(), position.getLongitude(),
               byRefHeading);

            // A jump over 500 leaves the heading at the -999 marker.
            if (distance > 500.0)
            {
               // if (position changed too much from last update) then heading is invalid

               // Heading is invalid by default, do nothing
            }
            else
            {
               filteredPosition.setHeading(byRefHeading[0]);
            }

            // Sine and cosine are averaged apart so headings that wrap around behave: 350 and 10
            // average near 0, not 180.
            if (filteredPosition.getHeading() != -999.0)
            {
               // update running average
               double sheadf = this.sheadFilter.update(Math.sin(Math.toRadians(
                  byRefHeading[0])));
               double cheadf = this.cheadFilter.update(Math.cos(Math.toRadians(
                  byRefHeading[0])));

               double headf = Math.toDegrees(MathUtil.atan2(sheadf, cheadf));

               // Puts atan2's degree result into the 0 to 360 range.
               while (headf < 0.0)
               {
                  headf += 360.0;
               }

               while (headf > 360.0)
               {
                  headf -= 360.0;
               }

               filteredPosition.setHeading(headf);
            }
            else
            {
               // reset the heading filter
               this.sheadFilter.reset();
               // Any invalid heading clears both averages, so smoothing starts fresh from the next
               // valid bearing.
               this.cheadFilter.reset();
            }
         }
      }

      // add position to running list of positions
      positionHistory.insertElementAt(filteredPosition, 0);

      // remove positions if too many
      while (positionHistory.size() > 10)
      {
         // Drops the oldest entries from the end, keeping the ten newest.
         positionHistory.removeElementAt(positionHistory.size() - 1);
      }

      // The returned fix is the same object that was stored in the history.
      return (filteredPosition);
   }

   /**
    * History is not cleared, so the next heading still uses fixes recorded before the reset.
    */
   public void resetFilter()
   {
      this.latFilter.reset();
      this.lonFilter.reset();
      this.sheadFilter.reset();
      this.cheadFilter.reset();
   }
}
