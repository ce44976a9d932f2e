/*
 * Holds a latitude/longitude pair and converts it to and from a "point" TPS element. Each double
 * is stored as its raw 64-bit pattern in a long attribute, so fromTPS restores exactly the value
 * toTPS wrote.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpslong;

public class Point {

	public double lat;
	public double lon;
	
	public Point(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}
	
	public MutableTPSElement toTPS() {
		MutableTPSElement e = new MutableTPSElement("point");
		tpslong.set(e, "lat", Double.doubleToLongBits(lat));
		tpslong.set(e, "lon", Double.doubleToLongBits(lon));
		return e;
	}
	
	public static Point fromTPS(TPSElement pe) {
		double lat = Double.longBitsToDouble(tpslong.get(pe, "lat"));
		double lon = Double.longBitsToDouble(tpslong.get(pe, "lon"));
		return new Point(lat, lon);
	}
	
	public boolean equals(Point point) {
		return lat == point.lat && lon == point.lon;
	} 	
}
