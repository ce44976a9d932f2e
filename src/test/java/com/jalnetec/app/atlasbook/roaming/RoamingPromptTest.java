/*
 * Checks the roaming flow end to end: with roaming monitoring switched on before start, a
 * connectivity broadcast reporting a roaming mobile network must open the roaming prompt with its
 * settings message. After OK, the main screen's carousel keeps a single card tagged "ROAMING", the
 * street address stays the same, and the map screen's follow-me menu item is disabled.
 */
package com.jalnetec.app.atlasbook.roaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.mainmenu.MainViewActivity;
import com.jalnetec.app.atlasbook.map.MapFeatureActivity;

import testsupport.AppHost;

@RunWith(RobolectricTestRunner.class)
public class RoamingPromptTest {

	@Test
	public void enteringRoamingPromptsThenShrinksTheCarouselAndTurnsFollowMeOff() {
		AppHost host = new AppHost();
		// The preference is written to the named shared-preferences file before startPaid, so the
		// app reads monitoring as on from its first start.
		Application app = RuntimeEnvironment.getApplication();
		// roaming monitoring on ("0")
		app.getSharedPreferences("com.alvedor.ADR6300_preferences", 0).edit()
				.putString(app.getString(R.string.GENERAL_ROAMING), "0").commit();
		final MainViewActivity main = host.startPaid();
		host.clickDialog(host.button("No"));
		host.setLocation(33.5, -117.5);
		// Three seconds let the location fix fill in the street address, which is recorded as the
		// value that must survive roaming.
		host.settle(3000);
		String address = String.valueOf(((TextView) main.findViewById(R.id.mainview_address_street)).getText());

		// Arguments are detailed state, network type, subtype 0, available and state, giving a
		// connected mobile network; setRoaming then marks it roaming.
		NetworkInfo roaming = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		roaming.setRoaming(true);
		// The NetworkInfo travels in EXTRA_NETWORK_INFO, which is where a connectivity receiver
		// reads it.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, roaming));
		assertTrue(host.describe(), host.waitFor(RoamingPromptionActivity.class, 10000));
		assertEquals(app.getString(R.string.IDS_IN_ROAMING_AREA_ROAMING_SETTINGS),
				String.valueOf(shadowOf((AlertDialog) host.dialog()).getMessage()));

		host.clickDialog(host.button("OK"));
		assertTrue(host.waitFor(MainViewActivity.class, 10000));
		host.settle(3000);
		// only the roaming tip is left in the carousel; the address stays
		ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.flipper);
		assertEquals(1, flipper.getChildCount());
		// Each carousel card's tag is an Object array whose first element names the card.
		assertEquals("ROAMING", ((Object[]) flipper.getChildAt(0).getTag())[0]);
		assertEquals(address, String.valueOf(((TextView) main.findViewById(R.id.mainview_address_street)).getText()));

		host.click(R.id.mainview_btnGotoMap);
		assertTrue(host.waitFor(MapFeatureActivity.class, 10000));
		RoboMenu menu = new RoboMenu(host.top());
		// Both calls are made, in the order the framework makes them before showing the menu, so
		// an enabled state set in onPrepareOptionsMenu is reflected in the item.
		host.top().onCreateOptionsMenu(menu);
		host.top().onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.map_id_follow_me).isEnabled());
	}
}
