/*
 * Drives the paid app's settings screens through AppHost and checks that each choice shows up
 * elsewhere: the temperature unit in a weather result, a carousel category on the main screen's
 * cards, a new language's downloaded filesets, a privacy value in the server profile, the license
 * text, and a master clear that resets files and settings. Each test builds its own AppHost,
 * starts the app, opens a settings activity by intent, waits for it to reach the top, acts on it
 * and then waits with a time limit for the effect. Assertions pass host.describe() as their
 * message, so a failure prints what the screen held.
 */
package com.jalnetec.app.atlasbook.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.jalnetec.ab.fileset.FilesetProperty;
import com.jalnetec.app.atlasbook.AppBuildConfig;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.mainmenu.MainViewActivity;
import com.jalnetec.app.atlasbook.search.WeatherResultActivity;

import testsupport.AppHost;

/** Settings change what the app shows and holds. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /**
     * True only when the fileset handler reports at least one file for the named fileset; any
     * exception thrown anywhere along the controller and handler chain is read as "not present"
     * and gives false instead of failing the test.
     */
    private static boolean hasFileset(String name) {
        try {
            return UiEngine.getInstance().getFilesetController().getFilesetHandler()
                    .getFileset(new FilesetProperty(name)).getFileCount() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** A paid start to the main screen (the startup sync prompt declined), then a settings screen opened from it. */
    private static MainViewActivity openFromMain(AppHost host, Class<? extends Activity> screen) {
        MainViewActivity main = host.startPaid();
        host.clickDialog(host.button("No"));
        main.startActivity(new Intent(main, screen));
        // The wait's result is not checked here; if the screen never arrives, the caller's cast of
        // host.top() to that screen class is what fails.
        host.waitFor(screen, 10000);
        return main;
    }

    @Test
    public void celsiusChosenInRegionalShowsInTheWeatherResult() {
        AppHost host = new AppHost();
        MainViewActivity main = host.startPaid();
        main.startActivity(new Intent(main, RegionalPreferenceScreen.class));
        host.waitFor(RegionalPreferenceScreen.class, 10000);
        // The preference is looked up by the text of the general_temperature string resource,
        // which is its key on the regional screen.
        ListPreference temperature = (ListPreference) ((RegionalPreferenceScreen) host.top())
                .findPreference(main.getString(R.string.general_temperature));
        // what picking the second entry of the list does
        if (temperature.getOnPreferenceChangeListener().onPreferenceChange(temperature, "1"))
            temperature.setValue("1");
        host.top().finish();
        // Command 8031 is sent straight to the UI engine with the point and the Integer argument
        // shown; the test expects it to end on WeatherResultActivity within 30 seconds.
        UiEngine.getInstance().handleUiCmd(8031, new Object[] { 33.0, -96.8, Integer.valueOf(2) }, null);
        assertTrue(host.describe(), host.waitFor(WeatherResultActivity.class, 30000));
        host.settle();
        // The leading space requires the Celsius unit to appear as its own token after a value,
        // not merely somewhere inside a word.
        assertTrue(host.describe(), host.describe().contains(" " + main.getString(R.string.IDS_C)));
    }

    @Test
    public void carouselChosenInDisplayAndSavedWithDoneChangesTheMainScreensCards() {
        AppHost host = new AppHost();
        MainViewActivity main = openFromMain(host, DisplayPreferenceScreen.class);
        shadowOf(((DisplayPreferenceScreen) host.top()).getListView()).performItemClick(1);     // Content Carousel
        assertTrue(host.describe(), host.waitFor(CarouselSetting.class, 10000));
        // The sixth spinner, index 5; the test needs the carousel setting to hold at least six.
        CategorySpinner last = ((CarouselSetting) host.top()).spinners[5];
        // indexOf relies on CategorySpinner.Item.equals, so the list's entry must equal an Item
        // built with an empty first argument and "concerts"; if none does, -1 is passed to
        // setSelection.
        last.setSelection(last.items.indexOf(new CategorySpinner.Item("", "concerts")));
        host.settle();
        host.click(R.id.BTN_DONE);
        assertTrue(host.describe(), host.waitFor(DisplayPreferenceScreen.class, 10000));
        // Closing the display settings returns to the main screen, which must be on top before its
        // cards are read.
        host.top().finish();
        assertTrue(host.describe(), host.waitFor(MainViewActivity.class, 10000));
        // the cards fill as their searches for the device's position come back
        final ViewFlipper cards = (ViewFlipper) main.findViewById(R.id.flipper);
        host.setLocation(33.0, -96.8);
        assertTrue(host.describe(), host.waitFor(new AppHost.Until() {
            public boolean done() {
                // The choice made in the last spinner is expected on the flipper's last card,
                // whose tag is an Object array with the category name first; the check keeps
                // polling until that card has been filled.
                View card = cards.getChildAt(cards.getChildCount() - 1);
                return card != null && card.getTag() != null && "concerts".equals(((Object[]) card.getTag())[0]);
            }
        }, 30000));
    }

    @Test
    public void newLanguageDownloadsItsFilesetsAndIsKept() {
        AppHost host = new AppHost();
        MainViewActivity main = host.startPaid();
        main.startActivity(new Intent(main, LanguageSetting.class));
        host.waitFor(LanguageSetting.class, 10000);
        ListView list = ((LanguageSetting) host.top()).getListView();
        shadowOf(list).performItemClick(1);
        // Up to 60 seconds, since picking the language starts the fileset downloads and the app
        // returns to the main screen only after them.
        assertTrue(host.describe(), host.waitFor(MainViewActivity.class, 60000));
        // Row 1 of the language list is expected to store "es-MX" as the language preference.
        assertEquals("es-MX", PreferenceEngine.getInstance(main).getLanguagePreference());
        assertTrue(hasFileset("directions-es-MX"));
        assertTrue(hasFileset("weather-es-MX"));
    }

    @Test
    public void privacyChosenInAdvancedIsWrittenToTheServerProfile() {
        final AppHost host = new AppHost();
        MainViewActivity main = openFromMain(host, AdvancedPreferenceScreen.class);
        shadowOf(((AdvancedPreferenceScreen) host.top()).getListView()).performItemClick(1);     // Privacy
        final String ask = main.getString(R.string.IDS_ASK);
        // First wait: a dialog whose text offers the IDS_ASK choice.
        assertTrue(host.describe(), host.waitFor(new AppHost.Until() {
            public boolean done() {
                return host.dialog() != null && AppHost.describe(host.dialog()).contains(ask);
            }
        }, 30000));
        // the fetch's progress is taken down once the fetch completes
        assertTrue(host.describe(), host.waitFor(new AppHost.Until() {
            public boolean done() {
                // ShadowDialog.getShownDialogs lists every dialog shown so far, including
                // dismissed ones, so isShowing is what tells whether a progress dialog is still
                // up.
                for (Dialog d : ShadowDialog.getShownDialogs())
                    if (d instanceof ProgressDialog && d.isShowing())
                        return false;
                return true;
            }
        }, 30000));
        host.clickText(ask);
        // Confirms the chosen privacy value; the next click answers the caution dialog that
        // follows it.
        host.clickDialog(DialogInterface.BUTTON_POSITIVE);
        host.clickDialog(DialogInterface.BUTTON_POSITIVE);     // the caution
        assertTrue(host.describe(), host.waitFor(AdvancedPreferenceScreen.class, 30000));
        // The profile entry is read back by the build's MDN under the key "privacy", so the value
        // must have reached the server and not only the local settings.
        assertEquals("ask", AppHost.server().profileValue(AppBuildConfig.MDN, "privacy"));
    }

    @Test
    public void licenseAgreementAcceptedAtTheStartShowsFromAdvanced() {
        final AppHost host = new AppHost();
        openFromMain(host, AdvancedPreferenceScreen.class);
        shadowOf(((AdvancedPreferenceScreen) host.top()).getListView()).performItemClick(3);     // License Agreement
        assertTrue(host.describe(), host.waitFor(new AppHost.Until() {
            public boolean done() {
                return host.describe().contains("License agreement") && host.describe().contains("Use this application with care.");
            }
        }, 30000));
    }

    @Test
    public void masterClearWipesFilesetsAndSettings() {
        AppHost host = new AppHost();
        MainViewActivity main = host.startPaid();
        // A non-default volume is saved first so that reading back "3" afterwards shows a reset
        // rather than an untouched value.
        PreferenceEngine.getInstance(main).saveVolume("5");
        main.startActivity(new Intent(main, AppPreferences.class));
        host.waitFor(AppPreferences.class, 10000);
        // The menu handler is called directly with the master_clear id and feature id 0 instead of
        // opening the options menu.
        host.top().onMenuItemSelected(0, new RoboMenuItem(R.id.master_clear));
        host.settle();
        // The positive button confirms the clear; without it nothing is wiped.
        host.clickDialog(DialogInterface.BUTTON_POSITIVE);
        host.settle();
        // the app ends; started again, it finds no filesets and the default settings
        assertTrue(host.exited);
        // A fresh engine instance is asked whether its filesets are valid, and after the wipe they
        // must not be.
        assertFalse(UiEngine.getInstance(main.getApplicationContext()).getFilesetController().isFilesetValid());
        assertEquals("3", PreferenceEngine.getInstance(main).getVolume());
    }
}
