package com.jalnetec.pal.gps;

/**
 * Common view of a located point; getPositionType tells whether it is a plain point or a GPS fix.
 */
public interface Position{
    
    /** Constant indicates POINT type **/
    public static final short POINT_TYPE  = 1;
    
    /** Constant indicates GPS type **/
    public static final short GPS_TYPE  = 2; 
    
    /**
    * Get position type.
    *
    * Return: POINT_TYPE or GPS_TYPE
    */
    public short getPositionType();
    
    /**
    * get latitude
    *
    * return: double latitude
    */
    public double getLatitude();

    /**
    * get longitude
    *
    * return: double longitude
    */
    public double getLongitude();
    

}
