/*
 * Turns app language codes into entries from the resource engine's language map, and applies the
 * saved language preference to the application locale. Codes are tag-like strings of a language
 * and an optional country joined by a hyphen. Spanish variants are translated between the app's
 * form and the device's form before the code is split on the hyphen and turned into a Locale.
 */
package com.jalnetec.app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;

import java.util.HashMap;
import java.util.Locale;

public class LanguageUtil {

    public static final String LANG_ENGLISH = "en";
    public static final String LANG_ENGLISH_US = "en-US";
    public static final String LANG_ENGLISH_GB = "en-GB";
    public static final String LANG_GERMAN = "de-DE";
    public static final String LANG_FRENCH = "fr-FR";
    public static final String LANG_ITALIAN = "it-IT";
    public static final String LANG_SPANISH_MEXICAN = "es-MX";
    public static final String LANG_SPANISH_COLUMBIAN = "es-US";
    public static final String LANG_SPANISH_CASTILIAN = "es-ES";
    public static final String LANG_BRAZILIAN_PORTUGUESE = "pt-BR";
    public static final String LANG_FRENCH_CANADIAN = "fr-CA";
    public static final String LANG_SWEDISH = "sv-SE";

    /**
     * Returns the mapped value for lang, or an empty string when the map is null or has no entry.
     * ctx is not read.
     */
    public static String getLanguageResourceIDByCode(Context ctx, String lang) {
        String langRid = "";
        HashMap<String, String> languageMapping = UiEngine.getInstance().getResourceEngine().getLanguageMapping();
        if (languageMapping != null && languageMapping.containsKey(lang)) {
            langRid = languageMapping.get(lang);
        }
        return langRid;
    }

    /**
     * Output is parallel to the input, one entry per code in the same order. A code missing from
     * the map, or a null map, gives an empty string, and an empty input gives an empty array.
     */
    public static String[] getLanguageArray(String[] langArr) {
        HashMap<String, String> languageMapping = UiEngine.getInstance().getResourceEngine().getLanguageMapping();
        String[] ret = new String[langArr.length];
        for (int i = 0, count = langArr.length; i < count; i++) {
            String lang = langArr[i];
            if (languageMapping != null && languageMapping.containsKey(lang))
                ret[i] = languageMapping.get(lang);
            else
                ret[i] = "";
        }
        return ret;
    }

    /**
     * Only es-MX changes, becoming es-US; every other code passes through. A null lang throws
     * NullPointerException from equals.
     */
    public static String appLangToDeviceLang(String lang) {
    	String ret = lang;
    	if (lang.equals(LANG_SPANISH_MEXICAN)) {
    		ret = LANG_SPANISH_COLUMBIAN;
    	}
    	return ret;
    }
    
    /**
     * Both es-US and es-ES map to es-MX, so es-ES read from the device comes back as es-US when
     * converted to the device form again.
     */
    public static String deviceLangToAppLang(String lang) {
    	String ret = lang;
    	if (lang.equals(LANG_SPANISH_COLUMBIAN) || lang.equals(LANG_SPANISH_CASTILIAN)) {
    		ret = LANG_SPANISH_MEXICAN;
    	}
    	return ret;
    }
    
    
    public static void updateLocaleInfo(Context ctx) {
		String language = PreferenceEngine.getInstance(ctx)
				.getLanguagePreference();
		// When no language is saved (null or empty), the current locale is left as it is.
		if (language != null && !language.equals("")) {
			Resources resource = ctx.getApplicationContext().getResources();
			Configuration config = resource.getConfiguration();
			// For example, es-MX becomes es-US, splits to {es, US} and gives Locale(es, US), while
			// en has no hyphen and gives Locale(en).
			String[] localeData = appLangToDeviceLang(language).split("-");
			if (localeData.length == 1) {
				config.locale = new Locale(localeData[0]);
			} else {
				config.locale = new Locale(localeData[0], localeData[1]);
			}
			// The application-wide Resources configuration is changed, so later resource lookups
			// through that Resources use the new locale.
			resource.updateConfiguration(config, null);
		}
	}
}
