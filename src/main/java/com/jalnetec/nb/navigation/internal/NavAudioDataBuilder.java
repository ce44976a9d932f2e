package com.jalnetec.nb.navigation.internal;

import java.util.Vector;

/**
 * Appends to an announcement the voice fileset keys that speak a number, a distance or a time,
 * in playing order. A number is spoken with the keys "0" to "19", the tens "20" to "90",
 * "hundred" and "thousand"; a decimal adds "point" and the tenths digit. Distances follow
 * StringUtil.formatDistance: feet or meters below about 1000 feet or 1 km (rounded to 50 ft or
 * 10 m when asked), one decimal below decLimit miles or kilometers, whole units above it. The
 * unit keys are "feet", "meters", "mile", "miles", "kilometer", "kilometers", "hour", "hours",
 * "minute" and "minutes".
 */
public class NavAudioDataBuilder {

	/**
	 * @param dist distance in meters
	 * @param showUnits whether the unit keys are added (small units are used only with them)
	 * @param decLimit miles or kilometers below which one decimal is spoken
	 * @param round whether feet are rounded to 50 and meters to 10
	 */
	public static void appendDistance(double dist, boolean showUnits, double decLimit, boolean round,
			boolean metric, Vector names) {
		double distUnits = metric ? dist / 1000 : dist / 1609;

		if (showUnits && distUnits < (metric ? 1.0 : 0.189204545)) {
			double small = metric ? dist : 3.2808 * dist;
			if (round)
				small = metric ? (int) ((small + 5) / 10.0) * 10 : (int) ((small + 25) / 50.0) * 50;
			appendInteger((int) small, names);
			names.addElement(metric ? "meters" : "feet");
			return;
		}

		// Tenths are truncated, as formatFloat does for the text.
		int tenths = distUnits < decLimit ? (int) (distUnits * 10) : ((int) distUnits) * 10;
		appendInteger(tenths / 10, names);
		if (tenths % 10 != 0) {
			names.addElement("point");
			appendInteger(tenths % 10, names);
		}
		if (showUnits) {
			String unit = metric ? "kilometer" : "mile";
			names.addElement(tenths == 10 ? unit : unit + "s");
		}
	}

	/**
	 * Appends the keys for a whole number from 0 up, e.g. 1250 gives "1", "thousand", "2",
	 * "hundred", "50".
	 */
	public static void appendInteger(int value, Vector names) {
		if (value >= 1000) {
			appendInteger(value / 1000, names);
			names.addElement("thousand");
			value %= 1000;
			if (value == 0)
				return;
		}
		if (value >= 100) {
			appendInteger(value / 100, names);
			names.addElement("hundred");
			value %= 100;
			if (value == 0)
				return;
		}
		if (value >= 20) {
			names.addElement(String.valueOf(value - value % 10));
			value %= 10;
			if (value == 0)
				return;
		}
		names.addElement(String.valueOf(value));
	}

	/**
	 * Appends the keys for a time given in minutes, e.g. 65 gives "1", "hour", "5", "minutes".
	 * Minutes are spoken when there are some or when the time is under an hour.
	 */
	public static void appendTime(int minutes, Vector names) {
		int hours = minutes / 60;
		minutes %= 60;
		if (hours > 0) {
			appendInteger(hours, names);
			names.addElement(hours == 1 ? "hour" : "hours");
		}
		if (minutes > 0 || hours == 0) {
			appendInteger(minutes, names);
			names.addElement(minutes == 1 ? "minute" : "minutes");
		}
	}
}
