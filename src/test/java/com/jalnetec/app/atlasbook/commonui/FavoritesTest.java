/*
 * Robolectric tests of favorites: saving from a place, editing, deleting and sorting in the
 * favorites list, the name fallback, and syncing with the server. One AppHost per test instance
 * drives the screens. save goes through the detail screen and back to the main view; favorites
 * opens or reuses the list and reads the names it shows; contextItem fakes a long-press menu
 * choice on a row. remoteSync plays another client of the same user, talking to the server through
 * its own SyncHandler, so the server state can be seeded and read back independently of the app.
 */
package com.jalnetec.app.atlasbook.commonui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import com.jalnetec.ab.sync.SyncData;
import com.jalnetec.ab.sync.SyncHandler;
import com.jalnetec.ab.sync.SyncInformation;
import com.jalnetec.ab.sync.SyncItem;
import com.jalnetec.ab.sync.SyncListener;
import com.jalnetec.ab.sync.SyncParameters;
import com.jalnetec.ab.sync.SyncStatusHandler;
import com.jalnetec.ab.sync.SyncStatusInformation;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.mainmenu.MainViewActivity;
import com.jalnetec.app.atlasbook.search.FavoriteDetailActivity;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;
import com.jalnetec.pal.android.PALImpl;

import testsupport.AppHost;

/** Favorites and recents (J14): the detail screen, the wizard list and the sync with the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
	private final AppHost host = new AppHost();

	/**
	 * Every place shares the same longitude and street; latitude and area are what tell test
	 * places apart.
	 */
	private static Place place(String name, double lat, String area) {
		Location l = new Location();
		l.setLatLon(lat, -122.05);
		l.setStreet("1 Main St");
		l.setCity("Mountain View");
		l.setAreaName(area);
		return new Place(name, l);
	}

	/** Save favorite from a place, as a detail view does; name and phone typed on the detail screen. */
	private void save(Place place, String name) {
		// Opens the favorite detail screen for the place, as a detail view's menu would; the name
		// typed below replaces the place's own name.
		MenuHelper.addToFavorite(host.top(), place);
		host.settle();
		FavoriteDetailActivity detail = (FavoriteDetailActivity) host.top();
		((EditText) detail.findViewById(R.id.name_edit)).setText(name);
		host.click(R.id.save);
		// A new favorite returns to the main view; an edit started from the list returns to the
		// list instead (see 579).
		assertTrue(host.waitFor(MainViewActivity.class, 10000));
	}

	/** The favorites list, as Find → address → Favorites opens it; the names shown. */
	private List<String> favorites() {
		// The list screen is reused if already on top, so a sort applied to it is still in effect
		// when names are read again.
		if (!(host.top() instanceof LocWizardChooseListActivity)) {
			host.top().startActivity(new Intent(host.top(), LocWizardChooseListActivity.class)
					.putExtra("SEARCH_ADDRESS_PLACE_MODE", true).putExtra("LOC_WIZARD_SELECTED_POSITION", 2));
			assertTrue(host.waitFor(LocWizardChooseListActivity.class, 10000));
		}
		ListView list = (ListView) host.top().findViewById(R.id.loc_wizard_list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(String.valueOf(((java.util.Map<?, ?>) list.getAdapter().getItem(i)).get("key_name")));
		return names;
	}

	/** Long-press menu of the favorites list: 0 edit, 1 delete. */
	private void contextItem(int itemId, final int position) {
		// The subclass supplies the AdapterContextMenuInfo the activity reads; the row position is
		// passed as both position and id, with no target view.
		host.top().onContextItemSelected(new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		});
		host.settle();
	}

	private void start() {
		// With a paid start, a sync prompt may appear; cancelling it keeps these tests from
		// syncing.
		host.startPaid();
		if (host.dialog() != null)
			host.clickDialog(DialogInterface.BUTTON_NEGATIVE); // the startup sync prompt
	}

	@Test
	public void saveEditDeleteAndListAFavorite() {
		start();
		save(place("Cafe", 37.39, "Downtown"), "Corner cafe");
		// List.toString gives the bracketed, comma-separated form compared here.
		assertEquals("[Corner cafe]", favorites().toString());

		// Item 0 (edit) on row 0 reopens the detail screen for that favorite.
		contextItem(0, 0);
		assertTrue(host.top() instanceof FavoriteDetailActivity);
		((EditText) host.top().findViewById(R.id.name_edit)).setText("Best cafe");
		host.click(R.id.save);
		assertTrue(host.waitFor(LocWizardChooseListActivity.class, 10000));
		assertEquals("[Best cafe]", favorites().toString());

		contextItem(1, 0);
		assertEquals("[]", favorites().toString());
	}

	@Test
	public void deletingARowOfTheListSortedByNameRemovesThatFavorite() {
		start();
		save(place("A", 37.39, "Downtown"), "Alpha");
		save(place("Z", 37.40, "Uptown"), "Zeta");
		// With no sort chosen the later save comes first, as asserted.
		assertEquals("[Zeta, Alpha]", favorites().toString());
		host.top().onOptionsItemSelected(new RoboMenuItem(1)); // Sort by name
		assertEquals("[Alpha, Zeta]", favorites().toString());

		// After sorting by name, row 0 is Alpha; deleting it must remove Alpha, not whichever
		// favorite was first before the sort.
		contextItem(1, 0);
		assertEquals("[Zeta]", favorites().toString());
	}

	@Test
	public void aFavoriteWithoutANameIsListedUnderItsArea() {
		start();
		// The place has an empty name and only spaces are typed, so the list must show the area
		// name instead.
		save(place("", 37.41, "Shoreline"), "  ");
		assertEquals("[Shoreline]", favorites().toString());
	}

	/** Another client of the same user, syncing favorites from scratch with the given items. */
	private SyncInformation remoteSync(SyncItem... items) throws InterruptedException {
		// Capacity one: the first callback's result is kept and later offers fail without
		// blocking.
		final BlockingQueue<Object> result = new ArrayBlockingQueue<Object>(1);
		SyncData favorites = new SyncData("favorites", 0, 0);
		for (SyncItem item : items)
			favorites.addSyncItem(item);
		SyncHandler.getHandler(new SyncListener() {
			public void onSync(SyncInformation[] information, SyncHandler handler) {
				// Only the first SyncInformation is kept, matching the single SyncData sent.
				result.offer(information[0]);
			}
			public void onStatusUpdate(SyncStatusInformation[] information, SyncStatusHandler handler) {
			}
			public void onRequestError(NBException exception, NBHandler handler) {
				result.offer(exception);
			}
			public void onRequestTimedOut(NBHandler handler) {
				result.offer("timed out");
			}
			public void onRequestStart(NBHandler handler) {
			}
			public void onRequestComplete(NBHandler handler) {
			}
			public void onRequestCancelled(NBHandler handler) {
			}
			public void onRequestProgress(int percentage, NBHandler handler) {
			}
		}, PALImpl.getInstance(RuntimeEnvironment.getApplication()).getNBContext())
				.startRequest(new SyncParameters(new SyncData[] { favorites }));
		// Waits up to 30 s; with nothing received poll gives null, and an error or the "timed out"
		// string makes the cast throw, failing the test.
		host.waitFor(new AppHost.Until() {
			public boolean done() {
				return !result.isEmpty();
			}
		}, 30000);
		return (SyncInformation) result.poll();
	}

	private static List<String> names(SyncInformation info) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < info.getSyncCount(); i++)
			if (info.getSyncItem(i).getSyncType() == SyncItem.SYNC_ADD)
				names.add(info.getSyncItem(i).getSyncPlace().getName());
		return names;
	}

	@Test
	public void syncSendsLocalFavoritesAndBringsTheServersOnes() throws Exception {
		host.startPaid();
		// Seeds the server with "Web cafe" from the other client before the app syncs.
		remoteSync(new SyncItem(place("Web cafe", 37.43, "North"), "1", System.currentTimeMillis(), true));
		save(place("Cafe", 37.44, "South"), "Phone cafe");

		// the startup prompt: yes
		AlertDialog prompt = (AlertDialog) host.dialog();
		assertNotNull(prompt);
		// Yes starts the sync; the result dialog can take up to 60 s and must report favorites
		// synced.
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);
		AlertDialog done = host.waitForDialog(AlertDialog.class, 60000);
		assertTrue(host.describe(), String.valueOf(shadowOf(done).getMessage()).contains("favorites synced"));
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);

		assertTrue(favorites().containsAll(java.util.Arrays.asList("Web cafe", "Phone cafe")));
		// A remote sync with no items receives the server's favorites, which now include the one
		// saved in the app.
		assertTrue(names(remoteSync()).contains("Phone cafe"));
	}
}
