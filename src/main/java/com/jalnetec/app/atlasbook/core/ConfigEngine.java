package com.jalnetec.app.atlasbook.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.jalnetec.app.atlasbook.AppBuildConfig;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.config.ClientConfig;
import com.jalnetec.app.atlasbook.fileset.VoiceConfigReader;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.nb.NBContext;
import com.jalnetec.pal.android.PALImpl;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * The session's settings: where the server is, who this client is, which language and filesets
 * are in use, and the configuration read from the filesets (through ContentEngine and
 * ResourceEngine).
 *
 * The server is reached at sha1(token) + "." + host name. The host name and port are settings,
 * read from the Java system properties "atlasbook.server.host" (default "localhost") and
 * "atlasbook.server.port" (default AppBuildConfig.PORT).
 */
public class ConfigEngine {

	public static final String HOST_PROPERTY = "atlasbook.server.host";
	public static final String PORT_PROPERTY = "atlasbook.server.port";

	private Context context;
	private ClientConfig clientConfig;
	private String defaultLocale;
	private String serverName;
	private HashMap<String, HashMap<String, String>> weatherItems;

	ConfigEngine(Context context) {
		this.context = context;
	}

	/**
	 * Every ClientConfig hands itself over when built; resetPal applies the latest one.
	 */
	public void setClientConfig(ClientConfig clientConfig) {
		this.clientConfig = clientConfig;
	}

	public NBContext getNBContext() {
		return PALImpl.getInstance(context.getApplicationContext()).getNBContext();
	}

	/**
	 * Re-initializes the NB context with the current settings (server, servlets, QA log flag).
	 */
	public void resetPal() {
		PALImpl pal = PALImpl.getInstance(context.getApplicationContext());
		pal.getNBContext().reset(pal, clientConfig);
	}

	public String getHostName() {
		return System.getProperty(HOST_PROPERTY, "localhost");
	}

	public int getHostPort() {
		return Integer.getInteger(PORT_PROPERTY, AppBuildConfig.PORT);
	}

	public String getAuthenticationToken() {
		return getServerName();
	}

	public String getCarrier() {
		return AppBuildConfig.CARRIER;
	}

	public String getDevice() {
		return AppBuildConfig.DEVICE;
	}

	public String getMdn() {
		return AppBuildConfig.MDN;
	}

	/**
	 * The server's token: the one last chosen in the server switch preference, else the build's.
	 */
	public String getServerName() {
		if (serverName == null) {
			serverName = PreferenceManager.getDefaultSharedPreferences(context).getString(
					context.getString(R.string.SWITCH_SERVER), AppBuildConfig.APP_TOKEN);
		}
		return serverName;
	}

	public void switchServer(String name) {
		serverName = name;
		resetPal();
	}

	/**
	 * Takes the device's language when the app supports it, else the first supported language.
	 */
	public void ReadDefaultLocale() {
		Locale locale = Locale.getDefault();
		String language = LanguageUtil.deviceLangToAppLang(locale.getLanguage() + "-"
				+ locale.getCountry());
		List<String> supported = content().getSupportLanguages();
		defaultLocale = supported.contains(language) ? language : supported.get(0);
	}

	/**
	 * The language chosen in the preferences, else the default one, such as "en-US".
	 */
	public String getLocale() {
		String language = PreferenceEngine.getInstance(context).getLanguagePreference();
		if (language.length() == 0) {
			if (defaultLocale == null) {
				ReadDefaultLocale();
			}
			language = defaultLocale;
		}
		return language;
	}

	public Hashtable<String, String> getServletsMapping() {
		return content().getServletsMapping();
	}

	/**
	 * Name of fileset index (Constant.FileSetNameKey) for the language in use; the voice fileset
	 * is the chosen voice.
	 */
	public String getFilesetName(int index) {
		if (index == 5) {
			return getCurrentlyVoiceFileSet();
		}
		return getFilesetName(index, getLocale());
	}

	/**
	 * Name of fileset index (Constant.FileSetNameKey) for a language, e.g. "admin-en-US"; the
	 * languages, route images, airports and countries filesets are the same for all languages.
	 */
	public String getFilesetName(int index, String language) {
		switch (index) {
		case 0:
			return AppBuildConfig.FILESET_NAVIGATION;
		case 1:
			return AppBuildConfig.FILESET_ADMIN + language;
		case 2:
			return AppBuildConfig.FILESET_DIRECTIONS + language;
		case 3:
			return AppBuildConfig.FILESET_ROUTING;
		case 4:
			return AppBuildConfig.FILESET_CATEGORIES + language;
		case 5:
			return getVoiceFilesetName(language, false);
		case 6:
			return AppBuildConfig.FILESET_AIRPORTS;
		case 7:
			return AppBuildConfig.FILESET_WEATHER + language;
		case 8:
			return AppBuildConfig.FILESET_COUNTRIES;
		default:
			throw new IllegalArgumentException("fileset index " + index);
		}
	}

	public String getFilesetEncoding() {
		return "UTF-8";
	}

	/**
	 * The voice fileset of a language: with keepChosen, the voice chosen in the preferences if
	 * any; otherwise the default style of the language's voice config.
	 */
	public String getVoiceFilesetName(String language, boolean keepChosen) {
		String chosen = PreferenceEngine.getInstance(context).getVoicePreference();
		if (keepChosen && chosen.length() > 0) {
			return chosen;
		}
		VoiceConfigReader.VoiceConfig config = content().getVoiceConfig(language);
		if (config == null) {
			return "";	// no voice config before the admin fileset is downloaded
		}
		return config.getVoiceStyleList().get(config.getDefaultStyleIndex()).getFileSetName();
	}

	public String getCurrentlyVoiceFileSet() {
		return getVoiceFilesetName(getLocale(), true);
	}

	public String getDefaultCountryCode() {
		return content().getDefaultCountryCode();
	}

	public Map<String, String> getSupportedCountryTable() {
		return content().getSupportedCountries();
	}

	public List<String> getSupportedCountryCodes() {
		return content().getSupportedCountriesCodes();
	}

	public String getCountryPhoneNumber(String countryCode) {
		return content().getCountryPhoneNumbers().get(countryCode);
	}

	public String[] getPhoneNumberFormat(String countryPhoneNumber) {
		return content().getPhoneNumberFormats().get(countryPhoneNumber);
	}

	public Vector<int[]> getAddressFormat(String countryCode) {
		return content().getAddressFormats().get(countryCode);
	}

	public int getZoomByLevel(String level) {
		return content().getZoomByLevel(level);
	}

	/**
	 * Zoom levels run from 1 (the first, closest map scale) to getMAX_ZOOM().
	 */
	public float getScaleByZoom(int zoom) {
		return UiEngine.getInstance(context).getResourceEngine().getMapScales()[zoom - 1];
	}

	public int getMAX_ZOOM() {
		return UiEngine.getInstance(context).getResourceEngine().getMapScales().length;
	}

	public float getNavMsvh() {
		return content().getNavMsvh();
	}

	/**
	 * The weather fileset's entry for a condition code ("id"), or null.
	 */
	public HashMap<String, String> getWeatherItem(String id) {
		if (weatherItems == null) {
			HashMap<String, HashMap<String, String>> items = new HashMap<String, HashMap<String, String>>();
			for (HashMap<String, String> item : content().getWeatherItemList()) {
				items.put(item.get("id"), item);
			}
			weatherItems = items;
		}
		return weatherItems.get(id);
	}

	/**
	 * The icon that a condition's entry names under key, e.g. "day_icon_big".
	 */
	public Bitmap getBitmapByWeatherItem(String id, String key) {
		return content().getBitmapByWeatherItem(getWeatherItem(id).get(key));
	}

	/**
	 * Drops the data read from the language's filesets, so that it is read again.
	 */
	public void clearLocalRelatedData() {
		weatherItems = null;
	}

	private ContentEngine content() {
		return UiEngine.getInstance(context).getContentEngine();
	}
}
