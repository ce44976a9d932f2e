/*
 * Server stand-in: nav (route, detour, recalc), map, vector-tile and traffic-notify. A route runs
 * from the queried origin to the destination along two legs (north-south, then east-west; a
 * detour, or a route avoiding highways, takes the other corner; the speed follows the vehicle
 * type), with computed maneuvers, distances, headings and polylines; an
 * origin outside the area its roads cover is a bad origin, a destination outside it has no route. A
 * map is a PNG of the requested size showing a street grid around the requested point, with two
 * traffic incidents in view when traffic is wanted; a vector tile carries a grid of roads and a
 * park for each requested tile. Each route's points are kept, so a traffic-notify for it carries
 * the incidents along that route again.
 */
package stubserver;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

final class Routes {
	static final double POLYLINE_SCALE = 186413.51;
	private int routes;
	/** Each route's points, by route id. */
	private final Map<String, List<double[]>> trips = new ConcurrentHashMap<String, List<double[]>>();

	boolean answer(String type, TPSElement q, MutableTPSElement r) {
		if (type.equals("nav"))
			nav(q, r);
		else if (type.equals("map"))
			map(q, r);
		else if (type.equals("vector-tile")) {
			for (TPSElement d : Tps.children(q, "vector-tile-descriptor"))
				tile(r, (int) Tps.num(d, "tx"), (int) Tps.num(d, "ty"), (int) Tps.num(d, "tz"));
		} else if (type.equals("traffic-notify"))
			trafficNotify(q, r);
		else
			return false;
		return true;
	}

	private synchronized void nav(TPSElement q, MutableTPSElement r) {
		TPSElement origin = Tps.child(q, "origin");
		double[] d = Geo.where(Tps.child(q, "destination"));
		double[] o = origin == null ? null : Geo.where(origin);
		if (o == null || !served(o)) {
			Tps.el(r, "route-error", "type", "bad-origin");
			return;
		}
		if (!served(d)) {
			Tps.el(r, "route-error", "type", "no-route");
			return;
		}
		if (Geo.distance(o[0], o[1], d[0], d[1]) < 1) {
			Tps.el(r, "route-error", "type", "empty-route");
			return;
		}
		String id = "route-" + (++routes);
		r.setAttr("route-id", Tps.bytes(id));
		// The north-south roads are highways: a detour, or a route avoiding highways, goes east-west first.
		TPSElement style = Tps.child(q, "route-style");
		boolean detour = Tps.child(q, "detour-avoid") != null;
		for (TPSElement avoid : Tps.children(style, "avoid"))
			detour |= Tps.str(avoid, "value").equals("highway");
		String vehicle = Tps.str(style, "vehicle-type");
		double[] corner = detour ? new double[] {o[0], d[1]} : new double[] {d[0], o[1]};
		List<double[]> points = new ArrayList<double[]>();
		points.add(o);
		if (Geo.distance(o[0], o[1], corner[0], corner[1]) > 1 && Geo.distance(d[0], d[1], corner[0], corner[1]) > 1)
			points.add(corner);
		points.add(d);
		trips.put(id, points);
		for (int i = 1; i < points.size(); i++) {
			double[] a = points.get(i - 1), b = points.get(i);
			double heading = Geo.heading(a[0], a[1], b[0], b[1]);
			String command = "DT.";
			if (i + 1 < points.size()) {
				double[] c = points.get(i + 1);
				command = (Geo.heading(b[0], b[1], c[0], c[1]) - heading + 360) % 360 < 180 ? "TR." : "TL.";
			}
			MutableTPSElement m = Tps.el(r, "nav-maneuver", "distance", (float) Geo.distance(a[0], a[1], b[0], b[1]),
				"speed", vehicle.equals("pedestrian") ? 1.4f : vehicle.equals("bicycle") ? 4.5f : 13.4f,
				"current-heading", (float) heading, "max-instruction-distance", 800f, "command", command, "polyline", polyline(a, b));
			Tps.el(m, "point", "lat", b[0], "lon", b[1]);
			Tps.el(m, "current-roadinfo", "primary", Geo.address(a[0], a[1])[3]);
			Tps.el(m, "turn-roadinfo", "primary", i + 1 < points.size() ? Geo.address(b[0], b[1])[3] : "destination");
		}
		if (Tps.child(q, "want-traffic-notification") != null)
			incidents(r, points);
		if (Tps.child(q, "want-origin-location") != null)
			Geo.location(r, "origin-location", "", Geo.address(o[0], o[1]), o[0], o[1]);
		if (Tps.child(q, "want-destination-location") != null)
			Geo.location(r, "destination-location", "", Geo.address(d[0], d[1]), d[0], d[1]);
	}

	/** An incident halfway along each leg of the route through points, on that leg's road. */
	private static void incidents(MutableTPSElement parent, List<double[]> points) {
		MutableTPSElement incidents = Tps.el(parent, "traffic-incidents");
		for (int i = 1; i < points.size(); i++) {
			double[] a = points.get(i - 1), b = points.get(i);
			double lat = (a[0] + b[0]) / 2, lon = (a[1] + b[1]) / 2;
			String road = Geo.address(a[0], a[1])[3];
			Tps.el(Geo.place(incidents, road, "traffic", "traffic", lat, lon), "traffic-incident", "criticality", i - 1, "utc-offset", "0",
				"start-time", (int) Search.now(-600), "end-time", (int) Search.now(3600), "road", road, "description", "accident on " + road);
		}
	}

	/**
	 * The session the client holds goes on (a trip's first query opens one named for its route),
	 * with the incidents along the route the query names.
	 */
	private void trafficNotify(TPSElement q, MutableTPSElement r) {
		TPSElement p = Tps.child(Tps.child(q, "traffic-record-identifier"), "nav-progress");
		String session = Tps.str(p, "session-id");
		MutableTPSElement record = Tps.el(r, "traffic-record-identifier", "value", session.length() > 0 ? session : Tps.str(p, "route-id") + "/traffic");
		List<double[]> points = trips.get(Tps.str(p, "route-id"));
		if (points != null)
			incidents(record, points);
	}

	/** The stand-in's roads cover the area Geo.point places addresses in; none leads out of it. */
	private static boolean served(double[] p) {
		return p[0] >= 33 && p[0] < 34 && p[1] >= -118 && p[1] < -117;
	}

	/** Ten points from a to b: the first absolute, then 4-byte deltas, then the width byte. */
	static byte[] polyline(double[] a, double[] b) {
		ByteBuffer buf = ByteBuffer.allocate(8 + 9 * 8 + 1);
		int lat = (int) (a[0] * POLYLINE_SCALE), lon = (int) (a[1] * POLYLINE_SCALE);
		buf.putInt(lat).putInt(lon);
		for (int i = 1; i < 10; i++) {
			int nlat = (int) ((a[0] + (b[0] - a[0]) * i / 9) * POLYLINE_SCALE);
			int nlon = (int) ((a[1] + (b[1] - a[1]) * i / 9) * POLYLINE_SCALE);
			buf.putInt(nlat - lat).putInt(nlon - lon);
			lat = nlat;
			lon = nlon;
		}
		return buf.put((byte) 0x40).array();
	}

	/** A PNG of the requested size: a street grid whose spacing follows the scale, the center marked. */
	private void map(TPSElement q, MutableTPSElement r) {
		TPSElement image = Tps.child(q, "image");
		TPSElement source = Tps.child(q, "map-source");
		int w = Math.max(1, (int) Tps.num(image, "width")), h = Math.max(1, (int) Tps.num(image, "height"));
		double[] c = Geo.where(source);
		float scale = (float) Tps.dbl(source, "scale");
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(238, 234, 222));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		int step = Math.max(8, (int) (200 / Math.max(scale, 0.01f)));
		int off = (int) Math.abs((c[0] + c[1]) * 100000) % step;
		for (int x = off; x < w || x < h; x += step) {
			g.fillRect(x, 0, 3, h);
			g.fillRect(0, x, w, 3);
		}
		g.setColor(Color.BLUE);
		g.fillOval(w / 2 - 4, h / 2 - 4, 8, 8);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", png);
		} catch (IOException e) {
			throw new NavServer.Refusal(99, e.toString());
		}
		r.setAttr("image", png.toByteArray());
		r.setAttr("scale", Tps.bytes(scale));
		r.setAttr("rotate", Tps.bytes((float) Tps.dbl(source, "rotate")));
		if (Tps.child(q, "want-traffic") != null) {
			Tps.el(r, "map-has-traffic");
			// an incident a quarter of the image east and west of the center, on the road there
			for (int k = 0; k < 2; k++) {
				double[] p = Geo.move(c[0], c[1], 90 + 180 * k, w / 4 * scale);
				String road = Geo.address(p[0], p[1])[3];
				MutableTPSElement place = Geo.place(Tps.el(r, "proxmatch", "distance", w / 4 * scale), road, "traffic", "traffic", p[0], p[1]);
				Tps.el(place, "traffic-incident", "criticality", k, "utc-offset", "0", "start-time", (int) Search.now(-600),
					"end-time", (int) Search.now(3600), "road", road, "description", "slow traffic on " + road);
			}
		}
		if (Tps.child(q, "identify-center") != null)
			Geo.location(Tps.el(r, "locmatch"), "location", "", Geo.address(c[0], c[1]), c[0], c[1]);
	}

	/** Roads across the tile at a quarter and three quarters of its width and height, and a park. */
	private void tile(MutableTPSElement r, int tx, int ty, int tz) {
		MutableTPSElement t = Tps.el(r, "vector-tile", "tx", tx, "ty", ty, "tz", tz);
		for (int k = 0; k < 4; k++) {
			int at = k % 2 == 0 ? 64 : 192;
			boolean across = k < 2;
			MutableTPSElement road = Tps.el(t, k == 0 ? "road-arterial" : "road-local",
				"label", Geo.STREETS[Math.abs(tx * 3 + ty * 5 + k) % Geo.STREETS.length], "priority", k == 0 ? 2 : 4, "lanes", k == 0 ? 2 : 1);
			Tps.el(road, "polyline-pack", "value", across ? pack(0, at, 255, at) : pack(at, 0, at, 255));
		}
		Tps.el(Tps.el(t, "area-parks", "label", "Park", "priority", 6), "polyline-pack", "value",
			pack(100, 100, 150, 100, 150, 150, 100, 150, 100, 100));
	}

	/** Tile coordinates 0..255, x and y bits interleaved (x first) into two bytes per point. */
	static byte[] pack(int... xy) {
		byte[] b = new byte[xy.length];
		for (int i = 0; i < xy.length; i += 2) {
			int v = 0;
			for (int bit = 7; bit >= 0; bit--)
				v |= (((xy[i] >> bit) & 1) << (2 * bit + 1)) | (((xy[i + 1] >> bit) & 1) << (2 * bit));
			b[i] = (byte) (v >> 8);
			b[i + 1] = (byte) v;
		}
		return b;
	}
}
