/*
 * Server stand-in: geocode, reverse-geocode and proxpoi (POI and traffic-incident schemes here;
 * fuel, event, movie and weather listings in Listings). Answers are computed from the query: points
 * derived from the queried text, places laid out around the queried point and named from the
 * queried name or category, distances measured, pages cut by iter-command.
 */
package stubserver;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;

import java.util.HashMap;
import java.util.Map;

final class Search {
	static final long GPS_EPOCH = 315964800L;

	boolean answer(String type, TPSElement q, MutableTPSElement r) {
		if (type.equals("geocode"))
			geocode(q, r);
		else if (type.equals("reverse-geocode")) {
			double[] p = Geo.where(q);
			Geo.location(r, "location", "", Geo.address(p[0], p[1]), p[0], p[1]);
		} else if (type.equals("proxpoi"))
			proxpoi(q, r);
		else
			return false;
		return true;
	}

	/** The queried address at a point derived from it; blank parts filled from that point. */
	private void geocode(TPSElement q, MutableTPSElement r) {
		TPSElement a = Tps.child(q, "address");
		String[] names = {"type", "sa", "xstr", "str", "city", "state", "postal", "airport", "county", "country"};
		String[] v = new String[names.length];
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < names.length; i++) {
			v[i] = Tps.str(a, names[i]);
			if (i > 0)
				key.append(v[i]).append(' ');
		}
		if (v[0].equals("freeform")) {
			String[] parts = Tps.str(a, "freeform").split(",");
			String first = parts[0].trim();
			int sp = first.indexOf(' ');
			boolean numbered = sp > 0 && first.substring(0, sp).matches("\\d+");
			v[1] = numbered ? first.substring(0, sp) : "";
			v[3] = numbered ? first.substring(sp + 1) : first;
			v[4] = parts.length > 1 ? parts[1].trim() : "";
			v[5] = parts.length > 2 ? parts[2].trim() : "";
			v[0] = "street";
			key.append(Tps.str(a, "freeform"));
		}
		// nothing to locate without a street, city, postal code or airport; a street without a
		// city or postal code is found once in each city
		boolean found = (v[3] + v[4] + v[6] + v[7]).matches(".*\\w.*");
		boolean everyCity = found && v[4].length() == 0 && v[6].length() == 0 && v[7].length() == 0;
		int total = !found ? 0 : everyCity ? Geo.CITIES.length : 1;
		TPSElement slice = Tps.child(q, "sliceres");
		int start = slice == null ? 0 : Math.min((int) Tps.num(slice, "start"), total);
		int end = slice == null ? total : Math.min((int) Tps.num(slice, "end"), total);
		for (int m = start; m < end; m++) {
			String[] w = v.clone();
			if (everyCity) {
				w[4] = Geo.CITIES[m];
				w[5] = Geo.STATES[m];
			}
			double[] p = Geo.point(key.toString() + (everyCity ? w[4] : ""));
			String[] derived = Geo.address(p[0], p[1]);
			for (int i = 4; i < w.length; i++)
				if (w[i].length() == 0 && i != 7)
					w[i] = derived[i];
			Geo.location(Tps.el(r, "locmatch", "accuracy", 100), "location", w[7], w, p[0], p[1]);
		}
		Tps.el(r, "sliceres", "start", start, "end", end, "total", total);
	}

	private void proxpoi(TPSElement q, MutableTPSElement r) {
		String scheme = Tps.str(q, "scheme");
		Map<String, String> filter = new HashMap<String, String>();
		for (TPSElement p : Tps.children(Tps.child(q, "search-filter"), "pair"))
			filter.put(Tps.str(p, "key"), Tps.str(p, "value"));
		double[] c = Geo.where(q);
		TPSElement iter = Tps.child(q, "iter-command");
		int number = iter == null ? 10 : (int) Tps.num(iter, "number");
		int total = scheme.equals("traffic-incident") ? 5 : 3 * Math.max(number, 1);
		int start = 0;
		String command = Tps.str(iter, "command");
		String state = Tps.str(iter, "state");
		if (state.matches("\\d+") && command.equals("next"))
			start = Integer.parseInt(state) + number;
		else if (state.matches("\\d+") && command.equals("prev"))
			start = Math.max(0, Integer.parseInt(state) - number);
		if (new Listings().answer(scheme, filter, c, start, number, r))
			return;
		// a name with no letter or digit in it names no place
		String asked = filter.containsKey("name") ? filter.get("name") : "";
		if (asked.length() > 0 && !asked.matches(".*\\w.*"))
			total = 0;
		int end = Math.min(total, start + number);
		MutableTPSElement it = Tps.el(r, "iter-result", "state", String.valueOf(start));
		if (end >= total)
			Tps.el(it, "exhausted");
		String name = asked.length() > 0 ? asked : filter.containsKey("category") && filter.get("category").length() > 0 ? filter.get("category") : scheme;
		for (int i = start; i < end; i++) {
			double[] p = Geo.move(c[0], c[1], (i * 137.5) % 360, 150 + 120 * i);
			MutableTPSElement m = Tps.el(r, "proxmatch", "distance", (float) Geo.distance(c[0], c[1], p[0], p[1]));
			MutableTPSElement place = Geo.place(m, name + " " + (i + 1), filter.containsKey("category") ? filter.get("category") : scheme, name, p[0], p[1]);
			if (scheme.equals("traffic-incident"))
				Tps.el(place, "traffic-incident", "criticality", filter.containsKey("severity") ? Integer.parseInt(filter.get("severity")) : i % 4, "utc-offset", "0", "start-time", (int) now(-3600 * i),
					"end-time", (int) now(3600 * (i + 1)), "road", Geo.address(p[0], p[1])[3], "description", "Slow traffic " + (i + 1));
		}
	}

	static long now(long offset) {
		return System.currentTimeMillis() / 1000 - GPS_EPOCH + offset;
	}
}
