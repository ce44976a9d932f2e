package com.jalnetec.nb.data;

import com.jalnetec.nb.internal.data.IPolyLineEnum;
import com.jalnetec.util.MathUtil;
import com.jalnetec.util.Spatial;

public class DataPolyLine
{
    /**
     * Fixed units are 1/186413.51 degree, e.g. 37.0 degrees is stored as about 6897300. The int
     * range covers about ±11520 degrees, so ±180 fits easily.
     */
    public static final double POLYLINE_LL_SCALE_FACTOR      = 186413.51;                          ///< Longitude/latitude scale factor
    /**
     * Lengths are stored in tenths of a metre, e.g. 12.37 m is stored as 123 after truncation.
     */
    public static final double POLYLINE_LEN_SCALE_FACTOR     = 10.0;                               ///< Length scale factor (in 1/10 meter)
    public static final double POLYLINE_INVALID_LATLON       = -999;                               ///< -999 invalid float latitude/longitude
    public static final double POLYLINE_INVALID_HEADING      = -999;
    public static final double INVALID_LATLON                       = -999;        ///< Invalid lat/lon

    private int numSegments;    ///< number of segments packed in block
    private double minLat;      ///< minimum latitude
    private double minLon;      ///< minimum longitude
    private double maxLat;      ///< maximum latitude
    private double maxLon;      ///< maximum longitude
    private int[] lats;         ///< pointer to array of latitude (in 1/186413.51 degree units)
    private int[] lons;         ///< pointer to array of longitudes (in 1/186413.51 degree units)
    private int[] lens;         ///< pointer to array of lengths (1/10 meters)
    private double[] headings;
    /**
     * A static one-element out-parameter filled by Spatial.losDistance, shared by every instance.
     */
    private static final double[] heading = new double[1];

    public DataPolyLine()
    {
        init();
    }
    public DataPolyLine(byte[] data)
    {
        init();
        if (data != null) {
            decodePolyLineData(data);
        }
    }

    /**
     * Decode the polyline data into the point, length and heading arrays.
     * @param pData     The polylinedata blob
     */
    public void decodePolyLineData(byte[] pData)
    {
        // Layout: an absolute first point (lat int at 0, lon int at 4), then delta pairs, then one
        // trailing byte whose high nibble is the delta width. An empty array throws
        // ArrayIndexOutOfBoundsException here.
        int width = (pData[pData.length-1])>>4;
        if(width != 2 && width != 4)
        {
            throw new IllegalArgumentException("Width is invalid");
        }

        // Example: width 2 with 17 bytes gives (17 - 1 - 8) / 4 + 1 = 3 points. numSegments holds
        // the point count; the segment count is one less.
        int numPts = ((pData.length -1 - 8)/(2 * width)) + 1;
        this.numSegments = numPts;
        this.lats = new int[numPts];
        this.lons = new int[numPts];
        this.lens = new int[numPts];
        this.headings = new double[numPts];

        // Only the first point is absolute. Every later point is the previous point plus a delta,
        // so one bad delta shifts all points after it.
        this.lats[0] = MathUtil.bytesToInt(pData, 0);
        this.lons[0] = MathUtil.bytesToInt(pData, 4);
        this.lens[0] = 0;
        this.headings[0] = POLYLINE_INVALID_HEADING;

        // The bounding box is seeded from the first point, so a single-point line has a zero-size
        // box.
        double latp = (lats[0] / POLYLINE_LL_SCALE_FACTOR);
        double lonp = (lons[0] / POLYLINE_LL_SCALE_FACTOR);
        this.minLat = latp;
        this.maxLat = latp;
        this.minLon = lonp;
        this.maxLon = lonp;

        int increasedSize = 0;
        if(width == 2){
            increasedSize = 2;
        }else{
            increasedSize = 4;
        }
        int boffset = 8;
        for(int i = 1; i < numPts; i++)
        {
            // Unpack polyline point
            if(width == 2)
            {
                lats[i] = lats[i-1] + (int)MathUtil.bytesToShort(pData, boffset);
                boffset += increasedSize;
                lons[i] = lons[i-1] + (int)MathUtil.bytesToShort(pData, boffset);
                boffset += increasedSize;
            }
            else if(width == 4)
            {
                lats[i] = lats[i-1] + MathUtil.bytesToInt(pData, boffset);
                boffset += increasedSize;
                lons[i] = lons[i-1] + MathUtil.bytesToInt(pData, boffset);
                boffset += increasedSize;
            }
            else
            {
                throw new IllegalArgumentException("Width is invald");
            }
            double latc = (lats[i]/POLYLINE_LL_SCALE_FACTOR);
            double lonc = (lons[i]/POLYLINE_LL_SCALE_FACTOR);
            // Update bounding rectangle
            if(latc < minLat)
            {
                minLat = latc;
            }
            if(latc > maxLat)
            {
                maxLat = latc;
            }
            if(lonc < minLon)
            {
                minLon = lonc;
            }
            if(lonc > maxLon)
            {
                maxLon = lonc;
            }
            // Store length and heading of previous path segment
            lens[i-1] = (int)(Spatial.losDistance(latp, lonp, latc, lonc, heading) * POLYLINE_LEN_SCALE_FACTOR);
            headings[i-1] = heading[0];
            // This is overwritten on the next iteration, so only the final point keeps the invalid
            // heading.
            headings[i] = POLYLINE_INVALID_HEADING;

            // Save current point as previous point
            latp = latc;
            lonp = lonc;
        }
    }

    
    /**
     * Check for lat/lon in polyline.
     * @param  lat    latitude  value to check for.
     * @param  lon    longitude value to check for.
     * @param  bounds accuracy tolerance.
     * @return bool   true if lat/lon point is in poly pack, false if not.
     */
    public boolean isInBounds(double lat, double lon, double bounds)
    {
        //  Scale longitude bounds
        int bscale = getBoundsScale(lat);

        // numSegments is 0 only before a decode, when the box still holds -999 sentinels. Bounds
        // are in degrees, and longitude uses bounds widened by the latitude scale.
        return numSegments == 0 ? false :
            lat < minLat - bounds ? false :
            lat > maxLat + bounds ? false :
            lon < minLon - bscale*bounds ? false :
            lon > maxLon + bscale*bounds ? false: true;
    }

    /**
     * Check for overlap between path and rectangle.
     * @param  latMin latitude of one corner of the rectangle.
     * @param  lonMin longitude of one corner of the rectangle.
     * @param  latMax latitude of the opposite corner of the rectangle.
     * @param  lonMax longitude of the opposite corner of the rectangle.
     * @param  buffer tolerance added around both rectangles.
     * @return bool    true if poly pack is in specified rect.
     */
    public boolean isInRect(double latMin, double lonMin, double latMax, double lonMax, double buffer)
    {
        double latMinb = this.minLat-buffer;
        double lonMinb = this.minLon-buffer;
        double latMaxb = this.maxLat+buffer;
        double lonMaxb = this.maxLon+buffer;

        double rectLatMin;
        double rectLatMax;
        // Rectangle corners may come in either order; they are sorted here. The buffer pads both
        // boxes, so boxes up to 2 * buffer apart still count as overlapping.
        if (latMin < latMax)
        {
            rectLatMin = latMin - buffer;
            rectLatMax = latMax + buffer;
        }
        else
        {
            rectLatMin = latMax - buffer;
            rectLatMax = latMin + buffer;
        }

        double rectLonMin;
        double rectLonMax;
        if (lonMin < lonMax)
        {
            rectLonMin = lonMin - buffer;
            rectLonMax = lonMax + buffer;
        }
        else
        {
            rectLonMin = lonMax - buffer;
            rectLonMax = lonMin + buffer;
        }

        return( (rectLatMin < latMaxb) &&
                (latMinb < rectLatMax) &&
                (rectLonMin < lonMaxb) &&
                (lonMinb < rectLonMax) );
    }

    public int getNumSegments()
    {
        return numSegments;
    }

    /**
     * This is the external interface to grab data from the poly pack
     * @param  dataIndex an index (0.. n) selecting the point to grab
     * @param  lat       the latitude of the selected point
     * @param  lon       the longitude of the selected point
     * @param  len       the length of the selected point
     * @param  heading   the heading of the selected point
     * @return bool     indicates valid data
     */
    public boolean get(int dataIndex, double[] lat, double[] lon, double[] len, double[] heading)
    {
        boolean result = true;
        // An index past the end returns false and fills the sentinels. A negative index passes
        // this check and throws ArrayIndexOutOfBoundsException.
        if (dataIndex < this.numSegments)
        {
            // Coordinates are written only when both arrays are supplied.
            if ((lat != null) && (lon != null))
            {
                ptFixedToDouble(lat, lon, lats[dataIndex], lons[dataIndex], POLYLINE_LL_SCALE_FACTOR);
            }

            if (len != null)
            {
                len[0] = (double)lens[dataIndex] / POLYLINE_LEN_SCALE_FACTOR;
            }

            if (heading != null)
            {
                heading[0] = headings[dataIndex];
            }
        }
        else
        {
            if (lon != null)
            {
                lon[0] = POLYLINE_INVALID_LATLON;
            }

            if (lat != null)
            {
                lat[0] = POLYLINE_INVALID_LATLON;
            }

            if (len != null)
            {
                len[0] = 0;
            }

            if (heading != null)
            {
                heading[0] = POLYLINE_INVALID_HEADING;
            }
            result = false;
        }

        return result;
    }

    /**
     * Enumerate all segments in a polyline and call the callback for each.
     * @param  polyLineEnum   callback receiving each segment
     */
    public void enumSegments(IPolyLineEnum polyLineEnum)
    {
        double[] lat1 = new double[1];
        double[] lon1 = new double[1];
        double[] lat2 = new double[1];
        double[] lon2 = new double[1];
        // Gives numSegments - 1 callbacks, from point i-1 to point i. A line with fewer than two
        // points produces none.
        for (int i = 1; i < numSegments; ++i)
        {
            ptFixedToDouble(lat1, lon1, lats[i - 1], lons[i - 1], POLYLINE_LL_SCALE_FACTOR);
            ptFixedToDouble(lat2, lon2, lats[i], lons[i], POLYLINE_LL_SCALE_FACTOR);
            polyLineEnum.onSegment(lat1[0], lon1[0], lat2[0], lon2[0]);
        }
    }

    /**
     * Enumerate all segments in a polyline and call the callback for each in the reverse order
     * @param  polyLineEnum   callback receiving each segment
     */
    public void enumSegmentsReverse(IPolyLineEnum polyLineEnum)
    {
        double[] lat1 = new double[1];
        double[] lon1 = new double[1];
        double[] lat2 = new double[1];
        double[] lon2 = new double[1];
        // The same segments in the opposite order, each with its endpoints swapped.
        for (int i = numSegments-1; i >= 1; --i)
        {
            ptFixedToDouble(lat1, lon1, lats[i], lons[i], POLYLINE_LL_SCALE_FACTOR);
            ptFixedToDouble(lat2, lon2, lats[i-1], lons[i-1], POLYLINE_LL_SCALE_FACTOR);
            polyLineEnum.onSegment(lat1[0], lon1[0], lat2[0], lon2[0]);
        }
    }

    /**
     * Check whether a point lies within the bounding box of a poly pack segment.
     * @param  segment   a 0.. n value selecting the path segment.
     * @param  lat       latitude of the point.
     * @param  lon       longitude of the point.
     * @param  bounds    adjustment to the segment's bounding box
     * @return bool     true if the point is within the adjusted box, else false.
     */
    public boolean segmentInBounds(int segment, double lat, double lon, double bounds)
    {
        //  Scale longitude bounds
        int bscale = getBoundsScale(lat);
        boolean ret = false;

        //  Skip if last point
        if ((segment + 1) < numSegments)
        {
            // The comparison is done in fixed units. The casts truncate toward zero, e.g. 37.00001
            // becomes 6897301, losing up to one unit (about 0.0000054 degrees).
            int ideltaf = (int)(bounds * POLYLINE_LL_SCALE_FACTOR);
            int ilatf = (int)(lat * POLYLINE_LL_SCALE_FACTOR);
            int ilonf = (int)(lon * POLYLINE_LL_SCALE_FACTOR);

            int llatf = Math.min(lats[segment], lats[segment + 1]);
            int ulatf = Math.max(lats[segment], lats[segment + 1]);

            int llonf = Math.min(lons[segment], lons[segment + 1]);
            int ulonf = Math.max(lons[segment], lons[segment + 1]);

            ret =  ( ilatf < llatf - ideltaf ? false :
                     ilatf > ulatf + ideltaf ? false :
                     ilonf < llonf - bscale *ideltaf ? false :
                     ilonf > ulonf + bscale *ideltaf ? false : true);
        }
        return ret;
    }

    public double getMinLat()
    {
        return this.minLat;
    }

    public double getMinLon()
    {
        return this.minLon;
    }

    public double getMaxLat()
    {
        return this.maxLat;
    }

    public double getMaxLon()
    {
        return this.maxLon;
    }

    public double getLat(int index)
    {
        return (double)(lats[index]) / POLYLINE_LL_SCALE_FACTOR;
    }

    public double getLon(int index)
    {
        return (double)(lons[index]) / POLYLINE_LL_SCALE_FACTOR;
    }

    private void ptFixedToDouble(double[] dlat, double[] dlon, int ilat, int ilon, double scale_factor)
    {
        dlat[0] = (double)ilat/scale_factor;
        dlon[0] = (double)ilon/scale_factor;
        return;
    }

    private int getBoundsScale(double lat)
    {
        //  Scale longitude bounds 
        double latitude = lat;
        if (latitude  < 0)
        {
            latitude = -latitude;
        }

        // Longitude tolerance grows toward the poles. |lat| < 50 gives 1, |lat| < 75 gives 2,
        // otherwise 3, e.g. lat -60 turns bounds 0.001 into 0.002 degrees of longitude.
        return latitude < 50 ? 1 : latitude < 75 ? 2 : 3;
    }

    private void init()
    {
        this.numSegments = 0;
        // The box values are sentinels and mean nothing until decodePolyLineData runs.
        this.minLat = POLYLINE_INVALID_LATLON;
        this.minLon = POLYLINE_INVALID_LATLON;
        this.maxLat = POLYLINE_INVALID_LATLON;
        this.maxLon = POLYLINE_INVALID_LATLON;
    }
}
