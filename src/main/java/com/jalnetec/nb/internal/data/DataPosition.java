/*
 * Builds a position element from a Position. Its variant attribute and its single child depend on
 * the position type: a point with lat/lon for a plain point, or a GPS element built by
 * CoreTPSUtil.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.pal.gps.GPSPosition;
import com.jalnetec.pal.gps.Position;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.attrio.tpsdouble;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.util.internal.CoreTPSUtil;

public class DataPosition {

	public static MutableTPSElement buildTPS(Position pos) {
		MutableTPSElement position = new MutableTPSElement("position");

		// The casts rely on the type code matching the class, and a mismatch throws
		// ClassCastException. Any code other than 1 or 2 returns a bare position element with no
		// variant and no child.
		switch (pos.getPositionType()) {
		case 1: {
			com.jalnetec.pal.gps.Point point = (com.jalnetec.pal.gps.Point) pos;
			tpsstr.set(position, "variant", "point");
			MutableTPSElement point2 = new MutableTPSElement("point");
			position.attach(point2);
			tpsdouble.set(point2, "lat", point.getLatitude());
			tpsdouble.set(point2, "lon", point.getLongitude());
			break;
		}
		case 2: {
			GPSPosition gpsPos = (GPSPosition) pos;
			tpsstr.set(position, "variant", "gps");
			MutableTPSElement gps = CoreTPSUtil.buildTPS(gpsPos);
			position.attach(gps);
			break;
		}
		}
		return position;
	}

}
