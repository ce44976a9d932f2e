/*
 * Robolectric test of how ConfigEngine picks the language that names its filesets: a saved
 * preference comes first, then a supported device language, then the first supported one. Device
 * locale and preference are global, so they are reset after each test.
 */
package com.jalnetec.app.atlasbook.core;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

/** Startup reads the language (J1), and a language change (J15) switches the filesets the app reads. */
@RunWith(RobolectricTestRunner.class)
public class ConfigEngineLocaleTest {

    /**
     * Captured at construction, before the test changes the default locale, so restore can put it
     * back.
     */
    private final Locale deviceLocale = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(deviceLocale);
        // Clears the saved language so later tests start with no chosen language.
        PreferenceEngine.getInstance(RuntimeEnvironment.getApplication()).saveLanguagePreference("");
    }

    @Test
    public void chosenLanguageElseSupportedDeviceLanguageElseFirstSupported() {
        Context context = RuntimeEnvironment.getApplication();
        ConfigEngine config = UiEngine.getInstance(context).getConfigEngine();
        PreferenceEngine.getInstance(context).saveLanguagePreference("");

        Locale.setDefault(new Locale("es", "US"));
        config.ReadDefaultLocale();
        // A device language of es-US maps to the es-MX filesets.
        assertEquals("admin-es-MX", config.getFilesetName(1));

        Locale.setDefault(Locale.FRANCE);
        config.ReadDefaultLocale();
        // French is not supported, so the locale falls back to en-US.
        assertEquals("en-US", config.getLocale());

        PreferenceEngine.getInstance(context).saveLanguagePreference("es-MX");
        // A saved preference takes effect for fileset names without calling ReadDefaultLocale
        // again.
        assertEquals("weather-es-MX", config.getFilesetName(7));
    }
}
