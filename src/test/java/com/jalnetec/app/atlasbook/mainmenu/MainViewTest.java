/*
 * Drives the main screen in Robolectric through the AppHost harness. It starts the paid build,
 * declines the startup sync prompt and gives a location, then waits for the address to fill. It
 * then checks the carousel cards, the buttons, the options menu and the Back-to-exit dialog. The
 * helpers identify cards by the first element of each flipper child's Object[] tag, and a tap
 * means showing that card and sending it a down/up touch pair. The last test never sets a
 * location, to check the waiting state.
 */
package com.jalnetec.app.atlasbook.mainmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.map.MapFeatureActivity;
import com.jalnetec.app.atlasbook.navigation.NavigationMainActivity;
import com.jalnetec.app.atlasbook.preference.AppPreferences;
import com.jalnetec.app.atlasbook.search.FindMainView;
import com.jalnetec.app.atlasbook.search.GasResultList;
import com.jalnetec.app.atlasbook.share.PlaceMsgShareActivity;

import testsupport.AppHost;

@RunWith(RobolectricTestRunner.class)
public class MainViewTest {

	/** The main screen reached from the start, sync prompt answered, at the position given. */
	private static MainViewActivity mainAt(AppHost host, final double lat, final double lon) {
		// The sync question appears as a dialog right after start and is answered No before the
		// location is set.
		final MainViewActivity main = host.startPaid();
		host.clickDialog(host.button("No"));
		host.setLocation(lat, lon);
		host.waitFor(new AppHost.Until() {
			public boolean done() {
				// The street label reads Updating until the first address arrives, so its change
				// marks the position as handled. settle then lets the follow-up work run for three
				// more seconds.
				return !text(main, R.id.mainview_address_street).startsWith("Updating");
			}
		}, 20000);
		host.settle(3000);
		return main;
	}

	private static String text(Activity a, int id) {
		return String.valueOf(((TextView) a.findViewById(id)).getText());
	}

	private static List<String> cards(MainViewActivity main) {
		ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.flipper);
		List<String> codes = new ArrayList<String>();
		for (int i = 0; i < flipper.getChildCount(); i++)
			codes.add(flipper.getChildAt(i).getTag() == null ? "" : (String) ((Object[]) flipper.getChildAt(i).getTag())[0]);
		return codes;
	}

	private static void tapCard(AppHost host, MainViewActivity main, String code) {
		ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.flipper);
		// The card must be the displayed child for the touch events below to reach it.
		flipper.setDisplayedChild(cards(main).indexOf(code));
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point, 50 ms apart, with no movement between them.
		flipper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		host.settle();
	}

	private static String cardText(MainViewActivity main, String code) {
		ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.flipper);
		StringBuilder s = new StringBuilder();
		texts(flipper.getChildAt(cards(main).indexOf(code)), s);
		return s.toString();
	}

	/**
	 * Walks the views depth first and appends every TextView's text followed by a newline, so
	 * cardText is the card's labels in layout order.
	 */
	private static void texts(View v, StringBuilder s) {
		if (v instanceof TextView)
			s.append(((TextView) v).getText()).append('\n');
		else if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				texts(((android.view.ViewGroup) v).getChildAt(i), s);
	}

	@Test
	public void addressAndCarouselFillFromTheFixAndACardTapOpensItsList() {
		AppHost host = new AppHost();
		// The carousel preference is written before start so the screen builds these five cards.
		// The list is semicolon-separated and mixes CAROUSEL_VALUE codes with the plain entry
		// concerts.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.alvedor.ADR6300_preferences", 0).edit()
				.putString("preferences.carousel", "CAROUSEL_VALUE_WEATHER;CAROUSEL_VALUE_FUEL;CAROUSEL_VALUE_MOVIE;concerts;CAROUSEL_VALUE_TIPS")
				.commit();
		final MainViewActivity main = mainAt(host, 33.5, -117.5);
		// the cards fill as their searches come back
		host.waitFor(new AppHost.Until() {
			public boolean done() {
				android.view.ViewGroup movies = (android.view.ViewGroup) main.findViewById(R.id.movie_list);
				// The cards' searches finish at different times. The wait therefore needs all five
				// cards, the gas price text and the nine movie rows at once.
				return cards(main).size() == 5 && cardText(main, "CAROUSEL_VALUE_FUEL").startsWith("Gas Prices: Low")
						&& movies != null && movies.getChildCount() == 9;
			}
		}, 30000);

		// the stand-in's reverse geocode of 33.5,-117.5 (first, coarse fix: city and state)
		assertEquals("Springfield,CA", text(main, R.id.mainview_address_street));
		// The near view appears once a position is known. It is GONE in the test without one.
		assertEquals(View.VISIBLE, main.findViewById(R.id.mainview_near).getVisibility());
		assertEquals(5, cards(main).size());
		assertTrue(cards(main).containsAll(java.util.Arrays.asList("CAROUSEL_VALUE_WEATHER", "CAROUSEL_VALUE_FUEL",
				"CAROUSEL_VALUE_MOVIE", "concerts", "CAROUSEL_VALUE_TIPS")));
		String gas = cardText(main, "CAROUSEL_VALUE_FUEL");
		assertTrue(gas, gas.startsWith("Gas Prices: Low $3.") && gas.contains(", Avg $3."));
		// five movies, with a divider between rows
		assertEquals(9, ((android.view.ViewGroup) main.findViewById(R.id.flipper).findViewById(R.id.movie_list)).getChildCount());
		assertTrue(cardText(main, "concerts"), cardText(main, "concerts").contains("Concerts"));

		tapCard(host, main, "CAROUSEL_VALUE_FUEL");
		// A tap on the fuel card must open GasResultList. describe supplies the harness's screen
		// dump as the failure message.
		assertTrue(host.describe(), host.waitFor(GasResultList.class, 20000));
	}

	@Test
	public void buttonsAndMenuOpenTheirScreensAndBackAsksBeforeExiting() {
		AppHost host = new AppHost();
		MainViewActivity main = mainAt(host, 33.5, -117.5);

		// Each row pairs a button id with the activity it should start. After each click the
		// opened screen is finished, and the loop waits for the main screen before the next click.
		Object[][] buttons = { { R.id.btn1, FindMainView.class }, { R.id.btn2, PlaceMsgShareActivity.class },
				{ R.id.btn3, NavigationMainActivity.class }, { R.id.mainview_btnGotoMap, MapFeatureActivity.class } };
		for (Object[] b : buttons) {
			host.click((Integer) b[0]);
			assertTrue(host.describe(), host.waitFor((Class<? extends Activity>) b[1], 10000));
			if (b[1] == NavigationMainActivity.class)
				assertEquals("resume_if_any", host.top().getIntent().getAction());
			host.top().finish();
			host.waitFor(MainViewActivity.class, 10000);
		}

		// Menu items are fed straight to onOptionsItemSelected as RoboMenuItem objects carrying
		// only the item id, without inflating the menu.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.grid_preference));
		assertTrue(host.waitFor(AppPreferences.class, 10000));
		host.top().finish();
		host.waitFor(MainViewActivity.class, 10000);

		main.onOptionsItemSelected(new RoboMenuItem(R.id.grid_about));
		// The about dialog's message must contain each of the three strings checked below.
		String about = String.valueOf(shadowOf((AlertDialog) host.dialog()).getMessage());
		assertTrue(about, about.contains("4.7.0.267") && about.contains("Incredible") && about.contains("prod"));
		host.dialog().dismiss();

		// Back does not finish the screen at once but asks first. Answering No leaves the activity
		// running.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.settle();
		assertEquals(main.getString(R.string.IDS_EXIT_PRODNAME), String.valueOf(shadowOf((AlertDialog) host.dialog()).getMessage()));
		host.clickDialog(host.button(main.getString(R.string.IDS_NO)));
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.settle();
		// Yes ends the app through System.exit. exitStatusOf intercepts that call, and the status
		// must be 0.
		assertEquals(0, exitStatusOf(host, host.button(main.getString(R.string.IDS_YES))));
	}

	/** Presses the dialog button and returns the status the app exits with (System.exit stopped). */
	@SuppressWarnings("removal")
	private static int exitStatusOf(AppHost host, int button) {
		// The earlier manager is put back in finally, so the exit interceptor never outlives this
		// call.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Every permission check passes. Only checkExit is overridden to throw ExitCalled with
			// the status instead of stopping the JVM.
			public void checkPermission(java.security.Permission p) {
			}

			public void checkExit(int status) {
				throw new ExitCalled(status);
			}
		});
		try {
			((AlertDialog) host.dialog()).getButton(button).performClick();
			// Idling the main looper runs the work the click queued, which is where an exit could
			// still be called.
			shadowOf(android.os.Looper.getMainLooper()).idle();
		} catch (ExitCalled e) {
			return e.status;
		} finally {
			System.setSecurityManager(before);
		}
		// This is reached only if neither the click nor the queued work called exit.
		throw new AssertionError("the app did not exit");
	}

	/**
	 * A SecurityException, the kind checkExit throws to refuse an exit, carrying the status the
	 * app asked for.
	 */
	private static class ExitCalled extends SecurityException {
		final int status;

		ExitCalled(int status) {
			this.status = status;
		}
	}

	@Test
	public void withoutAFixTheAddressWaitsAndOnlyTipsShow() {
		AppHost host = new AppHost();
		MainViewActivity main = host.startPaid();
		host.clickDialog(host.button("No"));
		host.settle();

		// With no location set, the label stays at the updating string plus an ellipsis, the map
		// button is disabled and near is hidden.
		assertEquals(main.getString(R.string.IDS_UPDATING_LOCATION) + "...", text(main, R.id.mainview_address_street));
		assertFalse(main.findViewById(R.id.mainview_btnGotoMap).isEnabled());
		assertEquals(View.GONE, main.findViewById(R.id.mainview_near).getVisibility());
		// With no position the carousel holds only the tips card.
		assertEquals(java.util.Arrays.asList("CAROUSEL_VALUE_TIPS"), cards(main));
	}
}
