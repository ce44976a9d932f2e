/*
 * Holds a set of analytics settings, ten int values plus a long result code, and turns them into
 * bytes and back. serialize writes the ten ints as a fixed 40-byte block and deserialize reads
 * them back in the same order, so the two field sequences must stay in step. equals compares those
 * same ten ints, which lets the manager skip rewriting a stored copy that hasn't changed.
 */
package com.jalnetec.nb.analytics.internal;

import com.jalnetec.debug.Debug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AnalyticsInformation {
	/**
	 * Zero in a priority field turns logging for that category off, and the manager also reads a
	 * zero hold time or request size as no limit, so an all-default object logs nothing and never
	 * triggers an upload by those two checks.
	 */
	public static final int NO_LOGGING = 0;

	private int maxHoldTime;
	
	private int maxDateAge;
	
	private int maxRequestSize;
	
	private int goldEventPriority;
	
	private int premiumPlacementPriority;
	
	private int enhancedPOIPriority;
	
	private int standardPOIPriority;
	
	private int routeTrackingPriority;
	
	private int gpsProbePriority;
	
	private int gpsProbeSampleRate;
	
	/**
	 * resultCode is neither written by serialize nor compared by equals, so it doesn't survive a
	 * round trip and never affects equality.
	 */
	private long resultCode;

	public int getMaxHoldTime() {
		return maxHoldTime;
	}

	public void setMaxHoldTime(int maxHoldTime) {
		this.maxHoldTime = maxHoldTime;
	}

	public int getMaxDateAge() {
		return maxDateAge;
	}

	public void setMaxDateAge(int maxDateAge) {
		this.maxDateAge = maxDateAge;
	}

	public int getMaxRequestSize() {
		return maxRequestSize;
	}

	public void setMaxRequestSize(int maxRequestSize) {
		this.maxRequestSize = maxRequestSize;
	}

	public int getGoldEventPriority() {
		return goldEventPriority;
	}

	public void setGoldEventPriority(int goldEventPriority) {
		this.goldEventPriority = goldEventPriority;
	}

	public int getPremiumPlacementPriority() {
		return premiumPlacementPriority;
	}

	public void setPremiumPlacementPriority(int premiumPlacementPriority) {
		this.premiumPlacementPriority = premiumPlacementPriority;
	}

	public int getEnhancedPOIPriority() {
		return enhancedPOIPriority;
	}

	public void setEnhancedPOIPriority(int enhancedPOIPriority) {
		this.enhancedPOIPriority = enhancedPOIPriority;
	}

	public int getStandardPOIPriority() {
		return standardPOIPriority;
	}

	public void setStandardPOIPriority(int standardPOIPriority) {
		this.standardPOIPriority = standardPOIPriority;
	}

	public int getRouteTrackingPriority() {
		return routeTrackingPriority;
	}

	public void setRouteTrackingPriority(int routeTrackingPriority) {
		this.routeTrackingPriority = routeTrackingPriority;
	}

	public int getGpsProbePriority() {
		return gpsProbePriority;
	}

	public void setGpsProbePriority(int gpsProbePriority) {
		this.gpsProbePriority = gpsProbePriority;
	}

	public int getGpsProbeSampleRate() {
		return gpsProbeSampleRate;
	}

	public void setGpsProbeSampleRate(int gpsProbeSampleRate) {
		this.gpsProbeSampleRate = gpsProbeSampleRate;
	}

	public long getResultCode() {
		return resultCode;
	}

	public void setResultCode(long resultCode) {
		this.resultCode = resultCode;
	}
	
	/**
	 * Returns 40 bytes, four per field in the order below, each int high byte first as
	 * DataOutputStream writes it; out stays null only if a write throws, in which case the error
	 * is logged.
	 */
	public byte[] serialize() {
		byte[] out = null;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		try {
			dos.writeInt(maxHoldTime);  //4 bytes
			dos.writeInt(maxDateAge);  //4 bytes
			dos.writeInt(maxRequestSize);  //4 bytes
			dos.writeInt(goldEventPriority);  //4 bytes
			dos.writeInt(premiumPlacementPriority);  //4 bytes
			dos.writeInt(enhancedPOIPriority);  //4 bytes
			dos.writeInt(standardPOIPriority);  //4 bytes
			dos.writeInt(routeTrackingPriority);  //4 bytes
			dos.writeInt(gpsProbePriority);  //4 bytes
			dos.writeInt(gpsProbeSampleRate);  //4 bytes
			dos.flush();
			
			out = baos.toByteArray();
		}catch(Exception e) {
			Debug.log(e);
		}finally {
			
			try {
				dos.close();
				baos.close();
			} catch (IOException e) {
				// closing in-memory streams; nothing to do
			}
		}
		
		return out;
	}

	/**
	 * Reads the fields in the order serialize wrote them. If in holds fewer than 40 bytes, readInt
	 * throws, the error is logged and the object is still returned with the unread fields left at
	 * 0; bytes past the fortieth are ignored.
	 */
	public static AnalyticsInformation deserialize(byte[] in) {
		ByteArrayInputStream bais = new ByteArrayInputStream(in);
		DataInputStream dis = new DataInputStream(bais);
		
		AnalyticsInformation info = null;
		try {
			info = new AnalyticsInformation();
			info.setMaxHoldTime(dis.readInt());  //4 bytes
			info.setMaxDateAge(dis.readInt());  //4 bytes
			info.setMaxRequestSize(dis.readInt());  //4 bytes
			info.setGoldEventPriority(dis.readInt());  //4 bytes
			info.setPremiumPlacementPriority(dis.readInt());  //4 bytes
			info.setEnhancedPOIPriority(dis.readInt());  //4 bytes
			info.setStandardPOIPriority(dis.readInt());  //4 bytes
			info.setRouteTrackingPriority(dis.readInt());  //4 bytes
			info.setGpsProbePriority(dis.readInt());  //4 bytes
			info.setGpsProbeSampleRate(dis.readInt());  //4 bytes
			
		}catch(Exception e) {
			Debug.log(e);
		}finally {
			try {
				dis.close();
				bais.close();
			} catch (IOException e) {
				// closing in-memory streams; nothing to do
			}
		}
		
		return info;
	}
	
	/**
	 * Returns false for null, since instanceof fails on it; two objects that differ only in
	 * resultCode are equal.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof AnalyticsInformation))
			return false;
		
		AnalyticsInformation other = (AnalyticsInformation) obj;
		
		return maxHoldTime == other.maxHoldTime && maxDateAge == other.maxDateAge &&
			maxRequestSize == other.maxRequestSize && goldEventPriority == other.goldEventPriority &&
			premiumPlacementPriority == other.premiumPlacementPriority &&
			enhancedPOIPriority == other.enhancedPOIPriority &&
			standardPOIPriority == other.standardPOIPriority &&
			routeTrackingPriority == other.routeTrackingPriority &&
			gpsProbePriority == other.gpsProbePriority &&
			gpsProbeSampleRate == other.gpsProbeSampleRate;
	}
}
