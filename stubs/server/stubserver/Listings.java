/*
 * Server stand-in: the proxpoi listings (fuel prices, events, movies and the theaters showing a
 * movie, weather). Everything is computed from the query: how many events of a type a day brings
 * and the prices, temperatures and places follow from the queried point and day; the movie list
 * is cut by the queried genre, showing, title and sort; each page is cut by iter-command.
 */
package stubserver;

import com.jalnetec.tps.MutableTPSElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Listings {
	static final String[] EVENT_TYPES = {"concerts", "sports", "theater", "family"};
	static final String[] VENUES = {"Music Hall", "Stadium", "Playhouse", "Park"};
	static final String[] GENRES = {"GAA", "GCO", "GDR", "GFD", "GFA", "GHS"};
	static final String[] GENRE_NAMES = {"Action", "Comedy", "Drama", "Documentary", "Family", "Horror"};
	static final String[] TITLE_WORDS = {"Story", "Night", "Road"};
	static final String[] MPAA = {"PG-13", "R", "PG"};
	static final String[] FUELS = {"r", "e", "d"};
	static final String[] FUEL_NAMES = {"Regular", "Ethanol", "Diesel"};
	static final String[] FUEL_PRODUCTS = {"Unleaded", "E85", "Diesel"};
	static final double[] FUEL_BASE = {2.99, 2.59, 3.29};
	static final String[] CONDITIONS = {"Sunny", "Cloudy"};

	/**
	 * Answers a fuel, event, movie or weather query with the page [start, start + number) and
	 * its iter-result; false for any other scheme.
	 */
	boolean answer(String scheme, Map<String, String> filter, double[] c, int start, int number, MutableTPSElement r) {
		int end = start + number;
		int total;
		if (filter.containsKey("fuel-type"))
			total = fuel(r, filter, c, start, end);
		else if (scheme.equals("event"))
			total = events(r, filter, c, start, end);
		else if (scheme.equals("movie") && filter.containsKey("movie-id"))
			total = theaters(r, filter, c, start, end);
		else if (scheme.equals("movie"))
			total = movies(r, filter, start, end);
		else if (scheme.equals("weather"))
			total = weather(r, filter, c);
		else
			return false;
		MutableTPSElement it = Tps.el(r, "iter-result", "state", String.valueOf(start));
		if (end >= total)
			Tps.el(it, "exhausted");
		return true;
	}

	/** A number from 0 up that a point (to about 100 m) and a salt give. */
	static int cell(double[] c, long salt) {
		long h = Math.round(c[0] * 1000) * 31 + Math.round(c[1] * 1000) * 17 + salt * 7919;
		return (int) Math.abs(h % 100000);
	}

	static String capital(String s) {
		return s.length() == 0 ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	static String asked(Map<String, String> filter) {
		return filter.containsKey("name") ? filter.get("name").trim().toLowerCase() : "";
	}

	/** The i-th place around c, farther out with each i. */
	static double[] around(double[] c, int i) {
		return Geo.move(c[0], c[1], (i * 137.5) % 360, 150 + 120 * i);
	}

	static MutableTPSElement match(MutableTPSElement r, double[] c, double[] p) {
		return Tps.el(r, "proxmatch", "distance", (float) Geo.distance(c[0], c[1], p[0], p[1]));
	}

	static long time(Map<String, String> filter, String key) {
		String t = filter.get(key);
		return t != null && t.matches("\\d+") ? Long.parseLong(t) : Search.now(0);
	}

	/** Stations nearest first, each with all fuels (the queried one first); low and average over all. */
	private static int fuel(MutableTPSElement r, Map<String, String> filter, double[] c, int start, int end) {
		int type = Arrays.asList(FUELS).indexOf(filter.get("fuel-type"));
		int total = type < 0 ? 0 : 10 + cell(c, 0) % 15;
		double sum = 0, low = Double.MAX_VALUE;
		for (int i = 0; i < total; i++) {
			double price = price(around(c, i), type);
			sum += price;
			low = Math.min(low, price);
			if (i < start || i >= end)
				continue;
			double[] p = around(c, i);
			MutableTPSElement place = Geo.place(match(r, c, p), Geo.address(p[0], p[1])[3] + " Gas " + (i + 1), "XCF", "Gas Stations", p[0], p[1]);
			for (int k = 0; k < FUELS.length; k++) {
				int f = (type + k) % FUELS.length;
				product(place, f, price(p, f));
			}
		}
		if (total > 0) {
			MutableTPSElement s = Tps.el(r, "fuel-price-summary");
			Tps.el(product(s, type, low), "low");
			Tps.el(product(s, type, Math.round(sum / total * 100) / 100.0), "average");
		}
		return total;
	}

	static double price(double[] p, int type) {
		return FUEL_BASE[type] + cell(p, type) % 50 / 100.0;
	}

	private static MutableTPSElement product(MutableTPSElement parent, int type, double price) {
		MutableTPSElement f = Tps.el(parent, "fuel-product");
		Tps.el(f, "price", "value", price, "currency", "USD");
		Tps.el(f, "fuel-type", "code", FUELS[type], "product-name", FUEL_PRODUCTS[type], "type-name", FUEL_NAMES[type]);
		return f;
	}

	/** How many events of a type the day (GPS seconds / 86400) brings near c. */
	static int eventCount(double[] c, int type, long day) {
		return 1 + cell(c, day * 10 + type) % 6;
	}

	/** The numbers of the events of a type on a day whose name holds the asked text. */
	static List<Integer> eventsOf(double[] c, int type, long time, String asked) {
		List<Integer> l = new ArrayList<Integer>();
		for (int j = 0; j < eventCount(c, type, time / 86400); j++)
			if ((capital(EVENT_TYPES[type]) + " " + (j + 1)).toLowerCase().contains(asked))
				l.add(j);
		return l;
	}

	/**
	 * Type "All": a summary per type and day for three days from start-time (kid friendly: family
	 * events only), each with the filter that lists its events; one type: the events themselves.
	 */
	private static int events(MutableTPSElement r, Map<String, String> filter, double[] c, int start, int end) {
		String code = filter.containsKey("event-type") ? filter.get("event-type") : "All";
		long from = time(filter, "start-time");
		if (code.equalsIgnoreCase("All")) {
			for (int d = 0; d < 3; d++) {
				for (int t = 0; t < EVENT_TYPES.length; t++) {
					int n = eventsOf(c, t, from + d * 86400L, asked(filter)).size();
					if (n == 0 || "KidFriendly".equals(filter.get("rating")) && !EVENT_TYPES[t].equals("family"))
						continue;
					MutableTPSElement s = Tps.el(r, "proxmatch-summary", "count", n, "time", from + d * 86400L, "utc-offset", "0");
					Tps.el(s, "category", "code", EVENT_TYPES[t], "name", capital(EVENT_TYPES[t]));
					MutableTPSElement sf = Tps.el(s, "search-filter");
					Tps.el(sf, "pair", "key", "event-type", "value", EVENT_TYPES[t]);
					Tps.el(sf, "pair", "key", "start-time", "value", String.valueOf(from + d * 86400L));
					Tps.el(sf, "pair", "key", "name", "value", asked(filter));
				}
			}
			return 0;
		}
		int t = Arrays.asList(EVENT_TYPES).indexOf(code);
		List<Integer> found = t < 0 ? new ArrayList<Integer>() : eventsOf(c, t, from, asked(filter));
		for (int i = start; i < Math.min(end, found.size()); i++) {
			int j = found.get(i);
			double[] p = around(c, j);
			MutableTPSElement place = Geo.place(match(r, c, p), Geo.address(p[0], p[1])[4] + " " + VENUES[t], "venue", "Venues", p[0], p[1]);
			show(place, capital(EVENT_TYPES[t]) + " " + (j + 1), 1 + j % 5, null, from + 3600L * (1 + j % 5));
		}
		return found.size();
	}

	/** event{event-content{name}/rating, two performances three hours apart from first}. */
	private static void show(MutableTPSElement place, String name, int star, String mpaa, long first) {
		MutableTPSElement e = Tps.el(place, "event");
		MutableTPSElement content = Tps.el(e, "event-content", "name", name);
		if (mpaa == null)
			Tps.el(content, "rating", "star", star);
		else
			Tps.el(content, "rating", "star", star, "mpaa", mpaa);
		for (int k = 0; k < 2; k++)
			Tps.el(e, "event-performance", "start-time", (int) (first + 3 * 3600L * k), "end-time", (int) (first + 3600L * (3 * k + 2)),
				"utc-offset", "0");
	}

	static String title(int m) {
		return GENRE_NAMES[m / 3] + " " + TITLE_WORDS[m % 3];
	}

	/** Days from today to the movie's release (negative: released). */
	static int release(int m) {
		return (m * 7) % 36 - 24;
	}

	static int stars(int m) {
		return 1 + (m * 3 + 1) % 5;
	}

	static String mpaa(int m) {
		return GENRES[m / 3].equals("GFA") ? "G" : MPAA[m % 3];
	}

	/** The movies of the genre and showing (or showing on the start-time day) that hold the title asked, sorted. */
	private static int movies(MutableTPSElement r, Map<String, String> filter, int start, int end) {
		String genre = filter.containsKey("genre") ? filter.get("genre") : "All";
		String showing = filter.get("showing");
		long day = Math.round((time(filter, "start-time") - Search.now(0)) / 86400.0);
		List<Integer> found = new ArrayList<Integer>();
		for (int m = 0; m < GENRES.length * TITLE_WORDS.length; m++) {
			int rel = release(m);
			boolean shown = showing == null ? rel <= day
				: showing.equals("OpeningThisWeek") ? rel > 0 && rel <= 7 : showing.equals("ComingSoon") ? rel > 7 : rel <= 0;
			if (shown && (genre.equals("All") || genre.equals(GENRES[m / 3])) && title(m).toLowerCase().contains(asked(filter)))
				found.add(m);
		}
		final String sort = String.valueOf(filter.get("sort-by"));
		Collections.sort(found, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				int byTitle = title(a).compareTo(title(b));
				if (sort.equals("MostRecent"))
					return release(a) != release(b) ? release(b) - release(a) : byTitle;
				if (sort.equals("MostPopular"))
					return stars(a) != stars(b) ? stars(b) - stars(a) : byTitle;
				return byTitle;
			}
		});
		for (int i = start; i < Math.min(end, found.size()); i++) {
			int m = found.get(i);
			MutableTPSElement pc = Tps.el(r, "proxmatch-content");
			Tps.el(Tps.el(pc, "event-content", "name", title(m)), "rating", "star", stars(m), "mpaa", mpaa(m));
			Tps.el(Tps.el(pc, "search-filter"), "pair", "key", "movie-id", "value", String.valueOf(m));
		}
		return found.size();
	}

	/** The theaters near c that show the movie, each with its show times. */
	private static int theaters(MutableTPSElement r, Map<String, String> filter, double[] c, int start, int end) {
		String id = filter.get("movie-id");
		int m = id.matches("\\d+") ? Integer.parseInt(id) : -1;
		int total = m < 0 || m >= GENRES.length * TITLE_WORDS.length ? 0 : 4 + cell(c, m) % 10;
		for (int i = start; i < Math.min(end, total); i++) {
			double[] p = around(c, i);
			MutableTPSElement place = Geo.place(match(r, c, p), Geo.address(p[0], p[1])[4] + " Cinema " + (i + 1), "theater", "Movie Theaters", p[0], p[1]);
			show(place, title(m), stars(m), mpaa(m), time(filter, "start-time") + 3600L + 900L * (i % 4));
		}
		return total;
	}

	/**
	 * Current conditions at c and forecast-days (the last one asked, else 7) days from today;
	 * degrees Celsius, meters, meters a second.
	 */
	private static int weather(MutableTPSElement r, Map<String, String> filter, double[] c) {
		MutableTPSElement place = Geo.place(match(r, c, c), Geo.address(c[0], c[1])[4], "weather", "Weather", c[0], c[1]);
		int t = 5 + cell(c, 0) % 25;
		long today = Search.now(0) / 86400 * 86400;
		Tps.el(place, "weather-conditions", "temperature", (float) t, "condition", CONDITIONS[cell(c, 0) % 2], "condition-code", 1 + cell(c, 0) % 2,
			"rel-humidity", 30 + cell(c, 1) % 50, "wind-speed", (float) (cell(c, 2) % 12), "wind-direction", cell(c, 3) % 360,
			"update-time", (int) Search.now(0), "utc-offset", "0", "max-temp-24hr", (float) high(t, c, 0), "min-temp-24hr", (float) low(t, c, 0),
			"visibility", 8000 + cell(c, 4) % 8 * 1000, "wind-chill", (float) (t - cell(c, 2) % 12 / 4), "precipitation-6hr", 0f);
		int days = filter.containsKey("forecast-days") ? Integer.parseInt(filter.get("forecast-days")) : 7;
		for (int d = 0; d < days; d++)
			Tps.el(place, "weather-forecast", "date", (int) (today + 86400L * d), "high-temperature", (float) high(t, c, d),
				"low-temperature", (float) low(t, c, d), "condition", CONDITIONS[cell(c, d) % 2], "condition-code", 1 + cell(c, d) % 2,
				"precipitation-probability", 10 * (cell(c, d) % 10), "relative-humidity", 30 + cell(c, d + 1) % 50,
				"wind-speed", (float) (cell(c, d + 2) % 12), "wind-direction", cell(c, d + 3) % 360,
				"sunrise", "6:" + (10 + cell(c, d) % 40) + " AM", "sunset", "7:" + (10 + cell(c, d + 1) % 40) + " PM");
		return 1;
	}

	static int high(int t, double[] c, int d) {
		return t + 2 + cell(c, d) % 8;
	}

	static int low(int t, double[] c, int d) {
		return t - 6 - cell(c, d + 1) % 8;
	}
}
