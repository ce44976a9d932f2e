/*
 * Static helpers that the navigation screens use to read a trip (an ITrip with its route,
 * navigation state and traffic data) and turn it into display text, colors, images, detour
 * requests and list adapters. Distances and times come from RouteInformation and NavigationState,
 * are combined here (distance travelled is the total minus the remaining distance) and are
 * formatted through Utilities according to the user's preference. Traffic incidents are collected
 * by walking TrafficInformation from the trip start, then filtered by position to produce badges,
 * POIs and detour spans. The static mGi must be set before maneuver text or images are requested,
 * and turn bitmaps share one soft-reference cache. Each adapter builder fills one hashtable per
 * row, whose keys map to view ids, and hands binding to CustomViewBinder.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.LocWizardResultHelper;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.sdk.NavigationRequest;
import com.jalnetec.app.atlasbook.search.CustomViewBinder;
import com.jalnetec.app.atlasbook.search.CustomViewBinder.CheckableTextInfo;
import com.jalnetec.app.atlasbook.search.CustomViewBinder.ColorfulTextViewInfo;
import com.jalnetec.app.atlasbook.search.CustomViewBinder.ColorfulViewInfo;
import com.jalnetec.app.atlasbook.search.CustomViewBinder.DrawableBackgroundTextViewInfo;
import com.jalnetec.app.atlasbook.search.FavoriteDetailActivity;
import com.jalnetec.app.atlasbook.search.FindBusinessView;
import com.jalnetec.app.atlasbook.search.FindMainView;
import com.jalnetec.app.atlasbook.share.PlaceMsgNewActivity;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.DataRoadInfo;
import com.jalnetec.nb.data.DetourAvoid;
import com.jalnetec.nb.data.FormattedTextBlock;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.data.TrafficIncidentPOI;
import com.jalnetec.nb.data.TrafficIncidentPlace;
import com.jalnetec.nb.navigation.DetourParameters;
import com.jalnetec.nb.navigation.GuidanceInformation;
import com.jalnetec.nb.navigation.ITrip;
import com.jalnetec.nb.navigation.NavManeuver;
import com.jalnetec.nb.navigation.NavigationState;
import com.jalnetec.nb.navigation.RouteInformation;
import com.jalnetec.nb.navigation.TrafficInformation;
import com.jalnetec.nb.navigation.TrafficState;
import com.jalnetec.pal.gps.GPSPosition;
import com.jalnetec.util.Spatial;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Hashtable;

public class TripUtils {
	/**
	 * Row-map key for the road name shown in a list row; the adapters pair it with a street-name
	 * view id in their from/to arrays.
	 */
	public static final String KEY_STREET_NAME = "st_name";

	private static final String KEY_DELAY_TIME = "dl_t";

	private static final String KEY_COLOR = "cl";

	private static final String KEY_TRAFFIC_ID = "tr_id";

	private static final String KEY_TRAFFIC_IMG_BIG = "tr_img_b";

	private static final String KEY_TRAFFIC_INFO = "tr_info";

	private static final String KEY_DISTANCE = "distance";

	private static final String KEY_DIRECTION_TEXT = "dr_tx";

	private static final String KEY_DIRECTION_IMG = "dr_img";

	/**
	 * Placeholder text shown when a maneuver has no traffic data or when there is no current
	 * maneuver.
	 */
	static final String NO_INFO = "--";

	/**
	 * Returned instead of a null or empty road name, so callers always get a non-empty string of
	 * two spaces.
	 */
	final static String VALID_STRING = "  ";

	/**
	 * Guidance information passed to every route text and turn-image lookup in this class; it is
	 * static and must be assigned elsewhere before those calls, and getManeuverImage returns null
	 * while it is unset.
	 */
	static GuidanceInformation mGi;

	/**
	 * Turn-image cache keyed by image id; it is created lazily on first lookup, and soft
	 * references let the bitmaps be reclaimed under memory pressure.
	 */
	static Hashtable<String, SoftReference<Bitmap>> mTurnImgs = null;

	/**
	 * Returns an epoch-millisecond arrival estimate: the current time plus the remaining seconds
	 * plus the summed maneuver delay. Example: 1200 s remaining and 5 min of delay give now +
	 * 1,200,000 + 300,000 ms.
	 */
	static long getArrivalTime(ITrip trip) {

		long timeRemain = (long) trip.getNavigationState()
				.getTripRemainDistance();

		long delaySeconds = getDelayMins(trip) * 60;

		// A remaining distance of zero is the signal to fall back to route totals, so the
		// remaining time is read only while some distance is left.
		if (timeRemain != 0) {
			timeRemain = trip.getNavigationState().getTripRemainTime();
		} else {
			// When no distance remains, use the route totals instead
			timeRemain = (long) trip.getRouteInfo().getTotalDistance();
			timeRemain = (long) trip.getRouteInfo().getTotalTime();
			// In this branch the delay comes from the route's total trip delay in seconds, queried
			// at 0, instead of the per-maneuver minute sum.
			delaySeconds = (long) trip.getRouteInfo().getTotalTripDelaySeconds(0);
		}

		long currentTime = System.currentTimeMillis();

		long arrivalTime = currentTime + timeRemain * 1000 + delaySeconds
				* 1000;

		return arrivalTime;
	}

	/**
	 * Asks the device monitor whether a call has been triggered, using the context-taking engine
	 * lookup.
	 */
	static boolean isVoiceCalling(Context c) {
		return UiEngine.getInstance(c)
				.getDeviceMonitorEngine().isCallTriggered();
	}

	/**
	 * Unlike isVoiceCalling, this asks whether a call is in progress and uses the engine instance
	 * without a context.
	 */
	public static boolean isCurrentlyVoiceCalling() {
		return UiEngine.getInstance().getDeviceMonitorEngine()
				.isCurrentOnCall();
	}

	/**
	 * Route types 0 and 1 count as non-pedestrian, and every other type counts as pedestrian; the
	 * adapters below use the same split to decide whether to show traffic columns.
	 */
	static boolean isPedMode(Context c) {
		int type = getCurrentRouteType(c);
		return !(type == 0 || type == 1);

	}

	static boolean isRoaming(Context c) {
		return Utilities.isRoaming();
	}

	/**
	 * Sends UI command 7011 to the engine with no arguments and no callback.
	 */
	static void stopGPSListening(Context c) {
		UiEngine.getInstance(c).handleUiCmd(
				7011, null, null);
	}

	/**
	 * Get the distance (m) between start point and current point
	 * @param trip
	 * @return Distance in meters
	 */
	static double calculateDisBetweenStartAndCurr(ITrip trip) {
		Place orin = trip.getRouteInfo().getOrigin();
		GPSPosition pos = trip.getNavigationState().getCurrentFix();

		// -1 marks a missing origin or GPS fix, and getDisTextBetweenStartAndCurr turns that into
		// null.
		if (orin == null || pos == null)
			return -1;
		// The distance is computed by Spatial.losDistance from the origin's coordinates to the
		// current fix's coordinates, not along the route.
		return Spatial.losDistance(orin.getLocation().getLatitude(),
				orin.getLocation().getLongitude(), pos.getLatitude(),
				pos.getLongitude(), null);
	}

	static String getDisTextBetweenStartAndCurr(Context c, ITrip trip) {
		double dis = calculateDisBetweenStartAndCurr(trip);

		if (dis < 0)
			return null;

		return Utilities.getDistanceByPreference(c, dis);
	}

	/**
	 * Collects every incident on the route in order of distance from the trip start. The lookup
	 * begins at 0, and each found incident's distance becomes the position for the next lookup;
	 * the loop ends only when the lookup returns null. The list is never null but may be empty.
	 */
	static ArrayList<TrafficIncidentPlace> getTrafficIncidentsInfo(
			TrafficInformation trafficInfo) {
		ArrayList<TrafficIncidentPlace> tps = new ArrayList<TrafficIncidentPlace>();

		double position = 0;

		// Each pass calls getTrafficIncident twice for the same position, once for the test and
		// once to fetch the incident.
		while (trafficInfo.getTrafficIncident(position) != null) {
			TrafficIncidentPlace tp = trafficInfo
					.getTrafficIncident(position);

			position = tp.getDistanceFromStartOfTrip();

			Nimlog.i("Traffic", "getTrafficIncidentsInfo position " + position + ", number " + tp.getManNumber() + ", name " + tp.getName());
			tps.add(tp);
		}

		return tps;
	}

	/**
	 * Result holder for one upcoming incident: a background drawable chosen by severity, a
	 * formatted distance, a found flag, and the incident's 1-based index within the full incident
	 * list.
	 */
	static class IncidentState {
		int background;

		String disStr;

		boolean has;

		String index;
	}

	/**
	 * Builds POIs for incidents still ahead of the current position, each carrying its distance
	 * ahead. Example: travelled 3000 m and an incident at 4500 m give a POI at 1500 m. Returns
	 * null when the route has no incidents at all, but an empty list when every incident is
	 * already behind.
	 */
	static ArrayList<TrafficIncidentPOI> getTrafficIncidentAsPOIs(ITrip trip) {
		ArrayList<TrafficIncidentPOI> poi = new ArrayList<TrafficIncidentPOI>();
		final ArrayList<TrafficIncidentPlace> incis = getTrafficIncidentsInfo(trip
				.getTrafficInfo());
		if (incis == null || incis.size() <= 0)
			return null;

		double curr = getCurrentPositionToStartPoint(trip);

		for (int i = 0, size = incis.size(); i < size; i++) {
			Double d = incis.get(i).getDistanceFromStartOfTrip();

			// Incidents at or behind the distance already travelled are skipped.
			if (d <= curr)
				continue;

			poi.add(new TrafficIncidentPOI(incis.get(i), (d.doubleValue() - curr)));
		}

		return poi;
	}

	/**
	 * Get the distance (m) to next traffic incident to current point
	 * @param c
	 * @param ti
	 * @param positionOfTrip the position from trip start point
	 * @param length the range to get the incident.
	 * @return null when no incident lies in the range.
	 */
	static IncidentState getUpcomingIncidentState(Context c,
			TrafficInformation ti, TrafficState ts, double positionOfTrip,
			double length) {
		IncidentState is = new IncidentState();
		TrafficIncidentPlace tp = getUpcomingIncident(ti, positionOfTrip,
				length, is);

		if (tp != null) {
			is.has = true;

			double dis = tp.getDistanceFromStartOfTrip() - positionOfTrip;

			Nimlog.i("Traffic", "getUpcomingIncidentState Dis " + dis);

			is.disStr = Utilities.getDistanceByPreference(c, dis);

			int severity = tp.getSeverity();

			is.background = getTrafficIncidentBackgroundBySeverity(severity);
		} else {
			is = null;
		}

		return is;
	}

	/**
	 * Same as getUpcomingIncidentState, but an incident more than 10000 m ahead is treated as
	 * none. Example: position 2000 and an incident at 13000 give 11000, which is over the
	 * threshold, so the result is null.
	 */
	static IncidentState getUpcomingFirstIncidentState(Context c,
			TrafficInformation ti, TrafficState ts, double positionOfTrip,
			double length) {
		IncidentState is = new IncidentState();
		TrafficIncidentPlace tp = getUpcomingIncident(ti, positionOfTrip,
				length, is);

		if (tp != null) {
			is.has = true;

			double dis = tp.getDistanceFromStartOfTrip() - positionOfTrip;

			if (dis > 10000.0) {
				Nimlog
						.i("Traffic", "Distance " + dis
								+ " is larger than threshold to show.");
				is = null;
			} else {
				Nimlog.i("Traffic", "getUpcomingIncidentState Dis " + dis);

				is.disStr = Utilities.getDistanceByPreference(c, dis);

				int severity = tp.getSeverity();

				is.background = getTrafficIncidentBackgroundBySeverity(severity);
			}
		} else {
			is = null;
		}

		return is;
	}

	/**
	 * Scans the incident list from the start and stops at the first incident past positionOfTrip,
	 * and within lenght of it when lenght is positive. It writes the 1-based index into is only on
	 * a match and returns null otherwise.
	 */
	static TrafficIncidentPlace getUpcomingIncident(TrafficInformation ti,
			double positionOfTrip, double lenght, IncidentState is) {
		ArrayList<TrafficIncidentPlace> incis = getTrafficIncidentsInfo(ti);

		double d = -1;
		TrafficIncidentPlace tp = null;
		int i = 0;
		for (int size = incis.size(); i < size; i++) {
			tp = incis.get(i);
			d = tp.getDistanceFromStartOfTrip();

			if (lenght > 0) {
				if (d > positionOfTrip && d <= positionOfTrip + lenght)
					break;
			} else if (d > positionOfTrip) {
				break;
			}

			// Resetting d after each non-matching entry means d holds a distance after the loop
			// only if the loop broke on a match; otherwise it stays -1 and the last scanned
			// incident is discarded.
			d = -1;
		}

		if (d > 0) {
			// 1-based position of the incident in the list
			is.index = String.valueOf(i + 1);
		} else {
			tp = null;
		}

		return tp;
	}

	/**
	 * Get the distance (m) between current point and start point
	 * @param trip
	 * @return current->Start
	 */
	static double getCurrentPositionToStartPoint(ITrip trip) {
		double tripDis = trip.getRouteInfo().getTotalDistance();
		double afterDis = trip.getNavigationState().getTripRemainDistance();

		return tripDis - afterDis;
	}

	/**
	 * First incident ahead of the current route position, with no window limit but subject to the
	 * 10000 m cap in getUpcomingFirstIncidentState.
	 */
	static IncidentState getTrafficIncidentState(Context c, ITrip trip) {
		return getUpcomingFirstIncidentState(c, trip.getTrafficInfo(), trip
				.getTrafficState(), getCurrentPositionToStartPoint(trip), -1);
	}

	/**
	 * Maps severity to a badge drawable: 0 is red, 1 is orange, 2 and 3 are amber, and any other
	 * value is blank.
	 */
	static int getTrafficIncidentBackgroundBySeverity(int severity) {
		int res;
		switch (severity) {
		case 0:
			res = R.drawable.red;
			break;

		case 1:
			res = R.drawable.orange;
			break;

		case 2:
			res = R.drawable.amber;
			break;

		case 3:
			res = R.drawable.amber;
			break;

		default:
			res = R.drawable.blank;
			break;
		}

		return res;
	}

	/**
	 * Returns the negated heading, so a view rotated by it turns against the direction of travel.
	 * Example: a heading of 90 gives -90. A null trip or state, or the no-heading marker, gives 0.
	 */
	static float getCompassDegree(ITrip t) {
		float degree = 0;

		if (t == null || t.getNavigationState() == null)
			return 0;

		double d = t.getNavigationState().getHeading();

		if (d == -999) // -999 means no heading value.
			degree = 0;
		else
			degree = (float) -d;

		return degree;
	}

	/**
	 * play the instructions manually.
	 * 
	 * @param cont
	 * @param which
	 */
	static void playAnounce(Context cont, int which) {
		Object[] objs = new Object[1];
		NavigationRequest req = new NavigationRequest(which);
		objs[0] = req;
		UiEngine.getInstance(cont).handleUiCmd(
				7012, objs, null);
	}
	
	/**
	 * Writes a heap dump to a fixed external-storage path named by index; I/O failures are logged
	 * and not rethrown.
	 */
	public static void recordHprof(int index) {
		try {
			String path = "/sdcard/nav_prof_" + index + ".hprof";

			android.os.Debug.dumpHprofData(path);
			Nimlog.i("Nav_Prof", "Save " + path);

		} catch (IOException ioe) {
			Nimlog.e("Nav_Prof", "I/O exception " + ioe.getMessage());
			ioe.printStackTrace();
		}
	}

	public static void recordHprof(Context c, int index) {
		try {
			// Opening and closing the private file output creates the file in app storage, so
			// getFileStreamPath resolves to an existing file before the dump is written to it.
			c.openFileOutput("nav_prof_" + index + ".hprof", Context.MODE_PRIVATE).close();
			File f = c.getFileStreamPath("nav_prof_" + index + ".hprof");

			android.os.Debug.dumpHprofData(f.getAbsolutePath());
			Nimlog.i("Nav_Prof", "Save " + f.getAbsolutePath());

		} catch (FileNotFoundException fne) {
			Nimlog.e("Nav_Prof", "FileNotFoundException exception "
					+ fne.getMessage());
			fne.printStackTrace();
		} catch (IOException ioe) {
			Nimlog.e("Nav_Prof", "I/O exception " + ioe.getMessage());
			ioe.printStackTrace();
		}
	}

	static Place getDestination(ITrip trip) {
		return trip.getRouteInfo().getDestination();
	}

	static Place getOringination(ITrip trip) {
		return trip.getRouteInfo().getOrigin();
	}

	static GPSPosition getMyCurrentLocation(ITrip trip) {
		return trip.getNavigationState().getCurrentFix();
	}

	/**
	 * Share the arrival point.
	 */
	static void shareArrivalPlace(Context context, ITrip trip) {
		Place p = getDestination(trip);

		LocWizardResultHelper mHelper = LocWizardResultHelper.getInstance(
				context, (byte) 2);

		mHelper.storeSelectedPos(1).storeLayout(
				R.drawable.nearme_icon,
				Utilities.parseFormattedAddress(p)).storePlace(p);

		Intent intent = new Intent(context, PlaceMsgNewActivity.class);
		intent.putExtra("clean_wizard", false);
		context.startActivity(intent);
	}

	/**
	 * Find businesses in this maneuver.
	 */
	static void findInsideManeuver(final Context context, NavManeuver manuver) {
		DataRoadInfo ri = manuver.getCurrentRoadInfo();

		LocWizardResultHelper mHelper = LocWizardResultHelper.getInstance(
				context, (byte) 1);

		mHelper.storeSelectedPos(2).storeLayout(
				R.drawable.nearme_icon,
				ri.getPrimary())
				.storeLocation(
						manuver.getPoint().latitude,
						manuver.getPoint().longitude);
		openFindMainView(context);
	}

	static void openFindMainView(Context context) {
		final Intent intent = new Intent(context, FindMainView.class);
		// The FROM_NAV extra tells the find screen that it was opened from navigation.
		intent.putExtra("FROM_NAV", true);
		context.startActivity(intent);
	}

	/**
	 * Add arrival point to favorite.
	 */
	static void addArrivalToFavorite(Context context, ITrip trip) {
		final Place p = getDestination(trip);

		LocWizardResultHelper mHelper = LocWizardResultHelper.getInstance(
				context, (byte) 1);

		mHelper.storeSelectedPos(1).storeLayout(
				R.drawable.nearme_icon,
				Utilities.parseFormattedAddress(p)).storePlace(p);

		final Intent intent = new Intent(context, FavoriteDetailActivity.class);
		intent.putExtra("favorite_place_edit", false);
		context.startActivity(intent);
	}

	/**
	 * search nearby the arrival point.
	 */
	static void searchArrivalNearBy(Context context, ITrip trip) {
		final Place p = getDestination(trip);

		LocWizardResultHelper mHelper = LocWizardResultHelper.getInstance(
				context, (byte) 1);

		mHelper.storeSelectedPos(1).storeLayout(
				R.drawable.nearme_icon,
				Utilities.parseFormattedAddress(p)).storePlace(p);
		final Intent i = new Intent(context, FindBusinessView.class);
		context.startActivity(i);
	}

	/**
	 * Replaces a null or empty string with VALID_STRING; any other string, including whitespace,
	 * is returned as is.
	 */
	static String getValidString(String s) {
		if (s == null || s.equals(""))
			return VALID_STRING;

		return s;
	}

	/**
	 * Road name of maneuver 0, or VALID_STRING when the route has no first maneuver.
	 */
	static String getStartStreetName(ITrip t) {
		NavManeuver nm = t.getRouteInfo().getManeuver(0);
		String roadName = "";
		if (nm == null) {
			roadName = VALID_STRING;
		} else {
			roadName = nm.getCurrentRoadInfo().getPrimary();
		}

		return roadName;
	}

	static String getDestStreetName(ITrip t) {
		// Road name of the last maneuver, found at index count - 1.
		NavManeuver nm = t.getRouteInfo().getManeuver(
				t.getRouteInfo().getManeuverCount() - 1);
		String roadName = "";
		if (nm == null) {
			roadName = VALID_STRING;
		} else {
			roadName = nm.getCurrentRoadInfo().getPrimary();
		}

		return roadName;
	}

	/**
	 * Formats the summed maneuver delay from getDelayMins with the delay label and the minutes
	 * unit through INNER_FORMAT5.
	 */
	static String getDelayText(Context context, ITrip t) {
		return Utilities.formatString(context, R.string.INNER_FORMAT5, new Object[] { context
				.getString(R.string.IDS_DELAY), getDelayMins(t), context
				.getString(R.string.IDS_MIN) });
	}

	static String getTotalTimeText(Context context, ITrip t) {
		return Utilities.getTimeIntervalFromSecond(context, getTotalTime(t));
	}

	static String getRemainingTimeText(Context context, ITrip t) {
		return Utilities.getTimeIntervalFromSecond(context, t
				.getNavigationState().getTripRemainTime());
	}

	static String getTotalDistanceText(Context context, ITrip t) {
		return Utilities.getDistanceByPreference(context, getTotalDistance(t));
	}

	static String getRemainingDistanceText(Context context, ITrip t) {
		return Utilities.getDistanceByPreference(context, t
				.getNavigationState().getTripRemainDistance());
	}

	/**
	 * Combines total distance, a lower-cased "about" label and total time through INNER_FORMAT3.
	 */
	static String getDistanceAndTimeText(Context context, ITrip t) {
		return Utilities.formatString(context, R.string.INNER_FORMAT3,
				new Object[] { getTotalDistanceText(context, t), context.getString(
						R.string.IDS_ABOUT).toLowerCase(),
				getTotalTimeText(context, t) });
	}

	/**
	 * Returns the road of the maneuver after currentIndex, or the destination label when
	 * currentIndex is the last maneuver. A negative index is treated as 0. Example: with 5
	 * maneuvers, index 3 gives maneuver 4's road, and index 4 gives the destination label.
	 */
	static String getNextManueverInfo(Context context, ITrip t,
			int currentIndex) {
		String roadName = "";
		if (currentIndex < 0) {
			currentIndex = 0;
		}

		if (currentIndex + 1 >= t.getRouteInfo()
				.getManeuverCount()) {
			roadName = context.getString(R.string.IDS_DESTINATION);
		} else {
			roadName = getValidString(t.getRouteInfo().getManeuver(
					currentIndex + 1).getCurrentRoadInfo().getPrimary());
		}

		return roadName;
	}

	static String getCurrentRoadInfo(ITrip t) {
		NavManeuver nm = t.getNavigationState().getCurrentManeuver();
		if (nm == null) {
			return NO_INFO;
		}

		return nm.getCurrentRoadInfo().getPrimary();
	}

	static String getCurrentTurnRoadInfo(Context context, ITrip t) {
		String s = "";

		// At the final maneuver, the destination address is shown in place of a turn road name.
		if (t.getNavigationState().getCurrManeuverNumber() == t.getRouteInfo()
				.getManeuverCount() - 1) {
			s = getDestinationAddress(context, t);
		} else {
			NavManeuver nm = t.getNavigationState().getCurrentManeuver();
			s = nm.getTurnRoadInfo().getPrimary();
		}

		return s;
	}

	/**
	 * Falls back to the destination label when the trip, its route or its destination is null.
	 */
	static String getDestinationAddress(Context context, ITrip t) {
		return t != null ? getDestinationAddressByRouteInfo(context, t
				.getRouteInfo()) : context
				.getString(R.string.IDS_DESTINATION);
	}

	static String getDestinationAddressByRouteInfo(Context c, RouteInformation ri) {
		return (ri != null && ri.getDestination() != null) ? Utilities
				.parseAddressFromLocation(ri.getDestination().getLocation()): c.getString(R.string.IDS_DESTINATION);
	}

	static String getCurrentTurnRoadSecInfo(Context context, ITrip t) {
		NavManeuver nm = t.getNavigationState().getCurrentManeuver();
		return nm.getTurnRoadInfo().getSecondary();
	}

	static long getTotalRemainTime(NavigationState ns) {
		return ns.getTripRemainTime();
	}

	static double getTotalRemainDistance(NavigationState ns) {
		return ns.getTripRemainDistance();
	}

	static String getTotalRemainTimeText(Context context, NavigationState ns) {
		return Utilities.getTimeIntervalFromSecond(context,
				getTotalRemainTime(ns));
	}

	static String getTotalRemainDistanceText(Context context, NavigationState ns) {
		return Utilities.getDistanceByPreference(context,
				getTotalRemainDistance(ns));
	}

	/**
	 * The total route time is logged, then truncated to whole seconds by the long cast.
	 */
	static long getTotalTime(ITrip t) {

		Nimlog.i("triptime", " = " + t.getRouteInfo().getTotalTime());

		return (long) t.getRouteInfo().getTotalTime();
	}

	static double getTotalDistance(ITrip t) {
		Nimlog.i("tripdis", " = " + t.getRouteInfo().getTotalDistance());

		return (double) t.getRouteInfo().getTotalDistance();
	}

	/**
	 * Sums the delay minutes of every maneuver on the route; the result is 0 when there are no
	 * maneuvers.
	 */
	static long getDelayMins(ITrip t) {
		long delayMins = 0;
		for (int i = 0, count = t.getRouteInfo().getManeuverCount(); i < count; i++) {
			delayMins += t.getRouteInfo().getManeuver(i)
					.getTotalDelayInMinutes();
		}

		return delayMins;
	}

	/**
	 * Looks up the turn-image id for the maneuver using mGi, then decodes or reuses the cached
	 * bitmap for it. Returns null while mGi is unset.
	 */
	static Bitmap getManeuverImage(Context context, RouteInformation t,
			int manueverIndex) throws NimAppException {

		if (mGi == null)
			return null;

		String imgid = t.getTurnImageId(manueverIndex,
				3, mGi);

		return getTurnMapByCode(context, imgid);
	}

	/**
	 * Returns a cached bitmap only if its reference is still live and the bitmap is not recycled;
	 * otherwise it fetches the image bytes from the resource engine, decodes them and caches the
	 * result. Any failure returns null, and an OutOfMemoryError also writes heap dump 0.
	 */
	static Bitmap getTurnMapByCode(Context context, String imgid) {
		try {

			if (mTurnImgs == null) {
				mTurnImgs = new Hashtable<String, SoftReference<Bitmap>>();
			}

			SoftReference<Bitmap> s = mTurnImgs.get(imgid);

			if (s != null && s.get() != null && !s.get().isRecycled()) {
				return s.get();
			} else {
				byte[] arrs = UiEngine.getInstance(context)
						.getResourceEngine().getRouteImage(imgid);
				Bitmap b = BitmapFactory.decodeByteArray(arrs, 0, arrs.length);
				SoftReference<Bitmap> s1 = new SoftReference<Bitmap>(b);
				mTurnImgs.put(imgid, s1);

				return s1.get();
			}
		} catch (NimAppException e1) {
			e1.printStackTrace();
		} catch (OutOfMemoryError e) {
			recordHprof(0);

			Nimlog.e("bitmap out of memory", e.toString());
			e.printStackTrace();
		} catch (Exception e) {
			Nimlog.e("TURN IMAGE", "exception when get turn img. code= "
					+ imgid);
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Only the first formatted fragment of the maneuver text is returned.
	 */
	static String getManueverSimpleText(ITrip t, int manueverIndex) {
		return t.getRouteInfo().getManeuverText(
				manueverIndex,
				true,
				mGi,
				true).getFormattedText(0).getText();
	}

	/**
	 * Joins every text fragment of the maneuver and turns a fragment that is a single space into a
	 * line break. Example: "Turn left", " ", "onto Main" gives "Turn left\nonto Main".
	 */
	static String getManueverText(RouteInformation t, int manueverIndex) {

		FormattedTextBlock strings = t.getManeuverText(manueverIndex, true, mGi, true);
		String s = "";

		for (int i = 0, count = strings.getFormattedTextCount(); i < count; i++) {
			String str = strings.getFormattedText(i).getText();

			if (str.equals(" ")) {
				s += '\n';
			} else {
				s += str;
			}
		}

		return s;
	}

	/**
	 * A maneuver without traffic data gets the gray icon; otherwise its delay percentage p becomes
	 * a speed ratio 10000 / (100 + p) for getTrafficImageByDelay. Example: p = 100 gives 50, the
	 * yellow icon.
	 */
	static int getTrafficImage(RouteInformation t, int manueverIndex) {

		NavManeuver nm = t.getManeuver(manueverIndex);

		if (nm.hasNoTraffic()) {
			return R.drawable.traffic_gray;
		}

		double p = nm.getDelayPercentage();

		return getTrafficImageByDelay(10000.0 / (100 + p));
	}

	static int getTotalTrafficImage(ITrip trip) {

		if (trip == null || trip.getRouteInfo() == null) {
			return R.drawable.traffic_gray;
		}

		double p = trip.getRouteInfo().getTripDelayPercentage();

		return getTrafficImageByDelay(10000.0 / (100 + p));
	}

	/**
	 * Maps the ratio from 10000 / (100 + p) to five icons. Example: p = 0 gives 100 and green; p =
	 * 400 gives 20 and yellow-red; p = 900 gives 10 and red. A negative ratio gives gray.
	 */
	static int getTrafficImageByDelay(double d) {
		if (d > 83.33) {
			return R.drawable.traffic_green;
		} else if (d > 67.67) {
			return R.drawable.traffic_grn_yllw;
		} else if (d > 33.33) {
			return R.drawable.traffic_yllw;
		} else if (d > 16.67) {
			return R.drawable.traffic_yllwred;
		} else if (d >= 0) {
			return R.drawable.traffic_red;

		} else {
			return R.drawable.traffic_gray;
		}
	}

	/**
	 * Uses the same ratio as getTrafficImage but maps it to a plain color.
	 */
	static int getTrafficColor(RouteInformation t, int manueverIndex) {

		NavManeuver nm = t.getManeuver(manueverIndex);

		if (nm.hasNoTraffic()) {
			return Color.GRAY;
		}

		double p = nm.getDelayPercentage();

		double d = 10000.0 / (100 + p);
		return getTrafficColorByDelay(d);
	}

	/**
	 * Uses the same thresholds as getTrafficImageByDelay, but collapses the five tiers to three
	 * colors: above 83.33 is green, above 33.33 is yellow, and 0 or more is red. A negative ratio
	 * gives gray.
	 */
	static int getTrafficColorByDelay(double d) {
		if (d > 83.33) {
			return Color.GREEN;
		} else if (d > 67.67) {
			return Color.YELLOW;
		} else if (d > 33.33) {
			return Color.YELLOW;
		} else if (d > 16.67) {
			return Color.RED;
		} else if (d >= 0) {
			return Color.RED;

		} else {
			return Color.GRAY;
		}
	}

	static boolean hasTrafficIncident(ITrip trip) {
		if (trip.getTrafficInfo() == null) {
			return false;
		} else {
			// The navigation state may be null.
			if (trip.getNavigationState() == null) {
				return trip.getTrafficInfo().getTrafficIncident(0) != null;
			} else {
				// With a navigation state, only incidents past the distance already travelled
				// count, found by querying at total minus remaining distance.
				double distanceAfter = trip.getNavigationState()
						.getTripRemainDistance();
				double distanceBefore = trip.getRouteInfo().getTotalDistance()
						- distanceAfter;
				return trip.getTrafficInfo().getTrafficIncident(
						distanceBefore) != null;
			}
		}
	}

	/**
	 * Joins the non-null arrival text fragments, each followed by a space, so a non-empty result
	 * ends with a space; a null block gives an empty string.
	 */
	static String getArrivalText(ITrip t) {
		FormattedTextBlock ts = t
				.getRouteInfo().getArrivalText(true, TripUtils.mGi, false);

		StringBuffer sb = new StringBuffer();

		if (ts != null) {

			for (int i = 0, count = ts.getFormattedTextCount(); i < count; i++) {
				String s = ts.getFormattedText(i).getText();

				if (s != null) {
					sb.append(s).append(" ");
				}
			}
		}

		return sb.toString();
	}

	static int getCurrentRouteType(Context context) {
		int rt = PreferenceEngine.getInstance(context)
				.getRouteMode();

		return rt;
	}

	/**
	 * Builds one row per maneuver for the direction list, with a turn image, distance, turn road
	 * (the destination address on the last row) and, for route types 0 and 1 only, delay text, an
	 * incident badge and a traffic icon. Any exception makes it return null, so callers must
	 * handle a null adapter.
	 */
	static BaseAdapter createDirectionListAdapter(Context context, RouteInformation t, TrafficInformation ti, TrafficState ts) {

		SimpleAdapter sa = null;

		try {
			int mnCount = t.getManeuverCount();

			// 1 for route types 0 and 1, which show traffic info; 0 otherwise
			int rt = getCurrentRouteType(context);

			if (rt != 0 && rt != 1) {
				rt = 0;
			} else {
				rt = 1;
			}

			ArrayList<Hashtable<String, Object>> list = new ArrayList<Hashtable<String, Object>>();

			for (int i = 0; i < mnCount; i++) {
				if (!t.isSignificantManeuver(i)) {
					// every maneuver is listed, significant or not
				}

				NavManeuver nm = t.getManeuver(i);

				Hashtable<String, Object> hs = new Hashtable<String, Object>();

				hs.put(KEY_DIRECTION_IMG,
						getManeuverImage(context, t, i));

				hs.put(KEY_DIRECTION_TEXT, context
						.getString(R.string.IDS_DELAY)
						+ context.getString(R.string.IDS_COLON));

				if (i == mnCount - 1) {
					hs.put(KEY_STREET_NAME, getDestinationAddressByRouteInfo(context, t));
				} else {
					hs.put(KEY_STREET_NAME, nm.getTurnRoadInfo().getPrimary());
				}

				hs.put(KEY_DISTANCE, Utilities.getDistanceByPreference(context,
						nm.getDistance()));

				if (rt != 0) {
					if (nm.hasNoTraffic()) {
						hs.put(KEY_TRAFFIC_INFO, NO_INFO);
					} else {
						hs.put(KEY_TRAFFIC_INFO, nm.getTotalDelayInMinutes()
								+ " " + context.getString(R.string.IDS_MIN));
					}

					// The incident badge shows the first incident within this maneuver's own span,
					// from its start distance over its length.
					IncidentState is = getUpcomingIncidentState(context, ti, ts,
							nm.getDistanceFromStartOfTrip(), nm.getDistance());

					if (is != null && is.has) {
						DrawableBackgroundTextViewInfo dbtvi = new DrawableBackgroundTextViewInfo(
								is.background, is.index);
						hs.put(KEY_TRAFFIC_IMG_BIG, dbtvi);
					} else {
						hs.put(KEY_TRAFFIC_IMG_BIG,
								new DrawableBackgroundTextViewInfo(
										R.drawable.blank,
										""));
					}
					hs.put(KEY_TRAFFIC_ID, getTrafficImage(t, i));
				} else {
					// flag value handled by CustomViewBinder
					hs.put(KEY_TRAFFIC_INFO, (byte) -19);
					hs.put(KEY_TRAFFIC_IMG_BIG, (byte) -19);
					hs.put(KEY_TRAFFIC_ID, R.drawable.blank);
					hs.put(KEY_DIRECTION_TEXT, (byte) -19);
				}

				list.add(hs);

			}

			// Each key in the from-array is bound to the view id at the same position in the
			// to-array, so the two arrays must stay in the same order.
			sa = new SimpleAdapter(
					context,
					list,

					R.layout.nav_direction_list_item,
					new String[] { KEY_DIRECTION_IMG, KEY_DISTANCE,
							KEY_STREET_NAME, KEY_TRAFFIC_IMG_BIG,
							KEY_TRAFFIC_INFO, KEY_TRAFFIC_ID,
							KEY_DIRECTION_TEXT },
					new int[] {
							R.id.nav_direction_img,
							R.id.nav_direction_distance,
							R.id.nav_direction_street_name,
							R.id.nav_direction_incident_item_index,
							R.id.nav_direction_delay_info,
							R.id.nav_direction_traffic_statu_img,
							R.id.nav_direction_delay_text });

			sa.setViewBinder(new CustomViewBinder(context));
		} catch (Exception e) {
			e.printStackTrace();
			sa = null;
		}

		return sa;

	}

	/**
	 * Reads the check state of the rows currently attached to the list only, so index i is the
	 * i-th visible row and not adapter position i.
	 */
	static boolean[] getNavCheckableListResult(ListView lv) {
		int childCount = lv.getChildCount();
		boolean[] result = new boolean[childCount];

		for (int i = 0; i < childCount; i++) {
			CheckedTextView ctv = (CheckedTextView) lv.getChildAt(i)
					.findViewById(R.id.checkable_text2);

			result[i] = ctv.isChecked();
		}

		return result;
	}

	static DetourParameters getRoadDetourParams(
			ListView lv, ITrip trip) {
		// results holds only the attached rows, starting at the first visible position. Maneuvers
		// whose rows are not attached are read as unchecked.
		boolean[] results = getNavCheckableListResult(lv);
		int first = lv.getFirstVisiblePosition();
		int count = trip.getRouteInfo().getManeuverCount();

		DetourParameters detourParam = new DetourParameters();

		for (int i = 0; i < count; i++) {
			if (i >= first && i - first < results.length && results[i - first]) {
				NavManeuver nm = trip.getRouteInfo().getManeuver(i);
				double start = nm.getDistanceFromStartOfTrip();
				double length = nm.getDistance();

				DetourAvoid detour = new DetourAvoid(trip.getRouteInfo().getRouteID());
				detour.setLength(length);
				detour.setStart(start);
				detourParam.addDetourAvoid(detour);
			}

		}

		return detourParam;
	}

	/**
	 * Each maneuver index marked true yields one avoid span covering that maneuver from its start
	 * distance over its length; indices absent from the array read as false.
	 */
	static DetourParameters getRoadDetourParams(SparseBooleanArray results, ITrip trip) {
		int count = trip.getRouteInfo().getManeuverCount();

		DetourParameters detourParam = new DetourParameters();

		for (int i = 0; i < count; i++) {
			if (results.get(i)) {
				NavManeuver nm = trip.getRouteInfo().getManeuver(i);
				double start = nm.getDistanceFromStartOfTrip();
				double length = nm.getDistance();

				DetourAvoid detour = new DetourAvoid(trip.getRouteInfo().getRouteID());
				detour.setLength(length);
				detour.setStart(start);
				detourParam.addDetourAvoid(detour);
			}
		}

		return detourParam;
	}

	/**
	 * Indices in results refer to positions in incis, and each checked incident becomes a fixed
	 * 250 m avoid span.
	 */
	static DetourParameters getIncidentDetourParams(SparseBooleanArray results, ITrip trip, ArrayList<TrafficIncidentPlace> incis) {
		int count = incis.size();

		DetourParameters detourParam = new DetourParameters();

		for (int i = 0; i < count; i++) {
			if (results.get(i)) {
				TrafficIncidentPlace tp = incis.get(i);
				DetourAvoid detour = getDetourAvoidForIncident(trip, tp);
				detourParam.addDetourAvoid(detour);
			}
		}

		return detourParam;
	}

	/**
	 * The avoid span starts at the incident's distance from the trip start and covers a fixed 250
	 * m.
	 */
	static DetourAvoid getDetourAvoidForIncident(ITrip trip, TrafficIncidentPlace tp) {
		double start = tp.getDistanceFromStartOfTrip();

		DetourAvoid detour = new DetourAvoid(trip.getRouteInfo().getRouteID());
		detour.setLength(250.0);
		detour.setStart(start);

		return detour;
	}

	/**
	 * Builds a single 250 m avoid span starting at pos on the current route.
	 */
	static DetourParameters getDetourParametersForIncidentStart(ITrip trip, double pos) {
		DetourAvoid detour = new DetourAvoid(trip.getRouteInfo().getRouteID());
		detour.setLength(250.0);
		detour.setStart(pos);

		DetourParameters detourParam = new DetourParameters();
		detourParam.addDetourAvoid(detour);

		return detourParam;
	}

	/**
	 * Every maneuver's entry in results is reset to false before its row is built, so all rows
	 * start unchecked and the array holds exactly one entry per maneuver.
	 */
	static BaseAdapter createRoadCheckableListAdapter(Context context, ITrip t, SparseBooleanArray results) {

		SimpleAdapter sa = null;

		try {
			int mnCount = t.getRouteInfo().getManeuverCount();

			ArrayList<Hashtable<String, Object>> list = new ArrayList<Hashtable<String, Object>>();

			for (int i = 0; i < mnCount; i++) {

				results.put(i, false);
				NavManeuver nm = t.getRouteInfo().getManeuver(i);

				Hashtable<String, Object> hs = new Hashtable<String, Object>();

				CheckableTextInfo ct = new CheckableTextInfo(nm
						.getCurrentRoadInfo().getPrimary(), results.get(i));
				hs.put(KEY_STREET_NAME, ct);

				ColorfulTextViewInfo c = new ColorfulTextViewInfo();
				c.text = String.valueOf(nm.getTotalDelayInMinutes());
				c.text_color = Color.BLACK;
				c.backgroud_color = getTrafficColor(t.getRouteInfo(), i);

				hs.put(KEY_DELAY_TIME, c);

				list.add(hs);
			}

			sa = new SimpleAdapter(
					context,
					list,

					R.layout.nav_checkable_item,
					new String[] {
							KEY_DELAY_TIME,
							KEY_STREET_NAME	},
					new int[] {
							R.id.checkable_text1,
							R.id.checkable_text2 });

			sa.setViewBinder(new CustomViewBinder());
		} catch (Exception e) {
			e.printStackTrace();
			sa = null;
		}

		return sa;

	}

	/**
	 * Builds one row per maneuver with distance, current road name and a delay cell colored by
	 * getTrafficColor.
	 */
	static BaseAdapter createTripListAdapter(Context context, ITrip t) {

		SimpleAdapter sa = null;

		try {
			int mnCount = t.getRouteInfo().getManeuverCount();

			ArrayList<Hashtable<String, Object>> list = new ArrayList<Hashtable<String, Object>>();

			for (int i = 0; i < mnCount; i++) {

				NavManeuver nm = t.getRouteInfo().getManeuver(i);

				Hashtable<String, Object> hs = new Hashtable<String, Object>();

				hs.put(KEY_STREET_NAME, nm.getCurrentRoadInfo().getPrimary());

				ColorfulTextViewInfo c = new ColorfulTextViewInfo();
				c.text = String.valueOf(nm.getTotalDelayInMinutes());
				c.text_color = Color.BLACK;
				c.backgroud_color = getTrafficColor(t.getRouteInfo(), i);
				hs.put(KEY_DELAY_TIME, c);
				hs.put(KEY_DISTANCE, Utilities.getDistanceByPreference(context,
						nm.getDistance()));
				list.add(hs);
			}

			sa = new SimpleAdapter(
					context,
					list,

					R.layout.navigatioin_trip_list_item,
					new String[] {
							KEY_DISTANCE,
							KEY_STREET_NAME,
							KEY_DELAY_TIME,
							 },

					new int[] {
							R.id.nav_trip_list_item_distance,
							R.id.nav_trip_list_item_name,
							R.id.nav_trip_list_item_delay
							 });

			sa.setViewBinder(new CustomViewBinder());
		} catch (Exception e) {
			e.printStackTrace();
			sa = null;
		}

		return sa;

	}

	/**
	 * Builds one row for each incident on each maneuver and appends each incident to tps in the
	 * same order, so row k matches tps index k only if tps starts empty. Each row's check state is
	 * read from results by maneuver index.
	 */
	static BaseAdapter createIncidentCheckablListAdapter(Context context, ITrip t, ArrayList<TrafficIncidentPlace> tps, SparseBooleanArray results) {
		int count = 0;

		SimpleAdapter sa = null;
		try {

			int mnCnt = t.getRouteInfo().getManeuverCount();

			ArrayList<Hashtable<String, Object>> list = new ArrayList<Hashtable<String, Object>>();

			for (int i = 0; i < mnCnt; i++) {

				count = t.getTrafficInfo().getTrafficIncidentsCount(i);

				NavManeuver nm = t.getRouteInfo().getManeuver(i);

				for (int j = 0; j < count; j++) {

					Hashtable<String, Object> hs = new Hashtable<String, Object>();
					CheckableTextInfo ct = new CheckableTextInfo(nm
							.getCurrentRoadInfo().getPrimary(), results.get(i));
					hs.put(KEY_STREET_NAME, ct);

					ColorfulTextViewInfo c = new ColorfulTextViewInfo();
					c.text = String.valueOf(nm.getTotalDelayInMinutes());
					c.text_color = Color.BLACK;
					c.backgroud_color = getTrafficColor(t.getRouteInfo(), i);
					hs.put(KEY_DELAY_TIME, c);

					list.add(hs);
					tps.add((TrafficIncidentPlace) nm.getTrafficIncidents()
							.get(j));
				}
			}

			sa = new SimpleAdapter(
					context,
					list,

					R.layout.nav_checkable_item,
					new String[] {
							KEY_DELAY_TIME,
							KEY_STREET_NAME	 },

					new int[] {
							R.id.checkable_text1,
							R.id.checkable_text2 });

			sa.setViewBinder(new CustomViewBinder());
		} catch (Exception e) {
			e.printStackTrace();
			sa = null;
		}

		return sa;

	}

	/**
	 * Builds the route comparison list, and the click listener makes its check marks behave as a
	 * single choice.
	 */
	static ListView createDetourTripCompareList(Context context, ITrip currentTrip, ArrayList<ITrip> trips) {
		ListView lv = new ListView(context);
		lv.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		lv.setAdapter(createDetourTripCompareListAdapter(context, currentTrip, trips));
		lv.setItemsCanFocus(false);
		lv.setCacheColorHint(0);
		lv.setDivider(context.getResources().getDrawable(android.R.drawable.divider_horizontal_bright));
		lv.setOnItemClickListener(new OnItemClickListener() {
			// Holds the last checked position, starting at row 0, which starts checked.
			int last = 0;
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (last != -1) {
					((CheckedTextView) arg0.getChildAt(last)).setChecked(false);
				}
				((CheckedTextView) arg1).setChecked(true);
				last = arg2;
			}

		});

		return lv;
	}

	/**
	 * Returns the child index of the first checked row, or 0 (the current trip) when none is
	 * checked.
	 */
	static int getCheckedDetourIndex(ListView lv) {
		int count = lv.getChildCount();

		for (int i = 0; i < count; i++) {
			if (((CheckedTextView) lv.getChildAt(i)).isChecked())
				return i;
		}

		return 0;
	}

	/**
	 * Row 0 describes the current trip and row i describes trips.get(i - 1), so the list has
	 * trips.size() + 1 rows. Only row 0 starts checked.
	 */
	static BaseAdapter createDetourTripCompareListAdapter(Context context, ITrip currentTrip, ArrayList<ITrip> trips) {
		ArrayList<Hashtable<String, Object>> list = new ArrayList<Hashtable<String, Object>>();

		for (int i = 0; i < trips.size() + 1; i++) {
			Hashtable<String, Object> hs = new Hashtable<String, Object>();
			String[] result = null;

			if (i == 0) { // Current trip
				result = getDetourTripInfo(context, currentTrip, true);
				hs.put(KEY_COLOR, new ColorfulViewInfo(Constant.UI.navigation_current_route_color));
				hs.put(KEY_STREET_NAME, new CheckableTextInfo(Html
						.fromHtml(result[0] + result[1]), true));
			} else {
				result = getDetourTripInfo(context, trips.get(i - 1), false);
				hs.put(KEY_COLOR, new ColorfulViewInfo(Constant.UI.navigation_detour_route_color));
				hs.put(KEY_STREET_NAME, new CheckableTextInfo(Html
						.fromHtml(result[0] + result[1]), false));
			}
			list.add(hs);
		}

		SimpleAdapter sa = new SimpleAdapter(
				context, list, R.layout.navigation_detour_compare_item,
				new String[] { KEY_COLOR, KEY_STREET_NAME },
				new int[] { R.id.navigation_detour_compare_color,
				    R.id.navigation_detour_compare_text });

		sa.setViewBinder(new CustomViewBinder());

		return sa;
	}

	/**
	 * The current trip is described by remaining time and distance, a detour by total time and
	 * distance; both append the delay text. The two parts are joined and parsed as HTML by the
	 * caller.
	 */
	private static String[] getDetourTripInfo(Context context, ITrip trip, boolean isCurrentTrip) {
		String[] result = new String[2];

		if (isCurrentTrip) {
			result[0] = Utilities
					.formatString(
							context,
							R.string.INNER_FORMAT1,
							new Object[] {
							context.getString(R.string.IDS_CURRENT),
							getRemainingTimeText(context, trip) });

			result[1] = getRemainingDistanceText(context, trip) + " ; " + getDelayText(context, trip);
		} else {
			result[0] = Utilities.formatString(context, R.string.INNER_FORMAT1,
					new Object[] { context.getString(R.string.IDS_DETOUR), getTotalTimeText(context, trip) });

			result[1] = getTotalDistanceText(context, trip) + " ; "	+ getDelayText(context, trip);
		}

		return result;
	}
	/**
	 * Builds direction rows only for maneuvers after the current one, from a copy of the trip.
	 * Example: with 10 maneuvers, current 0 gives rows 1 to 9, current 4 gives rows 5 to 9, and
	 * current 9 gives no rows. Returns null on any exception.
	 */
	static BaseAdapter createDashboardAdapter(Context context, ITrip t) {

		SimpleAdapter sa = null;

		try {
			// Both the original trip and its copy are marked static before the copy's route and
			// state are read.
			t.setStaticTrip(true);
			ITrip tCopy = t.copy();
			tCopy.setStaticTrip(true);
			RouteInformation ri = tCopy.getRouteInfo();
			int mnCount = ri.getManeuverCount();

			ArrayList<Hashtable<String, Object>> list = new ArrayList<Hashtable<String, Object>>();

			int i = tCopy.getNavigationState().getCurrManeuverNumber();

			if (i + 1 >= mnCount) {
				i = mnCount;// skip next.
			} else {
				if (i <= 0) {
					i = 1;
				} else {
					i += 1;
				}

			}

			// 1 for route types 0 and 1, which show traffic info; 0 otherwise
			int rt = getCurrentRouteType(context);

			if (rt != 0 && rt != 1) {
				rt = 0;
			} else {
				rt = 1;
			}

			for (; i < mnCount; i++) {
				if (!ri.isSignificantManeuver(i)) {
					// every maneuver is listed, significant or not
				}

				NavManeuver nm = ri.getManeuver(i);

				Hashtable<String, Object> hs = new Hashtable<String, Object>();

				hs.put(KEY_DIRECTION_IMG,
						getManeuverImage(context, ri, i));

				hs.put(KEY_DIRECTION_TEXT, context
						.getString(R.string.IDS_DELAY)
						+ context.getString(R.string.IDS_COLON));

				if (i == mnCount - 1) {
					// The destination row takes its address from the original trip rather than
					// from the copy.
					hs.put(KEY_STREET_NAME, getDestinationAddress(context, t));
				} else {
					hs.put(KEY_STREET_NAME, nm.getTurnRoadInfo().getPrimary());
				}

				hs.put(KEY_DISTANCE, Utilities.getDistanceByPreference(context,
						nm.getDistance()));

				if (rt != 0) {
					if (nm.hasNoTraffic()) {
						hs.put(KEY_TRAFFIC_INFO, NO_INFO);
					} else {
						hs.put(KEY_TRAFFIC_INFO, nm.getTotalDelayInMinutes()
								+ " " + context.getString(R.string.IDS_MIN));
					}

					IncidentState is = getUpcomingIncidentState(context, tCopy.getTrafficInfo(), tCopy.getTrafficState(),
									nm.getDistanceFromStartOfTrip(), nm.getDistance());

					if (is != null && is.has) {
						DrawableBackgroundTextViewInfo dbtvi = new DrawableBackgroundTextViewInfo(
								is.background, is.index);
						hs.put(KEY_TRAFFIC_IMG_BIG, dbtvi);
					} else {
						hs.put(KEY_TRAFFIC_IMG_BIG,
								new DrawableBackgroundTextViewInfo(
										R.drawable.blank,
										""));
					}
					hs.put(KEY_TRAFFIC_ID, getTrafficImage(ri, i));
				} else {
					// flag value handled by CustomViewBinder
					hs.put(KEY_TRAFFIC_INFO, (byte) -19);
					hs.put(KEY_TRAFFIC_IMG_BIG, (byte) -19);
					hs.put(KEY_TRAFFIC_ID, R.drawable.blank);
					hs.put(KEY_DIRECTION_TEXT, (byte) -19);
				}

				list.add(hs);

			}

			sa = new SimpleAdapter(
					context,
					list,

					R.layout.nav_direction_list_item,
					new String[] { KEY_DIRECTION_IMG, KEY_DISTANCE,
							KEY_STREET_NAME, KEY_TRAFFIC_IMG_BIG,
							KEY_TRAFFIC_INFO, KEY_TRAFFIC_ID,
							KEY_DIRECTION_TEXT },
					new int[] {
							R.id.nav_direction_img,
							R.id.nav_direction_distance,
							R.id.nav_direction_street_name,
							R.id.nav_direction_incident_item_index,
							R.id.nav_direction_delay_info,
							R.id.nav_direction_traffic_statu_img,
							R.id.nav_direction_delay_text });

			sa.setViewBinder(new CustomViewBinder(context));
		} catch (Exception e) {
			e.printStackTrace();
			sa = null;
		}

		return sa;

	}

}
