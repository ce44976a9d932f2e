package com.jalnetec.util.internal;

import com.jalnetec.pal.gps.GPSPosition;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.util.MathUtil;

/**
 * A utility class to help embedding NB specific Objects into the MutableTPSElement.
 * There is currently only one object to embed - GPSPosition.
 */
public class CoreTPSUtil {
    /**
     * Package GPS values into a TPS element.
     * @param gpsPosition
     * @return TPS element
     */
    public static MutableTPSElement buildTPS(GPSPosition gpsPosition) {
        // The result is 19 bytes stored under the attribute "packed" of a "gps" element.
        byte[] packedData = packGPSPosition(gpsPosition);

        MutableTPSElement ge = new MutableTPSElement("gps");
        ge.setAttr("packed", packedData);

        return ge;
    }

    /**
     * Pack GPSPosition into byte array.
     * @param g
     * @return packed bytes
     */
    public static byte[] packGPSPosition(GPSPosition g) {
        // GPS_PACKED_LENGTH includes
        // 4(time) + 4(lat) + 4(long) + 2(heading) + 2(speed) + 1(heading uncertainty) + 1(uncertainty axis ) + 1(uncertainty perp)
        int GPS_PACKED_LENGTH = 19;

        int offset = 0;
        byte[] data = new byte[GPS_PACKED_LENGTH];

        // For example, 45.0 degrees / 5.36441803e-06 gives 8388608.
        final double LAT_LONG_LSB = 5.36441803e-06;    // in degrees
        final double SPEED_LSB = (1/4d);
        final double DEGREES_PER_DEGREE = 360d / 1024d; /* 360 degrees / 1024         */
        final double HEADING_LSB = DEGREES_PER_DEGREE;
        final double UNCERTAINTY_ANGLE_LSB = 360d / 64d; /* 360 degrees / 64 */

        double coord;

        // time
        MathUtil.intToBytes((int)g.getTime(), data, offset);
        offset += 4;

        coord = g.getLatitude() / LAT_LONG_LSB;

        // The (int) cast truncates toward zero.
        MathUtil.intToBytes((int)coord, data, offset);

        offset += 4;

        coord = g.getLongitude() / LAT_LONG_LSB;

        MathUtil.intToBytes((int)coord, data, offset);

        offset += 4;

        // -999 marks an unknown heading, packed as 0xffff. Otherwise 90 degrees / (360/1024) gives
        // 256.
        if (g.getHeading() == -999) {
            coord = 0xffff;
        } else {
            coord = g.getHeading() / HEADING_LSB;
        }

        MathUtil.shortToBytes((short)coord, data, offset);

        offset += 2;

        // A negative speed is packed as 0xffff. Otherwise the unit is 0.25, so 10.0 gives 40.
        if (g.getSpeed() < 0) {
            coord = 0xffff;
        } else {
            coord = g.getSpeed() / SPEED_LSB;
        }

        MathUtil.shortToBytes((short)coord, data, offset);

        offset += 2;

        // A negative angle is packed as 0xff. Otherwise the unit is 5.625 degrees, so 45 gives 8.
        if (g.getUncertaintyAngle() < 0) {
            coord = 0xff;
        } else {
            coord = g.getUncertaintyAngle() / UNCERTAINTY_ANGLE_LSB;
        }

        data[offset++] = (byte)coord;

        // Axis and perp are stored raw in one byte each, so only the low 8 bits are kept.
        coord = g.getUncertaintyAxis();
        data[offset++] = (byte)coord;

        coord = g.getUncertaintyPerp();
        data[offset] = (byte)coord;

        return data;
    }
}
