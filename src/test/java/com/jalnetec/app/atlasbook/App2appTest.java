/*
 * Robolectric tests that hand a place to the app from outside and check which screen it reaches.
 * Each test sends an ACTION_VIEW intent straight to PostalAddressHandleActivity, picks one command
 * from that activity's list, then waits on the AppHost for the expected activity to come on top.
 * The order is fixed: send, then pick, then wait, with settle after each step so the next step
 * reads the screen it produced. Timeouts are long because the later screens load data first.
 */
package com.jalnetec.app.atlasbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.jalnetec.app.atlasbook.commonui.CountrySelectActivity;
import com.jalnetec.app.atlasbook.commonui.GeocodeChooseActivity;
import com.jalnetec.app.atlasbook.mainmenu.MainViewActivity;
import com.jalnetec.app.atlasbook.map.MapFeatureActivity;
import com.jalnetec.app.atlasbook.navigation.NavigationMainActivity;

import testsupport.AppHost;

/** Another app hands a place to this one (a geo: URI or the app's own URI) while the app is not running. */
@RunWith(RobolectricTestRunner.class)
public class App2appTest {

    /**
     * Starts the app as a paid, already set-up install before sending, so the request arrives
     * while the app has state but no running task.
     */
    private static AppHost open(String uri) {
        // the app has run before (its filesets are there); the host reports no running task
        AppHost host = new AppHost();
        host.startPaid();
        send(host, uri);
        return host;
    }

    /** Another app hands the URI to this one. */
    private static void send(AppHost host, String uri) {
        // Starting an activity from the Application context needs FLAG_ACTIVITY_NEW_TASK; setClass
        // targets the handler directly instead of resolving the URI.
        RuntimeEnvironment.getApplication().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                .setClass(RuntimeEnvironment.getApplication(), PostalAddressHandleActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // Settling lets the handler activity be created, so pick finds it as host.top().
        host.settle();
    }

    private static void pick(AppHost host, int command) {
        // The command constant is used as the list row position, so each KEY_ value must match its
        // row index in the handler's list.
        shadowOf(((PostalAddressHandleActivity) host.top()).getListView()).performItemClick(command);
        host.settle();
    }

    private static void choose(AppHost host, String item) {
        AlertDialog d = (AlertDialog) host.dialog();
        ShadowAlertDialog shadow = shadowOf(d);
        // Finds the dialog item by its exact label text, so the label passed in must match
        // character for character, line breaks included.
        shadow.clickOnItem(Arrays.asList(shadow.getItems()).indexOf(item));
        host.settle();
    }

    @Test
    public void geoPointNavigatesThroughTheStartupScreen() {
        AppHost host = open("geo:33.1,-96.7");
        // Checks that a plain latitude,longitude point starts navigation, with the navigation
        // screen's intent action being "start_nav".
        pick(host, PostalAddressHandleActivity.KEY_GO);
        assertTrue(host.describe(), host.waitFor(NavigationMainActivity.class, 90000));
        assertEquals("start_nav", host.top().getIntent().getAction());
    }

    @Test
    public void requestBeforeTheFirstStartNavigatesAfterTheStart() {
        // a fresh install: nothing downloaded yet, the account paid (test code)
        AppHost host = new AppHost();
        // Only the server account is marked paid; startPaid is not called, so the app must first
        // run its startup screen and still act on the request afterwards.
        AppHost.server().setPaid(true);
        send(host, "geo:33.1,-96.7");
        pick(host, PostalAddressHandleActivity.KEY_GO);
        assertTrue(host.describe(), host.waitFor(StartupScreen.class, 10000));
        // The journal is added to the failure message to show which screens passed during startup.
        assertTrue(host.describe() + host.journal, host.passStartup(NavigationMainActivity.class));
        assertEquals("start_nav", host.top().getIntent().getAction());
    }

    @Test
    public void geoUriWithNeitherPointNorQueryIsRefused() {
        // "geo:nowhere" has neither coordinates nor a ?q= query; the request is refused: no
        // startup screen within 5 s and the main view stays on top.
        AppHost host = open("geo:nowhere");
        pick(host, PostalAddressHandleActivity.KEY_FIND);
        assertFalse(host.describe(), host.waitFor(StartupScreen.class, 5000));
        assertTrue(host.top() instanceof MainViewActivity);
    }

    @Test
    public void addressIsGeocodedThenMapped() {
        // The point is 0,0, so the q= text drives the search: country choice, then geocode choice,
        // then the map.
        AppHost host = open("geo:0,0?q=Main St");
        pick(host, PostalAddressHandleActivity.KEY_MAP);
        assertTrue(host.describe(), host.waitFor(CountrySelectActivity.class, 90000));
        choose(host, "United States");
        assertTrue(host.describe(), host.waitFor(GeocodeChooseActivity.class, 60000));
        choose(host, "Main St\nRiverside, WA 90522");
        assertTrue(host.describe(), host.waitFor(MapFeatureActivity.class, 60000));
        // The chosen label has a line break, but the map screen shows street and city joined by a
        // space.
        assertTrue(host.describe(), host.describe().contains("Main St Riverside, WA 90522"));
    }
}
