/*
 * Converts between GPS-epoch seconds and Java epoch milliseconds using a fixed epoch offset.
 */
package com.jalnetec.util;

public class DateTimeUtil
{
	// EPOCH_OFFSET of GPS's time stamp
	public static final long EPOCH_OFFSET = 315964800000L;
	
	public static final long getJavaTimeFromGPSTime (long gpsTime)
	{
	    return getJavaTimeFromGPSTime(gpsTime, 0);
	}
	
	public static final long getJavaTimeFromGPSTime (long gpsTime, int utcOffset)
	{
		// Adds utcOffset seconds before scaling to milliseconds and shifting by the epoch offset.
		return ((gpsTime+utcOffset)*1000L+EPOCH_OFFSET);
	}
	
	public static final int getGpsServerTimeFromJavaTime(long javaTime) {
	    return (int)((javaTime - EPOCH_OFFSET)/ 1000);
	}
	
}
