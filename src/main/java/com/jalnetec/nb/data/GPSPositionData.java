package com.jalnetec.nb.data;

import com.jalnetec.nb.NBException;
import com.jalnetec.pal.gps.GPSPosition;
import com.jalnetec.util.MathUtil;

/**
 * Inter-working class for GPS position.
 * 
 */
public class GPSPositionData implements GPSPosition {

    private boolean altitudeAvailable = false;
    private boolean speedAvailable = false;
    private int altitude;            // altitude in meters
    /**
     * -999 marks an unknown heading, latitude or longitude. getHeading, isValidLatLon,
     * isHeadingGood and calcGpsMap test for this exact value.
     */
    private double heading = -999;    // direction of travel
    private double latitude = -999;   // latitude in degrees
    private double longitude = -999;  // longitude in degrees
    private double speed = 0;         // speed in meters per second
    private long time = 0;            // time fields.
    private long status = 0;             // status
    private int valid = 0;            // combination of validity bits
    private double uncertaintyMag = 0;
    private double uncertaintyAngle = 0;
    private double uncertaintyAxis = 0;
    private double uncertaintyPerp = 0;
    /**
     * Holds the bytes this position was decoded from. Every setter except setValid, setStatus and
     * setLocationMethod sets it to null, so it no longer stands for the position once a field
     * changes.
     */
    private byte[] packed;
    private String locationMethod;

    // flags bits for valid
    private static final int VALID_LAT          = 0x0001;
    private static final int VALID_LON          = 0x0002;
    private static final int VALID_ALT          = 0x0004;
    private static final int VALID_HEAD         = 0x0008;
    private static final int VALID_HVEL         = 0x0010;
    private static final int VALID_VVEL         = 0x0020;
    private static final int VALID_HUNC         = 0x0040;
    private static final int VALID_AUNC         = 0x0080;
    private static final int VALID_PUNC         = 0x0100;
    private static final int VALID_VUNC         = 0x0200;

    public GPSPosition copy(){
        return new GPSPositionData(this);
    }

    public GPSPositionData()
    {
        // Resets every field to its unknown value; packed and locationMethod are left as they are.
        clear();
    }

    public GPSPositionData(GPSPositionData pos)
    {
        altitudeAvailable = pos.altitudeAvailable;
        speedAvailable = pos.speedAvailable;
        altitude = pos.altitude;
        heading = pos.heading;
        latitude = pos.latitude;
        longitude = pos.longitude;
        speed = pos.speed;
        time = pos.time;
        status = pos.status;
        valid = pos.valid;
        uncertaintyMag = pos.uncertaintyMag;
        uncertaintyAngle = pos.uncertaintyAngle;
        uncertaintyAxis = pos.uncertaintyAxis;
        uncertaintyPerp = pos.uncertaintyPerp;
        locationMethod = pos.locationMethod;
        // The array is shared, not cloned, so both objects see any later change to its contents.
        this.packed = pos.packed;
    }

    public GPSPositionData(byte[] packed) throws NBException{
        // The decoder reads time at offset 0, latitude at 4, longitude at 8, heading at 12, speed
        // at 14 and three uncertainty bytes at 16, 17 and 18. Any other length is rejected before
        // reading.
        if (packed.length != 19){
            throw new NBException(5);
        }
        this.packed = packed;
        time = MathUtil.bytesToLong(packed, 0);
        // The raw integer is multiplied by the scale; a raw value of 1000000 gives 5.36441803
        // degrees. valid is not set here, so isValidLocation stays false until setValid is called.
        latitude = MathUtil.bytesToInt(packed, 4) * 5.36441803e-06;
        longitude = MathUtil.bytesToInt(packed, 8) * 5.36441803e-06;
        short heading = MathUtil.bytesToShort(packed, 12);
        // 0xFFFF marks a missing value
        if (heading == (short)0xFFFF)
        {
            this.heading = -999;
        }
        else
        {
            // A raw value of 256 gives 90.0 degrees.
            this.heading = heading * 0.3515625;
        }
        short speed = MathUtil.bytesToShort(packed, 14);
        // A missing speed decodes as 0, the same as a stationary fix. speedAvailable stays false
        // either way.
        if (speed == (short)0xFFFF)
        {
            this.speed = 0;
        }
        else
        {
            // A raw value of 40 gives 10.0 meters per second.
            this.speed = speed * 0.25;
        }
        // Java bytes are signed, so (byte)0xFF is -1, and raw values 0x80 to 0xFE decode as
        // negative numbers.
        byte unc = this.packed[16];
        if (unc == (byte)0xFF)
        {
            uncertaintyAngle = -1;
        }
        else
        {
            // The scale is 180/32 = 5.625, so a raw value of 8 gives 45.0. In all three
            // uncertainty fields, -1 marks a missing value.
            uncertaintyAngle = unc * (180.0 / 0x20);
        }
        unc = this.packed[17];
        if (unc == (byte)0xFF)
        {
            uncertaintyAxis = -1;
        }
        else
        {
            uncertaintyAxis = unc;
        }
        unc = this.packed[18];
        if (unc == (byte)0xFF)
        {
            uncertaintyPerp = -1;
        }
        else
        {
            uncertaintyPerp = unc;
        }
    }

    public void clear()
    {
        altitudeAvailable = false;
        speedAvailable = false;
        altitude = 0;
        heading = -999;
        latitude = -999;
        longitude = -999;
        speed = 0;
        time = 0;
        status = 0;
        valid = 0;
        uncertaintyMag = 0;
        uncertaintyAngle = 0;
        uncertaintyAxis = 0;
        uncertaintyPerp = 0;
    }

    public boolean isActive(){
           return false;
    }

    /**
     * Computes the map center and rotation that put this fix near the edge behind its direction of
     * travel. Results go to latc[0], lonc[0] and rotate[0], so each array needs at least one
     * element. mpp converts width and height to meters.
     */
    public void calcGpsMap(int width, int height, double mpp, double[] latc, double[] lonc, double[] rotate, double minSpeedHeading, boolean headingMode, double smallScaleMode)
    {
        // where does gps lat/lon belong on this map?
        // returns latc[], lonc[], rotate


        // Compute x,y offset of GPS close to center for this map size
        double CLOSE_EDGE = .9;         // GPS relative from center of map to edge
        // Offsets reach 90% of the half-width and half-height. For example, width 240 and mpp 2
        // give map_dx = 216 m.
        double map_dx = ((width) * mpp) / 2.0 * CLOSE_EDGE;
        double map_dy = ((height) * mpp) / 2.0 * CLOSE_EDGE;


        // check GPS fix
        double temp_heading;

        // Below minSpeedHeading the compensation angle is also -999. The offset it rotates is then
        // zero, so the angle has no effect.
        if (getSpeed() < minSpeedHeading)
            temp_heading = -999;
        else
            temp_heading = getHeading();

        /*
         * PERFORM HEADING UP COMPENSATION
         */
        double fsin = Math.sin(Math.toRadians(- temp_heading));
        double fcos = Math.cos(Math.toRadians(- temp_heading));

        double heading = getHeading();

        // Check the speed, retreive heading vector
        double crossover1 =  Math.toDegrees(MathUtil.atan(((width) / 2.0) / (height)));
        double crossover2 =  Math.toDegrees(MathUtil.atan(((height) / 2.0) / (width)));
        double dx_m = 0;
        double dy_m = 0;
        double dx_m_r;
        double dy_m_r;

        if (headingMode == true) {
            // With no usable heading, the fix stays at the map center, and heading is cleared so
            // no rotation is applied below.
            if (getSpeed() < minSpeedHeading || heading == -999) {
                /* SPEED TOO LOW OR NO HEADING: point North */
                dx_m = 0;
                dy_m = 0;
                heading = -999;
            } else {
                /*	SPEED IS GOOD: use the heading vector */
                dx_m = 0;
                // The fix is offset toward the bottom, then rotated by the heading, so more of the
                // map lies ahead of the fix.
                dy_m = -map_dy;
            }

            // Rotate for compensation, using dx_m, dy_m
            dx_m_r = ((dx_m) * (fcos) + (dy_m) * (-fsin));
            dy_m_r = ((dx_m) * (fsin) + (dy_m) * (fcos));

        }
        else
        {
            /*
             * MOVE MAP/GPS POINT TO APPROPRIATE EDGE
             */
            if (getSpeed() < minSpeedHeading || heading == -999){
            /* NOT HEADING MODE & TOO SLOW: point North */
                dx_m = 0;
                dy_m = 0;
                heading = -999;
            } else if (heading >= 0 && heading <= crossover1) {
                dx_m = 0;
                dy_m = -map_dy;

            } else if (heading <= 90 - crossover2) {
                dx_m = -map_dx;
                dy_m = -map_dy;
            } else if (heading <= 90 + crossover2) {
                dx_m = -map_dx;
                dy_m = 0;
            } else if (heading <= 180 - crossover1) {
                dx_m = -map_dx;
                dy_m = map_dy;
            } else if (heading <= 180 + crossover1) {
                dx_m = 0;
                dy_m = map_dy;
            } else if (heading <= 270 - crossover2) {
                dx_m = map_dx;
                dy_m = map_dy;
            } else if (heading <= 270 + crossover2) {
                dx_m = map_dx;
                dy_m = 0;
            } else if (heading <= 360 - crossover1) {
                dx_m = map_dx;
                dy_m = -map_dy;
            } else {

            // Headings above 360 - crossover1 get the same offset as the north sector.
            dx_m = 0;
            dy_m = -map_dy;

            }

            // No rotation when not in heading mode
            dx_m_r = dx_m;
            dy_m_r = dy_m;

        }

        /*
         * CALC MAP CENTER FOR THE GPS DEAD RECKON POINT
         */
        latc[0] = getLatitude() - dy_m_r / (111319.5); // meters per degree
        // A degree of longitude shrinks with cos(latitude) of the new center. At 60 degrees it
        // spans about 55660 m, so the same offset moves lonc twice as far as latc.
        lonc[0] = getLongitude() - dx_m_r / (Math.cos(Math.toRadians(latc[0])) * (111319.5));


        /*
         *  USE MAP ROTATION INSTEAD OF "GPS HEADING"
         */
        // only do rotations if in heading mode
        if (heading != -999 && headingMode && mpp <= smallScaleMode) {
            // Rotation also needs a known heading and a scale no coarser than smallScaleMode;
            // otherwise the map stays north-up.
            rotate[0] = heading;
        } else
            rotate[0] = 0;
    }

    /**
     * Gets altitude information in meters.
     * 
     * @return
     *          altitude information in meters.
     */
    public int getAltitude()
    {
        return altitude;
    }

    /**
     * Gets heading in degrees.
     * @return
     * The heading (-999 means n/a)
     */
    public double getHeading()
    {
        return heading;
    }

    public void setHeading(double heading)
    {
        this.heading = heading;
        // A changed heading drops the packed bytes, since they no longer match the fields.
        packed = null;
    }

    /**
     * Gets latitude in degrees.
     * <p>
     * North is positive.
     * @return
     *          latitude in degrees.
     */
    public double getLatitude()
    {
        return latitude;
    }

    /**
     * Gets the longitude in degrees.
     * <p>
     * East is positive. West is negative.
     * @return
     *          longitude in degrees.
     */
    public double getLongitude()
    {
        return longitude;
    }

    /**
     * Gets speed in meters per second.
     *
     * @return
     *          speed.
     */
    public double getSpeed()
    {
        return speed;
    }

    public void setSpeed(double speed)
    {
        this.speed = speed;
        // Setting any speed, even 0, marks it available, which isHeadingGood and getValid depend
        // on.
        speedAvailable = true;
        packed = null;
    }

    /**
     * Checks whether this gps position is valid lat/lon or not.
     * -999 in latitude or longitude means the lat/lon is not valid.
     *
     * @return  true if lat/lon is valid
     */
    public boolean isValidLatLon()
    {
        // Only the -999 markers are checked here. Unlike isValidLocation, the valid bits are
        // ignored.
        return !(latitude == -999 || longitude == -999);
    }

    /**
     * Checks whether this gps position is valid: lat/lon are set and the
     * latitude and longitude validity bits are present.
     *
     * @return  true if the location is valid
     */
    public boolean isValidLocation()
    {
        return !((latitude == -999) || (longitude == -999) || ((valid & VALID_LAT) == 0) || ((valid & VALID_LON) == 0));
    }

    /**
     * Check whether altitude information is available.
     * @return
     *          true if altitude information is available.
     */
    public boolean isAltitudeAvailable()
    {
        return altitudeAvailable;
    }

    /**
     * Check whether speed information is available.
     * @return
     *          true if speed information is available.
     */
    public boolean isSpeedAvailable()
    {
        return speedAvailable;
    }

    public void setAltitude(int altitude)
    {
        this.altitude = altitude;
        altitudeAvailable = true;
        packed = null;
    }

    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
        packed = null;
    }

    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
        packed = null;
    }

    public void setUncertaintyMag(double uncertaintyMag) {
        this.uncertaintyMag = uncertaintyMag;
        packed = null;
    }

    public double getUncertaintyMag()
    {
        return uncertaintyMag;
    }

    public void setUncertaintyAngle(double uncertaintyAngle) {
        this.uncertaintyAngle = uncertaintyAngle;
        packed = null;
    }

    public double getUncertaintyAngle()
    {
        return uncertaintyAngle;
    }

    public void setUncertaintyAxis(double uncertaintyAxis) {
        this.uncertaintyAxis = uncertaintyAxis;
        packed = null;
    }

    public double getUncertaintyAxis()
    {
        return uncertaintyAxis;
    }

    public void setUncertaintyPerp(double uncertaintyPerp) {
        this.uncertaintyPerp = uncertaintyPerp;
        packed = null;
    }

    public double getUncertaintyPerp()
    {
        return uncertaintyPerp;
    }

    public void setValid(int valid) {
        // Read only by isValidLocation; getValid does not use this value.
        this.valid = valid;
    }

    public int getValid()
    {
        // Built from current state, not from the value stored by setValid. The latitude and
        // longitude bits are always set, even when either is -999.
        int valid = VALID_LAT | VALID_LON;
        if (heading != -999)
        {
            valid |= VALID_HEAD;
        }
        if (isAltitudeAvailable())
        {
            valid |= VALID_ALT;
        }
        if (isSpeedAvailable())
        {
            valid |= VALID_HVEL;
        }
        return valid;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public long getStatus()
    {
        return status;
    }

    public long getTime()
    {
        return time;
    }

    public void setTime(long timeMS)
    {
        time = timeMS;
        packed = null;
    }

    public boolean equals(GPSPosition b)
    {
        boolean ret = false;
        if (b instanceof GPSPositionData)
        {
            GPSPositionData bPos = (GPSPositionData)b;
            ret = (bPos.time == time && bPos.latitude == latitude && bPos.longitude == longitude);
        }
        return ret;
    }

    public boolean isHeadingGood(double minSpeed)
    {
        // Needs a speed set through setSpeed; a speed decoded from packed bytes alone leaves
        // speedAvailable false.
        return (heading != -999 && isSpeedAvailable() && getSpeed() >= minSpeed);
    }

    public short getPositionType() {

        return 2;
    }

    public String getLocationMethod(){
        return this.locationMethod;
    }

    public void setLocationMethod(String locMethod){
        this.locationMethod = locMethod;
    }
}
