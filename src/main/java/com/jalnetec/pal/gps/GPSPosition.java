package com.jalnetec.pal.gps;

/**
 * The interface that defines a Gps Position entity.  An instance of this interface is used to store and access GPS information
 */
public interface GPSPosition extends Position
{
    
    /**
    * Constant indicates GPS invalid latitude/longitude value
    */
    public static final double INVALID_LATLON    = -999.;
    

    /** Heading value used to indicate unknown/invalid heading */
    public static final double INVALID_HEADING = -999;
    
    /** size of minimum pack GPS packet */
    public static final int GPS_PACKED_LENGTH = 19;

    /** Latitude/Longitude Scaling factor */
    public static final double ANGLE_SCALE = 5.36441803e-06;

    /** Heading Scaling factor */ 
    public static final double HEADING_SCALE = 0.3515625;
    
    /** Speed Scaling factor */
    public static final double SPEED_SCALE = 0.25;
    
    /** Uncertainty Angle Scaling factor */
    public static final double UNC_ANG_SCALE = 5.625;
    
    /** 
    * Uncertainty decode table.
    */
    public static final double[] UNC_DECODE_TABLE = { 0.5, 0.75,
                                                       1.0, 1.5,  2.0, 3.0, 4.0, 6.0, 8.0,
                                                       12.0, 16.0, 24.0, 32.0, 48.0, 64.0, 96.0, 128.0,
                                                       192.0, 256.0, 384.0, 512.0, 768.0, 1024.0, 1536.0,
                                                       2048.0, 3072.0, 4096.0, 6144.0, 8192.0, 12288.0, -1., -2.0 };
    
    /**
    * set heading          
    * 
    * @param h new heading value
    */
    public void setHeading(double h);
    
    /**
    * set altitude
    * 
    * @param al new altitude
    */
    public void setAltitude(int al);
    
    /**
    * set speed
    * 
    * @param sp
    */
    public void setSpeed(double sp);
    
    /**
    * set status
    * 
    * @param stcode
    */
    public void setStatus(long stcode);
    
    /**
    * set valid
    * 
    * @param n
    */
    public void setValid(int n);
    
    /**
    * set time
    * 
    * @param t
    */
    public void setTime(long t);
    
    /**
    * set magnitude uncertainty
    * 
    * @param mag
    */
    public void setUncertaintyMag(double mag);
    
    /**
    * set axis uncertainty
    * @param axis
    */
    public void setUncertaintyAxis(double axis);
    
    /**
    * set perpendicular uncertainty
    * 
    * @param perp
    */
    public void setUncertaintyPerp(double perp);
    
    /**
    * set uncertainty angle
    * 
    * @param ang
    */
    public void setUncertaintyAngle(double ang);
    
    /**
    * test lat/lon values.
    * 
    * @return boolean is valid
    */
    public boolean isValidLatLon();
    
    /**
    * set the latitude
    * 
    * @param val latitude
    */
    public void setLatitude(double val);
    
    /**
    * set longitude
    * 
    * @param longVal
    */
    public void setLongitude(double longVal);
    
    /**
    * test validity of this structure
    * @return boolean is valid
    */
    public boolean isValidLocation();
    
    /**
    * get heading
    * 
    * @return double heading
    */
    public double getHeading();
    
    /**
    * get altitude
    * 
    * @return int altitude
    */
    public int getAltitude();
    
    /**
    * get speed
    * 
    * @return double speed
    */
    public double getSpeed();
    
    /**
    * get gps status
    * 
    * @return long status
    */
    public long getStatus();
    
    /**
    * get the valid indicator
    * @return int valid indicator
    */
    public int getValid();
    
    /**
    * get the time
    * 
    * @return long time
    */
    public long getTime();
    
    /**
    * get uncertainty mag
    * 
    * @return double uncertainty mag
    */
    public double getUncertaintyMag();
    
    /**
    * get uncertainty axis
    * @return double uncertainty axis
    */
    public double getUncertaintyAxis();
    
    /**
    * get uncertainty perp
    * 
    * @return double uncertainty perp
    */
    public double getUncertaintyPerp();
    
    /**
    * get uncertainty angle
    * 
    * @return double uncertainty angle
    */
    public double getUncertaintyAngle();
    
    /**
    * test heading given a threshold value
    * 
    * @param threshold
    * @return boolean
    */
    public boolean isHeadingGood(double threshold);
    
    
    /**
    * test if speed is available.
    * @return boolean
    */
    public boolean isSpeedAvailable();
    
    /**
    * test if altitude is available.
    * @return boolean
    */
    public boolean isAltitudeAvailable();
    
    /**
    * create copy of this data structure.
    * @return GPSPosition
    */
    public GPSPosition copy();
    
    /**
    * test equality of this instance to the given record.
    * @param comparand GPSPosition
    * @return true if this instance equals the comparand, false otherwise.
    */
    public boolean equals( GPSPosition comparand );
    
    
    /**
    * set all values in the record to invalid settings
      clear resets all members to invalid default values
    */
    public void clear();
    
    /**
    * method to identify of this GPSPosition is active or holds default
    * values only.
    * @return  true is the GPSPosition object value were set (this object is active), 
      false otherwise
    */
    public boolean isActive();
    
    

}
