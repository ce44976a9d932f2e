/*
 * Server stand-in: geometry and places. A point is derived from any text (so the same address
 * always lands on the same spot), an address is derived from any point, and distances and
 * headings are computed on the sphere. Builds the location/place elements the client parses.
 */
package stubserver;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;

import java.util.List;

final class Geo {
	static final String[] STREETS = {"Main St", "Oak Ave", "Pine St", "Lake Dr", "Hill Rd", "Park Ave", "Elm St", "River Rd"};
	static final String[] CITIES = {"Springfield", "Riverside", "Fairview", "Greenville"};
	static final String[] STATES = {"CA", "WA", "OR", "NV"};
	static final double R = 6371000;

	private Geo() {
	}

	/** A point in a 1 x 1 degree area, derived from the text. */
	static double[] point(String text) {
		int h = text.trim().toLowerCase().hashCode();
		return new double[] {33.0 + ((h >>> 16) & 0xffff) / 65536.0, -118.0 + (h & 0xffff) / 65536.0};
	}

	/** type, sa, xstr, str, city, state, postal, airport, county, country for a point. */
	static String[] address(double lat, double lon) {
		int a = (int) Math.abs(Math.round(lat * 10000));
		int b = (int) Math.abs(Math.round(lon * 10000));
		int c = (a + b) % CITIES.length;
		return new String[] {"street", String.valueOf(100 + (a + b) % 9000), "", STREETS[(a * 7 + b) % STREETS.length],
			CITIES[c], STATES[c], String.valueOf(90000 + a % 1000), "", CITIES[c] + " County", "US"};
	}

	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * R * Math.asin(Math.sqrt(h));
	}

	/** Compass heading from the first point to the second, 0..360. */
	static double heading(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
		double y = Math.sin(dl) * Math.cos(p2);
		double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
		return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}

	/** The point meters away from lat/lon on the given heading. */
	static double[] move(double lat, double lon, double heading, double meters) {
		double h = Math.toRadians(heading);
		return new double[] {lat + Math.toDegrees(meters * Math.cos(h) / R),
			lon + Math.toDegrees(meters * Math.sin(h) / (R * Math.cos(Math.toRadians(lat))))};
	}

	/** The point a query gives: point{lat,lon} or the last gps{packed} under it, or the middle of box. */
	static double[] where(TPSElement q) {
		TPSElement box = Tps.child(q, "box");
		if (box != null) {
			double[] a = where(Tps.children(box, "point").get(0));
			double[] b = where(Tps.children(box, "point").get(Tps.children(box, "point").size() - 1));
			return new double[] {(a[0] + b[0]) / 2, (a[1] + b[1]) / 2};
		}
		if (q.getName().equals("point"))
			return new double[] {Tps.dbl(q, "lat"), Tps.dbl(q, "lon")};
		List<TPSElement> fixes = Tps.children(q, "gps");
		if (!fixes.isEmpty()) {
			byte[] p = fixes.get(fixes.size() - 1).getAttr("packed");
			final double lsb = 5.36441803e-06;
			return new double[] {java.nio.ByteBuffer.wrap(p, 4, 4).getInt() * lsb, java.nio.ByteBuffer.wrap(p, 8, 4).getInt() * lsb};
		}
		TPSElement next = Tps.child(q, "point");
		if (next == null)
			next = Tps.child(q, "position");
		if (next == null)
			throw new NavServer.Refusal(3, "no position");
		return where(next);
	}

	/** location{name}/address/point, or the same under another element name. */
	static MutableTPSElement location(MutableTPSElement parent, String tag, String name, String[] a, double lat, double lon) {
		MutableTPSElement l = Tps.el(parent, tag, "name", name);
		Tps.el(l, "address", "type", a[0], "sa", a[1], "xstr", a[2], "str", a[3], "city", a[4], "state", a[5], "postal", a[6],
			"airport", a[7], "county", a[8], "country", a[9]);
		Tps.el(l, "point", "lat", lat, "lon", lon);
		return l;
	}

	/** place{name}/location, phone, category: a place at lat/lon. */
	static MutableTPSElement place(MutableTPSElement parent, String name, String code, String category, double lat, double lon) {
		MutableTPSElement p = Tps.el(parent, "place", "name", name);
		location(p, "location", "", address(lat, lon), lat, lon);
		int n = (int) Math.abs(Math.round(lat * 1e5 + lon * 1e5)) % 10000;
		Tps.el(p, "phone", "kind", "primary", "country", "1", "area", "555", "number", String.format("555%04d", n));
		Tps.el(p, "category", "code", code, "name", category);
		return p;
	}
}
