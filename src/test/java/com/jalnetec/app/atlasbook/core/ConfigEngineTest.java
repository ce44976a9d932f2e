/*
 * Checks how ConfigEngine turns a fileset index and a locale tag into the fileset name the client
 * downloads. Indexes 1, 2, 4 and 7 get the locale appended after a hyphen, and 0, 3, 6 and 8 come
 * back as bare names.
 */
package com.jalnetec.app.atlasbook.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The names of the filesets the client downloads. */
public class ConfigEngineTest {

    private final ConfigEngine config = new ConfigEngine(null);

    @Test
    public void filesetNamesCarryTheLanguageWhereTheyDependOnIt() {
        assertEquals("admin-es-MX", config.getFilesetName(1, "es-MX"));
        assertEquals("directions-es-MX", config.getFilesetName(2, "es-MX"));
        assertEquals("poi-categories-es-MX", config.getFilesetName(4, "es-MX"));
        assertEquals("weather-es-MX", config.getFilesetName(7, "es-MX"));
        // The same locale is passed here as above, so the missing suffix depends on the index
        // alone.
        assertEquals("nav-params", config.getFilesetName(0, "es-MX"));
        assertEquals("routing-images", config.getFilesetName(3, "es-MX"));
        assertEquals("airports", config.getFilesetName(6, "es-MX"));
        assertEquals("countries", config.getFilesetName(8, "es-MX"));
    }
}
