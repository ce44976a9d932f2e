/*
 * Holds a latitude/longitude pair and converts it to and from a TPS element named "point" with
 * "lat" and "lon" attributes. Output from toTPS read back through the TPSElement constructor gives
 * the same pair, and createTPS builds the same form directly from a Point.
 */
package com.jalnetec.nb.data;

import com.jalnetec.pal.gps.Point;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsdouble;

public class DataPoint
{
    public static final double INVALID = -999;        ///< Invalid lat/lon

    public static final String LAT = "lat";
    public static final String LON = "lon";

    public double latitude;
    public double longitude;

    /**
     * A new point starts with both coordinates at INVALID (-999), which is outside any real
     * latitude or longitude.
     */
    public DataPoint()
    {
        latitude = INVALID;
        longitude = INVALID;
    }

    public DataPoint(double lat, double lon)
    {
        latitude = lat;
        longitude = lon;
    }

    public DataPoint(DataPoint p)
    {
        latitude = p.latitude;
        longitude = p.longitude;
    }

    public DataPoint(TPSElement tpsMsg)
    {
        latitude = tpsdouble.get(tpsMsg, LAT);
        longitude = tpsdouble.get(tpsMsg, LON);
    }
    
    /**
     * Compares exact double values with no tolerance; a null argument throws NullPointerException.
     */
    public boolean equals(DataPoint point) {
    	return this.latitude == point.latitude && this.longitude == point.longitude;
    }

    /**
     * Overwrites this point with p's values and returns this rather than a new object, so calls
     * can be chained.
     */
    public DataPoint copy(DataPoint p)
    {
        latitude = p.latitude;
        longitude = p.longitude;
        return this;
    }

    public MutableTPSElement toTPS()
    {
        MutableTPSElement tpsMsg = new MutableTPSElement("point");
        tpsdouble.set(tpsMsg, LAT, latitude);
        tpsdouble.set(tpsMsg, LON, longitude);
        return tpsMsg;
    }

    public static MutableTPSElement createTPS(Point dpt)
    {
        MutableTPSElement tpsMsg = new MutableTPSElement("point");
        tpsdouble.set(tpsMsg, LAT, dpt.getLatitude());
        tpsdouble.set(tpsMsg, LON, dpt.getLongitude());
        return tpsMsg;
    }
}
