/*
 * Builds small TPS element trees in memory and wraps them as ConfigElement the way the fileset
 * does. It then checks that each config reader pulls its own section out: supported countries,
 * servlet targets, GPS settings and PDE entries, local separators and weather items. Reader
 * failures surface as NimAppException with an error code: 0 for a wrong root element and 1 for a
 * missing required attribute.
 */
package com.jalnetec.app.atlasbook.fileset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

import com.jalnetec.ab.fileset.ConfigElement;
import com.jalnetec.ab.fileset.internal.ConfigElementImpl;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.pal.android.gps.GPSSettings;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsuint;

/** The country list, server targets, GPS settings and weather icons come from the filesets (protocol.md §4). */
public class ConfigReadersTest {

    // the fileset hands out ConfigElementImpl over the unpacked TPS tree
    private static ConfigElement config(MutableTPSElement root) throws Exception {
        // ConfigElementImpl's two-argument constructor is not reachable from this package, so
        // reflection makes it accessible before use.
        Constructor<ConfigElementImpl> c = ConfigElementImpl.class.getDeclaredConstructor(TPSElement.class, String.class);
        c.setAccessible(true);
        return c.newInstance(root, "UTF-8");
    }

    private static MutableTPSElement element(MutableTPSElement parent, String name, String... attrs) {
        MutableTPSElement e = new MutableTPSElement(name);
        // attrs is read as name/value pairs. An odd count would throw
        // ArrayIndexOutOfBoundsException when reading the last value.
        for (int i = 0; i < attrs.length; i += 2) {
            e.setAttr(attrs[i], attrs[i + 1]);
        }
        // A null parent makes a root. Otherwise the element is attached as a child, which lets
        // calls nest as element(element(...), ...).
        if (parent != null) {
            parent.attach(e);
        }
        return e;
    }

    @Test
    public void adminSectionsAreRead() throws Exception {
        MutableTPSElement admin = element(null, "admin");
        // default names the code getDefaultCountryCode returns. The country children keep their
        // insertion order in getSupportCodeList.
        MutableTPSElement countries = element(admin, "supported-countries", "default", "USA");
        element(countries, "country", "code", "USA", "name", "United States");
        element(countries, "country", "code", "CAN", "name", "Canada");
        // Builds servlets-mapping with one servlet child that maps the name nav to the target
        // nav,usa.
        element(element(admin, "servlets-mapping"), "servlet", "name", "nav", "target", "nav,usa");
        MutableTPSElement gps = element(admin, "gps-config");
        MutableTPSElement oneshot = element(gps, "gps-setting", "name", "oneshot", "mode", "MSB");
        // The four numeric settings are written as TPS unsigned integers through tpsuint, not as
        // strings, each set to 50.
        for (String key : new String[] {"accuracy", "min-fix-time", "cycle-time", "timeout"}) {
            tpsuint.set(oneshot, key, 50);
        }
        element(oneshot, "provider", "name", "gps");
        // getPdeConfigMap keys this entry by its element name pde. Its value is a String array in
        // the order url, id, password, sms-prefix, sms-app.
        element(gps, "pde", "url", "u", "id", "i", "password", "p", "sms-prefix", "s", "sms-app", "a");

        CountryConfigReader country = new CountryConfigReader(config(admin));
        assertEquals("USA", country.getDefaultCountryCode());
        assertEquals(Arrays.asList("USA", "CAN"), country.getSupportCodeList());
        assertEquals("Canada", country.getSupportCountryTable().get("CAN"));

        assertEquals("nav,usa", new ServletsMappingReader(config(admin)).getServletMappings().get("nav"));

        GpsConfigReader reader = new GpsConfigReader(config(admin));
        GPSSettings setting = reader.getGpsConfigMap().get("oneshot");
        assertEquals("MSB", setting.mode);
        assertEquals(50, setting.accuracy);
        assertEquals(Arrays.asList("gps"), setting.gpsProviderNames);
        assertArrayEquals(new String[] {"u", "i", "p", "s", "a"}, reader.getPdeConfigMap().get("pde"));

        // without "local-config" the separators read as "", which ContentEngine replaces by its defaults
        assertEquals("", new LocalConfigReader(config(admin)).getLocalConfig().get("decimal-separator"));
    }

    @Test
    public void weatherItemsCarryEveryAttribute() throws Exception {
        MutableTPSElement weather = element(null, "weather-config");
        // Only three attributes are given, and the reader's map for the item holds each of them
        // under its attribute name.
        element(weather, "weather", "id", "32", "desc", "Sunny", "day_icon_big", "sun.png");

        HashMap<String, String> item = new WeatherConfigReader(config(weather)).getWeatherList().get(0);

        assertEquals("32", item.get("id"));
        assertEquals("Sunny", item.get("desc"));
        assertEquals("sun.png", item.get("day_icon_big"));
    }

    @Test
    public void wrongRootGivesCode0AndMissingAttributeCode1() throws Exception {
        try {
            // A root named country-config instead of admin is refused with error code 0.
            new CountryConfigReader(config(element(null, "country-config")));
            fail();
        } catch (NimAppException e) {
            assertEquals(0, e.getErrorCode());
        }
        MutableTPSElement admin = element(null, "admin");
        // A supported-countries element without its default attribute gives error code 1.
        element(admin, "supported-countries");
        try {
            new CountryConfigReader(config(admin));
            fail();
        } catch (NimAppException e) {
            assertEquals(1, e.getErrorCode());
        }
    }
}
