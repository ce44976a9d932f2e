/*
 * Tests the events, movies and theaters, gas price and weather listings reached from the Find
 * screen. open walks from start-up to a Find entry by its label, choose sets a wizard filter
 * through its dialog, find presses search and keeps supplying a position fix until a result
 * appears, rows reads every list row as text, pick taps a row by the start of its text and
 * contextMenu sends a context item for a row. Many checks test order, numbering and formats rather
 * than fixed values.
 */
package com.jalnetec.app.atlasbook.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import com.jalnetec.app.atlasbook.R;

import testsupport.AppHost;

/**
 * Events, movies and theaters, gas prices and weather, each from the Find screen against the
 * stand-in, which computes its answers from the queried point, day and filters.
 */
@RunWith(RobolectricTestRunner.class)
public class ListingsTest {
	/**
	 * JUnit creates a new instance for each test method, so each test gets a fresh AppHost.
	 */
	private final AppHost host = new AppHost();

	/** From the app's start to the Find screen's entry with the given label. */
	private void open(int label) {
		host.startPaid();
		host.clickDialog(host.button("No"));
		host.click(R.id.btn1);
		// The entry is chosen by its displayed text, taken from the string resource.
		pick(host.top().getString(label));
	}

	/** Presses the search button; the search waits for a fix, which the device then gets. */
	private void find() {
		final Activity from = host.top();
		from.findViewById(R.id.fb_text_more).performClick();
		// At most 60 rounds; each sets the position again and waits up to 500 ms for the screen to
		// change, so about 30 seconds in all. It also stops early on an alert that is not a
		// progress dialog, such as no results, since ProgressDialog extends AlertDialog.
		for (int i = 0; i < 60 && host.top() == from && !(host.dialog() instanceof AlertDialog && !(host.dialog() instanceof ProgressDialog)); i++) {
			host.setLocation(33.5, -117.7);
			host.waitFor(new AppHost.Until() {
				public boolean done() {
					return host.top() != from;
				}
			}, 500);
		}
		host.settle();
	}

	/** Picks a row of a wizard list on the search screen, then the choice in its dialog (and OK if it has one). */
	private void choose(int row, int choice) {
		ListView wizard = list();
		// The row view is built fresh from the adapter, so rows that are not laid out on screen
		// can still be clicked; position and id are both the row index.
		wizard.performItemClick(wizard.getAdapter().getView(row, null, wizard), row, row);
		host.settle();
		shadowOf((AlertDialog) host.dialog()).clickOnItem(choice);
		// OK is pressed only if a dialog is still open and has that button; single-choice dialogs
		// without it close on the item click.
		if (host.dialog() != null && host.button("OK") != null)
			host.clickDialog(host.button("OK"));
		host.settle();
	}

	private ListView list() {
		return list(host.top().getWindow().getDecorView());
	}

	/**
	 * Depth-first search for the first ListView that has an adapter; null when none is found.
	 */
	private static ListView list(View v) {
		if (v instanceof ListView && ((ListView) v).getAdapter() != null)
			return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (list(((ViewGroup) v).getChildAt(i)) != null)
				return list(((ViewGroup) v).getChildAt(i));
		return null;
	}

	/** The texts of each row of the screen's list. */
	private List<String> rows() {
		ListView l = list();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			rows.add(texts(l.getAdapter().getView(i, null, l)).trim());
		return rows;
	}

	/**
	 * Joins the text of every visible TextView, each followed by a space, depth first; hidden ones
	 * add nothing. A row with "Sports 1" and "Stadium" gives "Sports 1 Stadium ", trimmed by rows.
	 */
	private static String texts(View v) {
		if (v instanceof TextView)
			return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + " " : "";
		String s = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/** Taps the first row whose texts start with the given one. */
	private void pick(String text) {
		List<String> rows = rows();
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).startsWith(text)) {
				ListView l = list();
				l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
				host.settle();
				return;
			}
		// No matching row fails the test and prints the screen for diagnosis.
		throw new AssertionError("no row " + text + "\n" + host.describe());
	}

	/** Long-presses row i of the list and picks the context menu item. */
	private void contextMenu(int row, int item) {
		// The info's target view is the whole list; position and id are both the row index.
		final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(list(), row, row);
		// The subclass supplies the menu info because the activity reads it from the item to know
		// which row was pressed.
		host.top().onContextItemSelected(new RoboMenuItem(item) {
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
		host.settle();
	}

	private void back() {
		host.top().finish();
		host.settle();
	}

	/** Back on the search screen, a name that no listing holds: the screen says nothing was found. */
	private void searchNothing(Class<? extends Activity> screen) {
		back();
		((EditText) host.top().findViewById(R.id.fb_text)).setText("zzz");
		find();
		assertTrue(host.describe(), screen.isInstance(host.top()));
		// The search must stay on the given screen and raise the no-results alert.
		assertEquals(host.top().getString(R.string.IDS_NO_RESULTS_FOUND), shadowOf((AlertDialog) host.dialog()).getMessage().toString());
	}

	private String text(int id) {
		return ((TextView) host.top().findViewById(id)).getText().toString();
	}

	@Test
	public void eventTypesOfTheDayThenTheirEventsThenOne() {
		open(R.string.IDS_EVENTS);
		find();
		assertTrue(host.describe(), host.top() instanceof EventSummaryResultList);
		assertEquals(Arrays.asList("Concerts", "Sports", "Theater", "Family"), rows());
		assertEquals("Today", text(R.id.l_r_header_info));

		pick("Sports");
		assertTrue(host.describe(), host.top() instanceof EventPOIResultList);
		List<String> events = rows();
		for (int i = 0; i < events.size(); i++)
			assertTrue(events.get(i), events.get(i).startsWith("Sports " + (i + 1) + " "));
		// The header counts every event listed, e.g. "Results 1 - 7" for seven rows.
		assertEquals("Results 1 - " + events.size(), text(R.id.l_r_header_info));

		pick("Sports 1");
		assertTrue(host.describe(), host.top() instanceof DetailViewActivity);
		assertTrue(host.describe(), host.describe().contains("Sports 1\n") && host.describe().contains(" Stadium\n"));
	}

	@Test
	public void eventFiltersAndNoEvents() {
		open(R.string.IDS_EVENTS);
		choose(EventWizardList.SORT_ITEM_POS, 1);
		find();
		assertEquals(Arrays.asList("Family"), rows());

		back();
		choose(EventWizardList.GENRE_ITEM_POS, 1);
		find();
		assertTrue(host.describe(), host.top() instanceof EventPOIResultList);
		assertTrue(rows().get(0), rows().get(0).startsWith("Concerts 1 "));

		searchNothing(FindEventsView.class);
	}

	@Test
	public void moviesNowPlayingThenTheirTheaters() {
		open(R.string.IDS_MOVIES);
		find();
		assertTrue(host.describe(), host.top() instanceof MovieResultList);
		List<String> movies = rows();
		assertEquals("Results 1 - 10", text(R.id.l_r_header_info));
		assertEquals("Action Night    (R)", movies.get(0));
		List<String> sorted = new ArrayList<String>(movies);
		Collections.sort(sorted);
		// The movie titles must already be in alphabetical order.
		assertEquals(sorted, movies);

		// Row 1, the second movie, and context item 0 open its theaters; the list title names that
		// movie.
		contextMenu(1, 0);
		assertTrue(host.describe(), host.top() instanceof TheaterResultList);
		assertEquals("Action Road", text(R.id.list_title));
		List<String> theaters = rows();
		for (int i = 0; i < theaters.size(); i++)
			assertTrue(theaters.get(i), theaters.get(i).matches(".* Cinema " + (i + 1) + " \\d+:\\d\\d [AP]M  \\d+:\\d\\d [AP]M .*"));

		// " Cinema 1" is 9 characters, so the prefix ends right after the number and matches only
		// the first theater.
		pick(theaters.get(0).substring(0, theaters.get(0).indexOf(" Cinema 1") + 9));
		assertTrue(host.describe(), host.top() instanceof DetailViewActivity);
		assertTrue(host.describe(), host.describe().contains("Cinema 1\n"));
	}

	@Test
	public void movieFiltersAndNoMovies() {
		open(R.string.IDS_MOVIES);
		choose(MovieWizardList.SORT_ITEM_POS, 1);
		find();
		assertEquals("Comedy Story    (PG-13)", rows().get(0));

		back();
		choose(MovieWizardList.PLAY_TIME_ITEM_POS, 2);
		choose(MovieWizardList.GENRE_ITEM_POS, 2);
		find();
		assertEquals(Arrays.asList("Comedy Road    (PG)"), rows());
		// With these two filters the list title becomes the coming-soon text.
		assertEquals(host.top().getString(R.string.IDS_COMING_SOON), text(R.id.list_title));

		searchNothing(FindMoviesView.class);
	}

	@Test
	public void gasPricesNearestFirstThenTheirFuels() {
		open(R.string.IDS_PLACES);
		pick("Gas Stations");
		find();
		assertTrue(host.describe(), host.top() instanceof GasResultList);
		List<String> stations = rows();
		double low = Double.MAX_VALUE;
		double last = 0;
		for (int i = 0; i < stations.size(); i++) {
			// The last three tokens of a row are price, distance and unit, as in "$3.19 0.1 mi";
			// substring(1) drops the dollar sign.
			String[] s = stations.get(i).split(" ");
			assertTrue(stations.get(i), stations.get(i).contains(" Gas " + (i + 1) + " "));
			// Miles are turned into feet so rows compare in one unit: "500 ft" is 500 and "0.1 mi"
			// is 528, so 500 ft may precede 0.1 mi.
			double distance = Double.parseDouble(s[s.length - 2]) * (s[s.length - 1].equals("ft") ? 1 : 5280);
			assertTrue(stations.toString(), distance >= last);
			last = distance;
			low = Math.min(low, Double.parseDouble(s[s.length - 3].substring(1)));
		}
		String header = text(R.id.gas_list_avg_price);
		assertTrue(header, header.matches("Low \\$\\d\\.\\d\\d, Avg \\$\\d\\.\\d\\d"));
		// Characters 5 to 8 of "Low $3.19, Avg $3.40" are "3.19"; the shown low may not exceed the
		// lowest listed price.
		assertTrue(header + " " + low, Double.parseDouble(header.substring(5, 9)) <= low);

		String first = stations.get(0);
		pick(first.substring(0, first.indexOf(" Gas 1") + 6));
		String price = first.split(" ")[first.split(" ").length - 3];
		// The backslash escapes the dollar sign at the start of the price so the regex matches it
		// as text.
		assertTrue(host.describe(), host.describe().matches("(?s).*Regular: \\" + price + "\nEthanol: \\$\\d\\.\\d\\d\nDiesel: \\$\\d\\.\\d\\d\n.*"));
	}

	@Test
	public void weatherOfAStationNowAndTheNextDays() {
		open(R.string.IDS_PLACES);
		pick("Gas Stations");
		find();
		// Keeps the text before the first ", " and then only its last word, so "Gas 1 12 Elm St
		// Riverside, CA" gives "Riverside".
		String city = rows().get(0).split(", ")[0].replaceAll("(?s).*\\s", "");
		contextMenu(0, 5);
		assertTrue(host.describe(), host.top() instanceof WeatherResultActivity);
		String shown = host.describe();
		assertTrue(shown, shown.contains("\n  " + city + "\n"));
		// The dot before F matches the degree sign without spelling it out.
		assertTrue(shown, shown.matches("(?s).*\n  \\d+.\n  Hi \\d+ .F\n  Lo \\d+ .F\n.*"));
		ViewGroup icons = (ViewGroup) host.top().findViewById(R.id.weather_view_parent);
		// The last child of the weather view's parent holds one icon per coming day.
		ViewGroup days = (ViewGroup) icons.getChildAt(icons.getChildCount() - 1);
		assertEquals(4, days.getChildCount());
		for (int i = 0; i < days.getChildCount(); i++)
			assertTrue(((WeatherIcon) days.getChildAt(i)).getDrawable() != null);
	}
}
