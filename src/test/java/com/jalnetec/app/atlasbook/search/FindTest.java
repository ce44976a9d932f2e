/*
 * Exercises the Find screen: business search with paging and detail, address search with its text
 * checks, airport list filtering, and the actions on a place detail. find starts the paid app,
 * declines the startup prompt, fixes the device position, opens Find and taps one of its rows;
 * search types into the name field and presses the search button. Each test begins with find,
 * because it creates the AppHost held in the field that row, search, back and drag all use.
 */
package com.jalnetec.app.atlasbook.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.LocWizardChooseListActivity;
import com.jalnetec.app.atlasbook.map.MapFeatureActivity;
import com.jalnetec.app.atlasbook.navigation.NavigationMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppHost;

/** Finding places, addresses and airports from the Find screen, and the place detail's actions. */
@RunWith(RobolectricTestRunner.class)
public class FindTest {
	/**
	 * Null until find runs; every other helper dereferences it.
	 */
	private AppHost host;

	/** Paid start, then Find and the row of the given position (0 places, 3 address, 4 airport). */
	private void find(int row) {
		host = new AppHost();
		host.startPaid();
		host.clickDialog(host.button("No"));
		host.setLocation(33.5, -117.5);
		host.click(R.id.btn1);
		row(R.id.find_chose_list, row);
	}

	private void row(int list, int position) {
		// getChildAt indexes the views currently laid out, not adapter positions, so the position
		// must be among the rows on screen.
		host.click(((ListView) host.top().findViewById(list)).getChildAt(position));
	}

	private void search(String text) {
		((EditText) host.top().findViewById(R.id.fb_text)).setText(text);
		host.click(R.id.fb_text_more);
	}

	private void back() {
		// Finishing the top activity stands for the back key; settle lets the screen below come
		// back to the top before the next step.
		host.top().finish();
		host.settle();
	}

	@Test
	public void businessSearchPagesAndOpensDetail() {
		find(0);
		search("?!");
		assertTrue(host.describe(), host.describe().contains("No results found."));
		// Dismisses the no-results alert so the next search starts on a clear screen.
		host.clickDialog(host.button("OK"));
		search("Pizza");
		assertTrue(host.top() instanceof BusinessResultList);
		// The trailing newline makes the match exact, so a header such as "Results 1 - 100" would
		// not pass.
		assertTrue(host.describe(), host.describe().contains("Results 1 - 10\n"));
		assertTrue(host.describe(), host.describe().contains("- Pizza 1 7113 Lake Dr Riverside, WA 90013 500 ft"));
		host.click(R.id.nb_right);
		assertTrue(host.describe(), host.describe().contains("Results 11 - 20\n"));
		assertTrue(host.describe(), host.describe().contains("- Pizza 11 "));
		// Back to the first page, so list row 2 is Pizza 3 and the detail reads "3 of 20".
		host.click(R.id.nb_left);
		row(R.id.res_wh_list, 2);
		assertTrue(host.top() instanceof DetailViewActivity);
		assertTrue(host.describe(), host.describe().contains("3 of 20\n"));
		assertTrue(host.describe(), host.describe().contains("Pizza 3\n"));
		back();
		// Two backs: detail to result list, then result list to the search screen.
		back();
		AutoCompleteTextView name = (AutoCompleteTextView) host.top().findViewById(R.id.fb_text);
		// Two searches were made on this screen, "?!" and "Pizza"; the name field's suggestion
		// adapter is expected to hold two entries with the later one second.
		assertEquals(2, name.getAdapter().getCount());
		assertEquals("Pizza", name.getAdapter().getItem(1));
	}

	@Test
	public void addressSearchChecksTextAndOpensOneOrSeveral() {
		find(3);
		// Pressing search with an empty field must only raise a toast asking for an address.
		host.click(R.id.fb_text_more);
		assertEquals(host.top().getString(R.string.IDS_PLEASE_ENTER_AN_ADDRESS), ShadowToast.getTextOfLatestToast());
		// Spaces get past the toast check but are expected to find nothing.
		search("   ");
		assertTrue(host.describe(), host.describe().contains("No results found."));
		host.clickDialog(host.button("OK"));
		search("100 Main St, Springfield");
		// A single match skips the list and opens the detail directly, shown as "1 of 1".
		assertTrue(host.top() instanceof DetailViewActivity);
		assertTrue(host.describe(), host.describe().contains("1 of 1\n"));
		assertTrue(host.describe(), host.describe().contains("100 Main St\nSpringfield, "));
		back();
		search("Oak Ave");
		assertTrue(host.top() instanceof AddressResultList);
		assertTrue(host.describe(), host.describe().contains("Results 1 - 4\n"));
		// Row 1 of four matches opens the detail at "2 of 4".
		row(R.id.res_wh_list, 1);
		assertTrue(host.describe(), host.describe().contains("2 of 4\n"));
		assertTrue(host.describe(), host.describe().contains("Oak Ave\nRiverside, "));
	}

	@Test
	public void airportListFiltersByTypedTextAndOpensDetail() {
		find(4);
		assertTrue(host.top() instanceof LocWizardChooseListActivity);
		assertTrue(host.describe(), host.describe().contains("- GRV - Greenville Airport , Greenville"));
		((EditText) host.top().findViewById(R.id.loc_wizard_list_text)).setText("river");
		host.click(R.id.air_port_search);
		// Typing "river" and pressing the search button is expected to narrow the airport list to
		// one row.
		assertEquals(1, ((ListView) host.top().findViewById(R.id.loc_wizard_list)).getAdapter().getCount());
		row(R.id.loc_wizard_list, 0);
		assertTrue(host.top() instanceof DetailViewActivity);
		assertTrue(host.describe(), host.describe().contains("Riverside Regional Airport(RVS)\n  Riverside, CA, USA"));
	}

	@Test
	public void detailActionsHandOnTheShownPlace() {
		find(0);
		search("Pizza");
		row(R.id.res_wh_list, 0);
		// The detail counts within the first page of ten results, not all twenty.
		assertTrue(host.describe(), host.describe().contains("500 ft\n  1 of 10\n"));
		drag();
		assertTrue(host.describe(), host.describe().contains("0.1 mi\n  2 of 10\n"));
		// The call key is expected to start a dial intent, which AppHost records in its outside
		// list; the last entry is the newest.
		host.top().onKeyDown(KeyEvent.KEYCODE_CALL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CALL));
		host.settle();
		Intent dial = host.outside.get(host.outside.size() - 1);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertTrue(dial.getDataString(), dial.getDataString().endsWith("5559982"));
		host.click(R.id.btnMap);
		assertTrue(host.top() instanceof MapFeatureActivity);
		assertTrue(host.top().getIntent().getBooleanExtra("map_showpoi_single", false));
		back();
		host.click(R.id.btnGoto);
		assertTrue(host.top() instanceof NavigationMainActivity);
		assertEquals("fill_new_dest", host.top().getIntent().getAction());
		// After the drag the shown place is Pizza 2, so that is what the navigation and nearby
		// screens receive.
		assertTrue(host.describe(), host.describe().contains("[Pizza 2, 7062 Elm St"));
		back();
		host.click(R.id.btnAddToFavorite);
		assertTrue(host.top() instanceof FavoriteDetailActivity);
		back();
		host.click(R.id.btnSearchNearBy);
		assertTrue(host.top() instanceof FindMainView);
		row(R.id.find_chose_list, 0);
		assertTrue(host.describe(), host.describe().contains("[Where: Pizza 2, 7062 Elm St"));
	}

	/** Drags the detail pages one screen to the left. */
	private void drag() {
		ViewGroup parent = (ViewGroup) host.top().findViewById(R.id.resultview_linear_parent);
		DragableSpace space = null;
		// If several children are DragableSpace, the last one wins.
		for (int i = 0; i < parent.getChildCount(); i++)
			if (parent.getChildAt(i) instanceof DragableSpace)
				space = (DragableSpace) parent.getChildAt(i);
		long t = SystemClock.uptimeMillis();
		int[] xs = { 300, 200, 50, 20 };
		// Four events at y=100, 10 ms apart: DOWN at x=300, MOVE at 200 and 50, UP at 20, a
		// 280-pixel leftward swipe that moves to the next page.
		for (int i = 0; i < xs.length; i++)
			space.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i == 0 ? MotionEvent.ACTION_DOWN
					: i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, xs[i], 100, 0));
		host.settle();
	}
}
