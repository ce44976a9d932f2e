/*
 * Stores a compact GPS trace as one base position plus offsets from it. reset records the base
 * time and coordinates and packs the base position. Each addNext call converts a later position
 * into a 12-byte record of time, latitude and longitude deltas, heading, speed and uncertainty
 * values, and appends it to offsets. If the position does not fit, addNext returns false and adds
 * nothing. AnalyticsRequest sends basePacked as the gps element and each offsets entry as a
 * gps-offset.
 */
package com.jalnetec.nb.analytics.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.pal.gps.GPSPosition;
import com.jalnetec.util.MathUtil;
import com.jalnetec.util.internal.CoreTPSUtil;

import java.util.Vector;

public class GPSProbeEvent {
	
	private long navSessionId;
	private double baseLat;
	private double baseLon;
	private long baseTime;
	private byte[] basePacked;
	private String packingVersion = "1.1" ;
	private Vector offsets = new Vector();
	
	public GPSProbeEvent() {}
	
	public GPSProbeEvent(GPSPosition base) {
		reset(base);
	}
	
	public void reset(GPSPosition base) {
		baseTime = base.getTime();
		baseLat = base.getLatitude();
		baseLon = base.getLongitude();
		basePacked = CoreTPSUtil.packGPSPosition(base);
	}
	
	public  boolean addNext(GPSPosition fix)  {
		
		short heading = 0;
		short speed = 0;
		byte angle = 0;
		byte unca = 0;
		byte uncp = 0;
		double tmp = 0.0;
		
		//time can be packed into one byte - 255 seconds from base.
		long delta = fix.getTime() - baseTime;
		// Delta 200 is accepted and later packed as byte -56, the same bit pattern; a position
		// before the base or more than 255 after it is refused.
		short time = (short)delta;
		if (delta < 0 || delta > 255)
			return false;
		
		//latitude and longitude deltas have to fit in 16 bits
		int latOff = (int)((fix.getLatitude() - baseLat) / 5.36441803e-06);
		// A latitude difference of 0.001 gives 0.001 / 5.36441803e-06 = 186.4, truncated to 186.
		int lonOff = (int)((fix.getLongitude() - baseLon) / 5.36441803e-06);
		if (latOff > 32767 || latOff < -32767 || lonOff > 32767 || lonOff < -32767)
			return false;
		
		//heading, -999 means no heading
		tmp = (fix.getHeading() == -999.0) ? 
				65535.0 : 
					(fix.getHeading() / 0.3515625);
		// A missing heading becomes 65535, which the casts store as short -1 (all bits set);
		// heading 90 gives 256.
		heading = (short)(int)tmp;
		
		//speed
		tmp = (fix.getSpeed() <= 0.0) ? 65535.0 : (fix.getSpeed() / 0.25);
		// Speed 3 gives 12; zero or negative speed becomes 65535, stored as short -1.
		speed = (short)(int)tmp;
		
		tmp = (fix.getUncertaintyAngle() <= 0.0) ? 65535.0 : 
			(fix.getUncertaintyAngle() / 5.625);
		angle = (byte)(int)tmp;
		//values outside 1..30 meters are stored as 30
		tmp = fix.getUncertaintyAxis();
		if (tmp < 1.0 || tmp >= 30.0) 
			tmp = 30.0;
		// Truncated, so 12.7 becomes 12, while 0.5 is first replaced by 30.
		unca = (byte)(int)tmp;
		//values outside 1..30 meters are stored as 30
		tmp = fix.getUncertaintyPerp();
		if (tmp < 1.0 || tmp >= 30.0) 
			tmp = 30.0;
		uncp = (byte)(int)tmp;
		offsets.addElement(pack((byte)time, (short)latOff, (short)lonOff, heading,  speed, angle, unca, uncp));
		return true;
	}
	
	public byte[] getBasePacked(){
		return basePacked;
	}
	
	public Vector getOffsets(){
		return offsets;
	}
	
	public void setOffsets(Vector offsets){
		this.offsets = offsets;
	}
	
	public long getNavSessionId() {
		return navSessionId;
	}

	public void setNavSessionId(long navSessionId) {
		this.navSessionId = navSessionId;
	}
	
	public String getPackingVersion(){
		return packingVersion;
	}
	
	public void setPackingVersion(String packingVersion){
		this.packingVersion = packingVersion;
	}
	
	private byte[] pack(byte time, short latOff, short lonOff, short heading, 
			short speed, byte angle, byte unca, byte uncp) {

		if (BuildConfig.DEBUG) {
			Debug.log("time=" + time + ",lat offset=" + latOff + ",lon offset=" + lonOff + ",heading=" + heading + ", speed=" + speed);
		}
		
		// Byte 0 holds time, bytes 1-2 latitude, 3-4 longitude, 5-6 heading, 7-8 speed, and bytes
		// 9 to 11 angle, unca and uncp.
		byte[] packed = new byte[12];
		packed[0] = time;
		MathUtil.shortToBytes(latOff, packed, 1);
		MathUtil.shortToBytes(lonOff, packed, 3);
		MathUtil.shortToBytes(heading, packed, 5);
		MathUtil.shortToBytes(speed, packed, 7);
		packed[9] = angle;
		packed[10] = unca;
		packed[11] = uncp;

		return packed;
	}
	
	public double getBaseLat() {
		return baseLat;
	}

	public double getBaseLon() {
		return baseLon;
	}

	public long getBaseTime() {
		return baseTime;
	}

	public void setBaseLat(double baseLat) {
		this.baseLat = baseLat;
	}

	public void setBaseLon(double baseLon) {
		this.baseLon = baseLon;
	}

	public void setBasePacked(byte[] basePacked) {
		this.basePacked = basePacked;
	}

	public void setBaseTime(long baseTime) {
		this.baseTime = baseTime;
	}
}
