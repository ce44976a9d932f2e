package com.jalnetec.app.atlasbook.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import android.content.Context;
import android.location.LocationManager;
import android.media.AudioManager;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.mainmenu.MainViewActivity;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.nb.data.DataVectorTile;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.nb.vectormap.internal.VectorTilesImpl;
import com.jalnetec.util.Spatial;

import testsupport.AppHost;

/**
 * J12: a place's Navigate opens NavigationMainActivity; Navigate there routes from the device's
 * position (the stand-in turns north, then east at the corner of the two legs).
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
	private AppHost host;
	/** The alarm stream's volume at each prompt the platform's player was given. */
	private final List<Integer> played = new CopyOnWriteArrayList<Integer>();

	@Before
	public void setUp() {
		// The voice prompts play through the platform's MediaPlayer.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(audio().getStreamVolume(AudioManager.STREAM_ALARM));
			return new ShadowMediaPlayer.MediaInfo(300, 0);
		});
		// the host gives the trip status and the other process-wide flags their first values back
		host = new AppHost();
		// the screen history and the navigation preferences, as a fresh process makes them
		NavigatorView.history = new BrowseHistoryStack((byte) 0);
		try {
			java.lang.reflect.Constructor<com.jalnetec.nb.navigation.Preferences> c = com.jalnetec.nb.navigation.Preferences.class.getDeclaredConstructor();
			c.setAccessible(true);
			setStatic(com.jalnetec.nb.navigation.Preferences.class, "me", c.newInstance());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static AudioManager audio() {
		return (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
	}

	private static void setStatic(Class<?> type, String name, Object value) {
		try {
			java.lang.reflect.Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** From the main screen, a place's Navigate and then Navigate with the device at lat/lon. */
	private void navigate(double lat, double lon, double destLat, double destLon) {
		open(destLat, destLon);
		host.click(R.id.navigation_main_navigation_btn);
		host.setLocation(lat, lon);
		shows("Delay:");
	}

	/** From the main screen, a place's Navigate: the navigation screen with the place as destination. */
	private void open(double destLat, double destLon) {
		Activity main = host.startPaid();
		if (host.button("No") != null)
			host.clickDialog(host.button("No"));
		Location l = new Location();
		l.setLatLon(destLat, destLon);
		Utilities.go(main, new Place("Dest", l));
		host.settle();
	}

	@Test
	public void routeOptionsAreSavedAndUsedByTheNextRoutesTurnList() {
		open(33.51, -117.49);
		host.clickText("Car, Fastest, Avoid: None");
		host.click(R.id.nav_option_highway);
		host.click(R.id.route_option_save);
		assertTrue(host.describe(), host.describe().contains("[Car, Fastest, Avoid: Highways]"));
		// the route avoids the north-south highway: east first, then left onto Hill Rd
		host.clickText("Directions");
		host.setLocation(33.5, -117.5);
		shows("Hill Rd");
		String turns = host.describe();
		assertTrue(turns, turns.contains("- Hill Rd 0.5 mi") && turns.contains("Springfield, CA 90100 0.6 mi"));
		host.click(((android.widget.ListView) host.top().findViewById(R.id.nav_direction_list)).getChildAt(0));
		assertTrue(host.describe(), host.describe().contains("Turn left onto Hill Rd") && host.describe().contains("Arrive at your destination"));
	}

	/** Runs until the screen shows the text (the route and the voice prompts take a few seconds). */
	private void shows(final String text) {
		host.waitFor(new AppHost.Until() {
			public boolean done() {
				return host.describe().contains(text);
			}
		}, 30000);
	}

	/** A moving fix (speed, heading), as the GPS gives while driving. */
	private void drive(double lat, double lon, float bearing) {
		android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setAccuracy(10);
		fix.setSpeed(13);
		fix.setBearing(bearing);
		host.setLocation(fix);
		host.settle();
	}

	@Test
	public void routeShowsFirstManeuverAndFixesAdvanceToArrival() {
		navigate(33.5, -117.5, 33.51, -117.49);
		String first = host.describe();
		// 1112 m north to the turn onto the corner's street, 2039 m in all
		assertTrue(first, first.contains("0.6 mi") && first.contains("1.2 mi") && first.contains("Hill Rd"));
		// a volume key offers the prompt volume; Low is kept, and tapping the turn replays the prompt at it
		host.top().onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		host.settle();
		host.clickText("Low");
		final int prompts = played.size();
		host.click(host.top().findViewById(R.id.nav_dyn_current_street));
		host.waitFor(new AppHost.Until() {
			public boolean done() {
				return played.size() > prompts;
			}
		}, 30000);
		int max = audio().getStreamMaxVolume(AudioManager.STREAM_ALARM);
		assertEquals(played.toString(), max / 2 - max / 4, (int) played.get(played.size() - 1));
		for (int i = 1; i <= 3; i++)
			drive(33.5 + 0.0025 * i, -117.5, 0);
		// the turn onto Hill Rd has come nearer
		assertTrue(host.describe(), host.describe().contains("Hill Rd") && !host.describe().contains("0.6 mi"));
		for (double lon = -117.4975; lon < -117.49; lon += 0.0025)
			drive(33.51, lon, 90);
		drive(33.51, -117.49, 90);
		shows("You have arrived");
		assertTrue(host.describe(), host.describe().contains("You have arrived"));
		// the prompts were joined from the voice fileset's clips and handed to the player
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "temp.amr").length() > 0);
	}

	@Test
	public void offRouteRecalculatesAndStopEndsTheTrip() {
		navigate(33.5, -117.5, 33.51, -117.49);
		for (double lat = 33.4975; lat > 33.49; lat -= 0.0025)
			drive(lat, -117.5, 180);
		// off route: recalculated from a fix south of the start, so the turn and the trip are farther
		// the device keeps giving fixes there while the route is recalculated
		for (int i = 0; i < 10 && host.describe().contains("0.6 mi"); i++)
			drive(33.49, -117.5, 180);
		String recalculated = host.describe();
		assertTrue(recalculated, recalculated.contains(" mi") && !recalculated.contains("0.6 mi") && !recalculated.contains("1.2 mi"));
		host.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.settle();
		assertTrue(host.describe(), host.describe().contains("Stop navigation?"));
		host.clickDialog(host.button("Yes"));
		assertTrue(host.describe(), host.top() instanceof MainViewActivity);
	}

	@Test
	public void routeErrorsShowTheirMessages() {
		// a destination no road of the stand-in reaches: no route
		navigate(33.5, -117.5, 40.0, -100.0);
		shows("Could not compute a route");
		assertTrue(host.describe(), host.describe().contains("Could not compute a route between the start and the destination."));
		// the device outside the stand-in's roads: bad origin
		setUp();
		navigate(40.0, -100.0, 33.51, -117.49);
		shows("start is not near a road");
		assertTrue(host.describe(), host.describe().contains("Could not get directions because the start is not near a road."));
	}

	/** Picks the navigator's options menu item with this title. */
	private void menu(String title) {
		RoboMenu menu = new RoboMenu(host.top());
		host.top().onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			if (title.equals(String.valueOf(menu.getItem(i).getTitle())))
				host.top().onOptionsItemSelected(menu.getItem(i));
		host.settle();
	}

	@Test
	public void incidentDetourIsComparedWithTheRouteAndNavigated() {
		navigate(33.5, -117.5, 33.51, -117.49);
		// the navigator's options menu offers Incidents once the route carries some
		menu("Incidents");
		// one incident halfway along each leg, ahead of the device: listed with their distances
		String list = host.describe();
		assertTrue(list, host.top() instanceof TrafficIncidentActivity && list.contains("Main St 0.3 mi") && list.contains("Hill Rd 0.9 mi"));
		host.click(((android.widget.ListView) host.top().findViewById(R.id.nav_incident_list)).getChildAt(0));
		assertTrue(host.describe(), host.describe().contains("Accident on Main St"));
		// Detour hands the incident back to the navigator, which compares a detour with the route
		host.clickText("Detour");
		shows("Detour: ");
		String compare = host.describe();
		assertTrue(compare, host.top() instanceof NavigationMainActivity && compare.contains("Choose one:")
				&& compare.contains("- Current: 2 min1.2 mi") && compare.contains("- Detour: 2 min1.2 mi"));
		// the detour (east first, then north) in detail, and back to the comparison; the device
		// still gives its position meanwhile
		host.setLocation(33.5, -117.5);
		host.click(((android.widget.ListView) host.dialog().findViewById(R.id.navigation_detour_compara_list)).getChildAt(1));
		host.clickDialog(host.button("Detail"));
		assertTrue(host.describe(), host.describe().contains("Route:") && host.describe().contains("Main St 0.5 mi"));
		host.dialog().cancel();
		host.settle();
		host.clickDialog(host.button("Navigate"));
		// navigating the detour: its turn comes after 0.5 mi instead of the route's 0.6 mi
		String navigator = host.describe();
		assertTrue(navigator, navigator.contains("0.5 mi\n  Hill Rd") && !navigator.contains("0.6 mi") && !navigator.contains("Choose one:"));
	}

	/** While a trip runs, the sliding prefetch asks for the vector tiles along the route (no map surface needed). */
	@Test
	public void tilesAlongTheRouteArriveWithTheirRoads() {
		navigate(33.5, -117.5, 33.51, -117.49);
		// driving north on the first leg; the prefetch starts once its initial delay has passed
		DataVectorTile tile = null;
		for (int i = 1; i <= 15 && tile == null; i++) {
			double lat = 33.5 + 0.0005 * i;
			drive(lat, -117.5, 0);
			// the tile under the device, as the map reads it
			VectorTilesImpl tiles = (VectorTilesImpl) NBInternal.getNBInternal().getVectorMapInformation();
			double[] x = new double[1], y = new double[1];
			int[] tx = new int[1], ty = new int[1];
			int tz = tiles.getProperty().getTz();
			Spatial.mercatorForward(lat, -117.5, x, y);
			Spatial.mercatorToTile(x[0], y[0], tz, tx, ty, 0);
			tile = tiles.getTile(tx[0], ty[0], tz, false, 0);
		}
		assertTrue(host.describe(), tile != null && tile.roads.size() > 0 && tile.areas.size() > 0);
	}
}
