/*
 * Reads and writes the app's settings in several Android SharedPreferences files, each opened by a
 * private helper (default settings, country, startup state, sync inbox, navigation options,
 * servlet mapping, first-boot flag). One process-wide instance is created lazily by getInstance
 * and keeps the application Context that every lookup goes through. Getters return the stored
 * value or a hard-coded or resource default, and setters put values and commit synchronously.
 * Route settings move both ways: getRouteOptions builds a RouteOptions from stored codes and
 * SetupRouteParameters writes one back. The sync inbox file also holds generation/ID watermarks
 * and separator-joined ID lists for pending place-message and sync-item changes.
 */
package com.jalnetec.app.atlasbook.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnetec.app.atlasbook.AppBuildConfig;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.util.AppendableEditor;
import com.jalnetec.app.util.ArrayUtil;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.navigation.Preferences;
import com.jalnetec.nb.navigation.RouteOptions;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

/**
 * Singleton; obtain it through getInstance, since the constructor is private.
 */
public class PreferenceEngine {
	/**
	 * Always the application context (see getInstance), so the shared instance holds no Activity
	 * reference.
	 */
	private Context context;
	/**
	 * Flags accepted by clearChangedSyncItems, recordChangedSyncItems and getChangedSyncItems; any
	 * other value makes those methods throw. DELETED_SYNC_ITEM_FAVOURITE and
	 * UPDATED_SYNC_ITEM_FAVOURITE both map to the "deleted_favorite" key there.
	 */
	public static final int DELETED_SYNC_ITEM_RECENT = 0;
	public static final int DELETED_SYNC_ITEM_FAVOURITE = 1;
	public static final int UPDATED_SYNC_ITEM_FAVOURITE = 2;

	private static PreferenceEngine instance = null;

	/**
	 * Synchronized so that concurrent first calls still create only one instance; ctx is used only
	 * on that first call, and later calls ignore it.
	 */
	public synchronized static PreferenceEngine getInstance(Context ctx) {
		if (instance != null) {
			return instance;
		} else {
			instance = new PreferenceEngine(ctx.getApplicationContext());
			return instance;
		}
	}

	public String getPreferenceCountryCode() {
		// The configured default country is used only when no "Country" value has been saved yet.
		String defaultContryCode = UiEngine.getInstance(context).getConfigEngine().getDefaultCountryCode();
		return getCountryLanguageSharePreference().getString("Country", defaultContryCode);
	}

	public void savePreferenceCountryCode(String code) {
		SharedPreferences prefs = getCountryLanguageSharePreference();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("Country", code);
		editor.commit();
	}

	public long getLastTimestamp() {
		// Returns 0 until saveLastTimestamp has run; this "lastGen" lives in the startup file and
		// is separate from the sync file's "lastGen".
		return getStartupControllerPreference().getLong("lastGen", 0);
	}

	
	public void saveLastTimestamp(long timeStamp) {
		SharedPreferences preference = getStartupControllerPreference();
		SharedPreferences.Editor editor = preference.edit();
		editor.putLong("lastGen", timeStamp);
		editor.commit();
	}

	public String getLastMDN() {
		String ret = getStartupControllerPreference().getString("mdn_lastused", "");
		return ret;
	}

	
	public void saveLastMDN(String mdn) {
		SharedPreferences preference = getStartupControllerPreference();
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("mdn_lastused", mdn);
		editor.commit();
	}

	/**
	 * Sync watermarks for messages, recents and favorites, each read as 0 until the matching save
	 * method has stored a pair.
	 */
	public long getSyncMessageLastGen(){
		return getSyncMessagePreference().getLong("lastGen",0);
	}

	public long getSyncMessageLastID(){
		return getSyncMessagePreference().getLong("lastID", 0);
	}	
	public long getSyncRecentLastGen(){
		return getSyncMessagePreference().getLong("recent_lastGen",0);
	}
	public long getSyncRecentLastID(){
		return getSyncMessagePreference().getLong("recent_lastID",0);
	}
	public long getSyncFavoriteLastGen(){
		return getSyncMessagePreference().getLong("favorite_lastGen",0);
	}
	public long getSyncFavoriteLastID(){
		return getSyncMessagePreference().getLong("favorite_lastID",0);
	}
	// used for set sync places.
	public boolean getSyncNotification(){
		// One-shot flag: on the first call the stored value is "", so b is true and the marker is
		// saved. Every later call then finds "notify_sync" and returns false.
		boolean b = !getSyncMessagePreference().getString("notify_sync", "").equals("notify_sync");
		if(b){
			saveSyncNotification();
		}
		return b;
	}

	private void saveSyncNotification(){
		SharedPreferences preference = getSyncMessagePreference();
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("notify_sync", "notify_sync");
		editor.commit();		
	}
	
	/**
	 * Generation and ID go into one commit so the pair is stored together.
	 */
	public void saveSyncMessagePrference(long lastGen, long lastID){
		SharedPreferences preference = getSyncMessagePreference();
		SharedPreferences.Editor editor = preference.edit();
		editor.putLong("lastGen", lastGen);	
		editor.putLong("lastID",lastID);
		editor.commit();
	}
	public void saveSyncRecentMsgPreference(long lastGen, long lastID){
		SharedPreferences preference = getSyncMessagePreference();
		SharedPreferences.Editor editor = preference.edit();
		editor.putLong("recent_lastGen", lastGen);	
		editor.putLong("recent_lastID",lastID);
		editor.commit();
	}
	public void saveSyncFavoritePreference(long lastGen, long lastID){
		SharedPreferences preference = getSyncMessagePreference();
		SharedPreferences.Editor editor = preference.edit();
		editor.putLong("favorite_lastGen", lastGen);	
		editor.putLong("favorite_lastID",lastID);
		editor.commit();
	}
	
	public String getGpsProvider(){
		// Both the key and the fallback provider name come from string resources.
		return getDefaultSharePreference().getString(context.getString(R.string.GPS_CHOOSER), context.getString(R.string.REAL_GPS));
	}
	
	public String[] getCategoryInMap(Boolean...filterPlaceHolder){
		// With the default "XE;XCF;XAA;XBJ;", split drops the trailing empty piece and yields four
		// codes. A blank stored string returns null, not an empty array.
		String str = getDefaultSharePreference().getString("map_category", "XE;XCF;XAA;XBJ;");
		
		String[] array = null;
		
		if (str.trim().equals("")) {
			array = null;
		} else if(filterPlaceHolder!=null && filterPlaceHolder.length>0&& filterPlaceHolder[0]== true) {
			String[] s1 = str.trim().split(";");
			array = new ArrayUtil<String>().filterValue(s1, "PLACE_HOLDER", new String[0]);
		} else {
			array = str.trim().split(";");
		}
		
		return array;
	}

	public void saveCategoryInMap(String cate){
		SharedPreferences preference = getDefaultSharePreference();
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("map_category", cate);
		editor.commit();
	}
	
	public void saveCarouselPreference(String[] prefers) {
		// Saved in the Utilities.composeString format, which getCarouselPreference reads back with
		// decomposeString.
		String preferString = Utilities.composeString(prefers);
		getDefaultSharePreference().edit()
				.putString("preferences.carousel", preferString).commit();
		// refresh the map view carousel at once.
		UiEngine.getInstance().getMainviewController().carouselPreferenceChanged();
	}

	public void savePrivacySettingPreference(String[] prefers) {
		String preferString = Utilities.composeString(prefers);
		String privacy_type = "";
		// A null composed string stores nothing, neither the list nor the label.
		if(preferString != null){
			getDefaultSharePreference().edit().putString("preferences.privacy", preferString).commit();
			// When several values are present, Allow wins over Ask and Ask wins over Deny. If none
			// is found, an empty label is stored, and getPrivacyPreference2 reads that label.
			if(preferString.indexOf("PRIVACY_VALUE_ALLOW") != -1){  
				privacy_type = "Allow";
			} else if (preferString.indexOf("PRIVACY_VALUE_ASK") != -1){
				privacy_type = "Ask";
			} else if (preferString.indexOf("PRIVACY_VALUE_DENY") != -1){
				privacy_type = "Deny";
			}
			getDefaultSharePreference().edit().putString(context.getText(R.string.privacy_type).toString(), privacy_type).commit();
		}
	}
	
	public String[] getCarouselPreference(Boolean...filterPlaceHolder) {
		String[] defaultCarouselSettings = context.getResources().getStringArray(R.array.carousel_default_code);
		// The resource default is composed into the same format as the stored value, so one
		// decomposeString call handles both cases.
		String defaultString = Utilities.composeString(defaultCarouselSettings);
		String preferString = getDefaultSharePreference().getString("preferences.carousel", defaultString);
		String[] array = Utilities.decomposeString(preferString);
		
		if(filterPlaceHolder!=null && filterPlaceHolder.length>0&& filterPlaceHolder[0]== true) {
			array = new ArrayUtil<String>().filterValue(array, "PLACE_HOLDER", new String[0]);
		}
		return array;
	}

	public String getPrivacyPreference2(){
		String key=context.getText(R.string.privacy_type).toString();
		return getDefaultSharePreference().getString(key, "");
	}
	
	public String[] getPrivacyPreference() {
		String[] defaultPrivacySettings = context.getResources().getStringArray(R.array.privacy_default_code);
		Utilities.composeString(defaultPrivacySettings);
		String preferString = getDefaultSharePreference().getString("preferences.privacy", "");
		// If all three choices are stored together, the result collapses to just
		// PRIVACY_VALUE_ALLOW.
		if(preferString.contains("PRIVACY_VALUE_ALLOW") && preferString.contains("PRIVACY_VALUE_ASK")
		   && preferString.contains("PRIVACY_VALUE_DENY")){
			preferString = "PRIVACY_VALUE_ALLOW";
		}
		return Utilities.decomposeString(preferString);
	}

	public String getDistanceUnit() {
		// "0" is the default; isDistanceUnitMetric treats only "1" as metric.
		return getDefaultSharePreference().getString("general_distance", "0");
	}

	public String getTemperatureUnit() {
		return getDefaultSharePreference().getString("general_temperature", "0");
	}

	public String getVolume() {
		return getDefaultSharePreference().getString(
				context.getString(R.string.navigator_volume), "3");
	}

	public void saveVolume(String vol) {
		SharedPreferences preference = getDefaultSharePreference();
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(context.getString(R.string.navigator_volume), vol);
		editor.commit();
	}

	public String getRoamingSetting() {
		return getDefaultSharePreference().getString(context.getString(R.string.GENERAL_ROAMING), "1");
	}
	
	public void saveRoamingSetting(String val){
		SharedPreferences preference = getDefaultSharePreference();
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(context.getString(R.string.GENERAL_ROAMING),val );
		editor.commit();
	}
	
	public Locale getSelectedLocale() {
		return Locale.US;
	}

	public void setNavAudioPreference(Preferences navPref) {
		// The stored code maps to an audio mode: "1" gives 2, "2" gives 3, and anything else
		// (including the default "0") gives 1.
		String type = getDefaultSharePreference().getString(context.getString(R.string.navigator_audio), "0");
		short audioMode = 1;
		if (type.equals("1")) {
			audioMode = 2;
		} else if (type.equals("2")) {
			audioMode = 3;
		}
		navPref.setAudioMode(audioMode);
	}

	public RouteOptions getRouteOptions() {
		SharedPreferences preference = getNavigationOptionPreference();
		// Stored nav_type values 0 to 3 pass through unchanged. An unknown value is logged and
		// leaves transportation mode at 0.
		int mode = preference.getInt("nav_type", 0);
		int transportationMode = 0;
		switch (mode) {
		case 0:
			transportationMode = 0;
			break;
		case 1:
			transportationMode = 1;
			break;
		case 2:
			transportationMode = 2;
			break;
		case 3:
			transportationMode = 3;
			break;
		default:
			Nimlog.e("Options", "Unknown mode .");
			break;
		}
		// Route codes 7, 8 and 9 (the default is 7) become 0, 1 and 2, the inverse of the mapping
		// in SetupRouteParameters.
		int route = preference.getInt("nav_route", 7);
		int navMode = 0;
		switch (route) {
		case 7:
			navMode = 0;
			break;
		case 8:
			navMode = 1;
			break;
		case 9:
			navMode = 2;
			break;
		default:
			Nimlog.e("Options", "Unknown mode .");
			break;
		}
		String pronunStyle = UiEngine.getInstance().getConfigEngine().getCurrentlyVoiceFileSet();	
		// keep only the part after the first '-'
		pronunStyle = pronunStyle.substring(pronunStyle.indexOf('-') + 1);
		RouteOptions settings = new RouteOptions(pronunStyle, navMode, transportationMode, 0);

		// set avoid
		int avoid = 0;
		if (getRouteOptionAvoidTollRoads()) {
			avoid |= 2;
		}
		if (getRouteOptionAvoidHighways()) {
			avoid |= 1;
		}
		if (getRouteOptionAvoidHovLanes()) {
			avoid |= 4;
		}
		if (getRouteOptionAvoidFerries()) {
			avoid |= 0x10;
		}
		settings.setAvoidFeatures(avoid);
		return settings;
	}

	public void saveRouteOptions(RouteOptions options) {

	}
	
	/**
	 * Raw stored codes; the route code defaults to 7, the same default getRouteOptions uses.
	 */
	public int getRouteMode(){
		return getNavigationOptionPreference().getInt("nav_type", 0);
	}
	
	public int getRouteWay(){
		return getNavigationOptionPreference().getInt("nav_route", 7);
	}

	public boolean getRouteOptionAvoidHighways(){
		return getNavigationOptionPreference().getBoolean("nav_avoid_highway", false);
	}
	
	public boolean getRouteOptionAvoidTollRoads(){
		return getNavigationOptionPreference().getBoolean("nav_avoid_toll", false);
	}

	public boolean getRouteOptionAvoidHovLanes(){
		return getNavigationOptionPreference().getBoolean("nav_avoid_hov", false);
	}
	
	public boolean getRouteOptionAvoidFerries(){
		return getNavigationOptionPreference().getBoolean("nav_avoid_ferries", false);
	}
	
	public int getRouteOptionTraffic(){
		return getNavigationOptionPreference().getInt("nav_traffic", 5);
	}
	
	public int getTripModeImg(){
		// Modes 0 to 3 select car, bus, bike or pedestrian icons; any other value keeps the car
		// icon.
		int mode = getNavigationOptionPreference().getInt("nav_type", 0);
		int img = R.drawable.car_icon;
		switch (mode) {
		case 0:
			img = R.drawable.car_icon;
			break;
		case 1:
			img = R.drawable.bus;
			break;
		case 2:
			img = R.drawable.bike;
			break;
		case 3:
			img = R.drawable.pedestrian;
			break;
		}
		return img;
	}
	
	public void saveRouteOptions(int mode, int route, int img, int traffic, boolean avoidHighway, boolean avoidTollRoad, boolean avoidHovLanes, boolean avoidFerries) {
		SharedPreferences preference = getNavigationOptionPreference();
		// All eight values go through one editor and one commit. Keys not listed here stay as they
		// were.
		preference.edit().putInt("nav_type", mode)
				.putInt("nav_route", route)
				.putInt("nav_type_img", img)
				.putInt("nav_traffic", traffic)
				.putBoolean("nav_avoid_highway", avoidHighway)
				.putBoolean("nav_avoid_toll", avoidTollRoad)
				.putBoolean("nav_avoid_hov", avoidHovLanes)
				.putBoolean("nav_avoid_ferries", avoidFerries)
				.commit();
	}

	public int getNavTrafficMode(){
		return getNavigationOptionPreference().getInt("nav_traffic", 5);
	}
	
	/**
	 * Builds the display summary from the same stored codes getRouteOptions reads, using localized
	 * strings for each code.
	 */
	public String createRouteOptionString() {
		String navType = null;
		SharedPreferences preference = getNavigationOptionPreference();
		int mode = preference.getInt("nav_type", 0);
		switch (mode) {
		case 0:
			navType = context.getString(R.string.IDS_CAR);
			break;
		case 1:
			navType = context.getString(R.string.IDS_TRUCK);
			break;
		case 2:
			navType = context.getString(R.string.IDS_BICYCLE);
			break;
		case 3:
			navType = context.getString(R.string.IDS_PEDESTRIAN);
			break;
		default:
			Nimlog.e("Options", "Unknown mode .");
			break;
		}
		String navMode = null;
		int route = preference.getInt("nav_route", 7);
		switch (route) {
		case 7:
			navMode = context.getString(R.string.IDS_FASTEST);
			break;
		case 8:
			navMode = context.getString(R.string.IDS_SHORTEST);
			break;
		case 9:
			navMode = context.getString(R.string.IDS_SIMPLEST);
			break;
		default:
			Nimlog.e("Options", "Unknown mode .");
			break;
		}
		String s = "";

		// car or truck
		if (mode != 2 && mode != 3) {
			String avoid = "";
			// hasAvoid decides whether a ", " separator goes before the next label, so the list
			// never starts with a comma. If no flag is set, the IDS_NONE text is used.
			boolean hasAvoid = false;
			if (preference.getBoolean("nav_avoid_highway", false)) {
				avoid += context.getString(R.string.IDS_HIGHWAYS);
				hasAvoid = true;
			}
			if (preference.getBoolean("nav_avoid_toll", false)) {
				if (hasAvoid) {
					avoid += ", "
							+ context.getString(R.string.IDS_TOLL_ROADS);
				} else {
					avoid += context.getString(R.string.IDS_TOLL_ROADS);
				}
				hasAvoid = true;
			}
			if (preference.getBoolean("nav_avoid_hov", false)) {
				if (hasAvoid) {
					avoid += ", " + context.getString(R.string.IDS_HOV_LANES);
				} else {
					avoid += context.getString(R.string.IDS_HOV_LANES);
				}
				hasAvoid = true;
			}

			if (preference.getBoolean("nav_avoid_ferries", false)) {
				if (hasAvoid) {
					avoid += ", " + context.getString(R.string.IDS_FERRIES);
				} else {
					avoid += context.getString(R.string.IDS_FERRIES);
				}
				hasAvoid = true;
			}

			if (!hasAvoid) {
				avoid += context.getString(R.string.IDS_NONE);
			}

			// INNER_FORMAT2 gets four arguments in order: vehicle, route type, the "avoid" label
			// and the avoid list.
			s = Utilities.formatString(context, R.string.INNER_FORMAT2,
					new Object[] { navType, navMode,
							context.getString(R.string.IDS_AVOID), avoid });
		}

		// bicycle or pedestrian
		else {
			// Bicycle and pedestrian summaries have no avoid section, only "type, mode".
			s = navType + ", " + navMode;
		}
		return s;
	}

	public void SetupRouteParameters(RouteOptions settings) {

		SharedPreferences preference = getNavigationOptionPreference();
		// clear() wipes every key in the navigation file, including nav_traffic and nav_type_img,
		// so traffic reads its default 5 afterwards. It runs before the other writes so that only
		// the values from settings remain.
		preference.edit().clear().putInt("nav_type",
				settings.getVehicleType()).commit();
		// Route types 0, 1 and 2 are stored as 7, 8 and 9. Any other type leaves nav_route unset,
		// and it reads back as the default 7.
		switch (settings.getRouteType()) {
		case 0:
			preference.edit().putInt("nav_route", 7).commit();
			break;
		case 1:
			preference.edit().putInt("nav_route", 8).commit();
			break;
		case 2:
			preference.edit().putInt("nav_route", 9).commit();
			break;
		default:
			break;
		}
		// Each bit set in the mask stores its flag. A combined mask such as 3 stores every
		// matching flag; unset bits stay cleared by the clear() above.
		int avoidMask = settings.getAvoidFeatures();
		if ((avoidMask & 1) != 0) {
			preference.edit().putBoolean("nav_avoid_highway", true).commit();
		}
		if ((avoidMask & 2) != 0) {
			preference.edit().putBoolean("nav_avoid_toll", true).commit();
		}
		if ((avoidMask & 4) != 0) {
			preference.edit().putBoolean("nav_avoid_hov", true).commit();
		}
		if ((avoidMask & 16) != 0) {
			preference.edit().putBoolean("nav_avoid_ferries", true).commit();
		}
	}

	public String getLanguagePreference() {
		// Returns "" when no language has been saved.
		return getDefaultSharePreference().getString("Language", "");
	}

	public void saveLanguagePreference(String language) {
		SharedPreferences prefs = getDefaultSharePreference();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("Language", language);
		editor.commit();
	}

	public String getVoicePreference() {
		// Key comes from a string resource, so reads and writes must use the same resource.
		String key=context.getText(R.string.voice_type).toString();
		return getDefaultSharePreference().getString(key, "");
	}

	public void saveVoicePreference(String voice) {
		SharedPreferences prefs = getDefaultSharePreference();
		SharedPreferences.Editor editor = prefs.edit();
		String key=context.getText(R.string.voice_type).toString();
		editor.putString(key, voice);
		editor.commit();
	}
	
	/**
	 * Coordinates are stored as strings, not numbers, and the three values share one commit.
	 */
	public void savePositionPreference(String lon, String lat, String address) {
		SharedPreferences prefs = getDefaultSharePreference();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("longitude", lon);
		editor.putString("latitude", lat);
		editor.putString("address",address);
		editor.commit();
	}
	
	public String[] getPostionInformation() {
		SharedPreferences prefs = getDefaultSharePreference();
		// Order is longitude, latitude, address; each is "" when missing.
		String[] result = {prefs.getString("longitude", ""), prefs.getString("latitude", ""), prefs.getString("address", "")};
		return result;
	}

	public void setQALogEnabled(boolean enabled){
		SharedPreferences preference = getDefaultSharePreference();
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean("checkbox_usingqalog", enabled);
		editor.commit();
	}
	
	public boolean isQALogEnabled(){
		SharedPreferences preference = getDefaultSharePreference();
		// Until set explicitly, the flag follows the build's debug mode.
		return preference.getBoolean("checkbox_usingqalog", AppBuildConfig.isDebugMode());
	}
	
	public String[] getServerMessagesIds(){
		// Splitting "" gives one empty element, which is reported as null. For example, "3,9"
		// gives {"3","9"}.
		String[] msgIds = getStartupControllerPreference().getString("serverMsgIds", "").split(",");
		return (msgIds.length == 1 && msgIds[0].equalsIgnoreCase("")) ? null : msgIds;
	}
	
	public void saveServerMessagesIds(String[] strIds){
		SharedPreferences preference = getStartupControllerPreference();
		SharedPreferences.Editor editor = preference.edit();
		// The key is blanked and committed first; the joined list is then written through the same
		// editor.
		editor.putString("serverMsgIds", "");
		editor.commit();
		
		String strServerId = "";
		// Joins with ',' and no trailing separator. An empty array stores "", which
		// getServerMessagesIds returns as null.
		for(int i=0; i<strIds.length; i++){
			if(i!=0){
				strServerId +=",";
			}
			strServerId += strIds[i];
		}
		editor.putString("serverMsgIds", strServerId);
		editor.commit();
	}
	
	public void saveDeletePlaceMessageIds(String[] strIds){
		SharedPreferences preference = getSyncMessagePreference();
		SharedPreferences.Editor editor = preference.edit();
		// Appends to the stored list instead of replacing it. With "5" stored and {"7","8"}
		// passed, the result is "5,7,8"; with nothing stored, no leading comma is added.
		String strServerId = preference.getString("placemsg_delete", "");
		StringBuffer buffer = new StringBuffer(strServerId);
		if(!strServerId.equalsIgnoreCase("")){
			buffer.append(",");
		}
		for(int i=0; i<strIds.length; i++){
			if(i!=0){
				buffer.append(",");
			}
			buffer.append(strIds[i]);
		}
		editor.putString("placemsg_delete", buffer.toString());
		editor.commit();
	}
	
	public String[] getDeletePlaceMessageIds(){
		String[] msgIds = getSyncMessagePreference().getString("placemsg_delete", "").split(",");
		// Same empty-to-null rule as getServerMessagesIds.
		return (msgIds.length == 1 && msgIds[0].equalsIgnoreCase("")) ? null : msgIds;
	}
	
	/**
	 * Clear the delete sync item with following flag:
	 * PreferenceEngine.DELETED_SYNC_ITEM_RECENT,
	 * PreferenceEngine.DELETED_SYNC_ITEM_FAVOURITE and
	 * PreferenceEngine.UPDATED_SYNC_ITEM_FAVOURITE.
	 */
	public void clearChangedSyncItems(int changeFlag) {
		SharedPreferences preference = getSyncMessagePreference();
		SharedPreferences.Editor editor = preference.edit();
		// An unknown flag throws before commit, so nothing is changed.
		if (changeFlag == PreferenceEngine.DELETED_SYNC_ITEM_RECENT) {
			editor.putString("deleted_recent", "");
		} else if (changeFlag == PreferenceEngine.DELETED_SYNC_ITEM_FAVOURITE) {
			editor.putString("deleted_favorite", "");
		} else if (changeFlag == PreferenceEngine.UPDATED_SYNC_ITEM_FAVOURITE) {
			editor.putString("deleted_favorite", "");
		} else {
			throw new RuntimeException(
					"this 'else' branch is not complete.");
		}
		editor.commit();
	}

	/**
	 * Appending the delete sync item with following flag:
	 * 
	 * PreferenceEngine.DELETED_SYNC_ITEM_RECENT,
	 * PreferenceEngine.DELETED_SYNC_ITEM_FAVOURITE and
	 * PreferenceEngine.UPDATED_SYNC_ITEM_FAVOURITE.
	 */
	public void recordChangedSyncItems(String[] ids, int changeFlag) {
		SharedPreferences preference = getSyncMessagePreference();
		ArrayUtil<String> util = new ArrayUtil<String>();
		// Null and then empty IDs are removed. If none remain, nothing is written.
		String[] nonNullIds = util.filterNullValue(ids,new String[0]);
		String[] nonEmptyIds = util.filterValue(nonNullIds, "", new String[0]);

		if (nonEmptyIds.length > 0) {
			// The leading ";" separates this batch from text already stored under the key.
			// getChangedSyncItems filters out empty entries that this prefix can produce.
			String deletedString = ";" + Utilities.composeString(nonEmptyIds);
			AppendableEditor editor = new AppendableEditor(preference);
			editor.edit();
			if (changeFlag == PreferenceEngine.DELETED_SYNC_ITEM_RECENT) {
				editor.appendString("deleted_recent", deletedString);
			} else if (changeFlag == PreferenceEngine.DELETED_SYNC_ITEM_FAVOURITE) {
				editor.appendString("deleted_favorite", deletedString);
			} else if (changeFlag == PreferenceEngine.UPDATED_SYNC_ITEM_FAVOURITE) {
				editor.appendString("deleted_favorite", deletedString);
			} else {
				throw new RuntimeException(
						"this 'else' branch is not complete.");
			}
			editor.commit();
		}
	}

	/**
	 * Get the delete sync item.
	 */
	public String[] getChangedSyncItems(int changeFlag) {

		String deletedString = null;
		// Same flag-to-key mapping as clearChangedSyncItems and recordChangedSyncItems. An unknown
		// flag throws.
		if (changeFlag == PreferenceEngine.DELETED_SYNC_ITEM_RECENT) {
			deletedString = getSyncMessagePreference().getString(
					"deleted_recent", "");
		} else if (changeFlag == PreferenceEngine.DELETED_SYNC_ITEM_FAVOURITE) {
			deletedString = getSyncMessagePreference().getString(
					"deleted_favorite", "");
		} else if (changeFlag == PreferenceEngine.UPDATED_SYNC_ITEM_FAVOURITE) {
			deletedString = getSyncMessagePreference().getString(
					"deleted_favorite", "");
		} else {
			throw new RuntimeException(
					"this 'else' branch is not complete.");
		}

		String[] arr = Utilities.decomposeString(deletedString);

		// Removes empty entries, such as those left by separators at the start of appended
		// batches.
		String[] filtered = new ArrayUtil<String>().filterValue(arr, "",
				new String[0]);

		return filtered;
	}

	
	public void clearDeletePlaceMessageIds() {
		SharedPreferences preference = getSyncMessagePreference();
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("placemsg_delete", "");
		editor.commit();
	}
	
	public int getUnReadSmsCount(){
		return getSyncMessagePreference().getInt("unread_sms_count", 0);
	}
	
	/**
	 * Both counters are committed together.
	 */
	public void saveUnReadSmsContent(int count, int msgCount){
		SharedPreferences preference = getSyncMessagePreference();
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt("unread_sms_count", count);
		editor.putInt("unread_sms_content", msgCount);
		editor.commit();
	}
	
	public int getUnReadSmsContent(){
		return getSyncMessagePreference().getInt("unread_sms_content", 0);
	}
	
	public String getApp2AppDefaultCountry(){
		// Unlike most getters, this returns null when nothing is stored, so callers must handle
		// null.
		String country = getDefaultSharePreference().getString("app2app_default_country", null);
		return country;
	}
	
	public String getLicenseKey(){
		// Returns "" until saveLicenseKey has stored a value.
		return getStartupControllerPreference().getString("license_key", "");
	}
	
	public void saveLicenseKey(String licenseKey){
		SharedPreferences preference = getStartupControllerPreference();
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("license_key", licenseKey);
		editor.commit();
	}
	
	public void saveApp2AppDefaultCountry(String code){
		SharedPreferences preference = getDefaultSharePreference();
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("app2app_default_country", code);
		editor.commit();
	}
	
	public boolean isHideEulaMessage(){
		return getSyncMessagePreference().getBoolean("hide_eula", false);
	}
	
	public void saveHideEulaMessage(boolean val){
		SharedPreferences preference = getSyncMessagePreference();
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean("hide_eula", val);
		editor.commit();
	}

	/**
	 * Each of the eight services gets its stored value, or a default of the form "<name>,global"
	 * when its key is absent.
	 */
	public Hashtable<String,String> getServletsMapping(){
		Hashtable<String,String> mapping = new Hashtable<String,String>();
		mapping.put("map", getServletsMappingPreference().getString("map", "map,global"));
		mapping.put("geocode", getServletsMappingPreference().getString("geocode", "geocode,global"));
		mapping.put("reverse-geocode", getServletsMappingPreference().getString("reverse-geocode", "reverse-geocode,global"));
		mapping.put("proxpoi", getServletsMappingPreference().getString("proxpoi", "proxpoi,global"));
		mapping.put("nav", getServletsMappingPreference().getString("nav", "nav,global"));
		mapping.put("vector-tile", getServletsMappingPreference().getString("vector-tile", "vector-tile,global"));
		mapping.put("traffic-notify", getServletsMappingPreference().getString("traffic-notify", "traffic-notify,global"));
		mapping.put("traffic-map", getServletsMappingPreference().getString("traffic-map", "traffic-map,global"));
		return mapping;
	}
	
	public void saveServletsMapping(Hashtable<String, String> table){
		SharedPreferences preference = getServletsMappingPreference();
		SharedPreferences.Editor editor = preference.edit();
		// Clearing first removes services missing from the table, so getServletsMapping falls back
		// to their defaults. The rewrite goes out in one commit.
		editor.clear();
		Iterator<String> it = table.keySet().iterator();
		while(it.hasNext()){
			String key = it.next();
			editor.putString(key, table.get(key));
		}
		editor.commit();
	}
	
	public boolean getPlaceMsgSyncState(){
		return getSyncMessagePreference().getBoolean("sync_state", false);
	}
	
	public void savePlaceMsgSyncState(boolean state){
		SharedPreferences preference = getSyncMessagePreference();
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean("sync_state", state);
		editor.commit();
	}

	public boolean isDistanceUnitMetric(){
		// Equivalent to equals("1"); "0" and any other code count as non-metric.
		return getDistanceUnit().compareTo("1")==0;
	}
	
	private PreferenceEngine(Context context) {
		this.context = context;
	}

	private SharedPreferences getDefaultSharePreference() {
		// Mode 0 is Context.MODE_PRIVATE. Each helper returns the platform's SharedPreferences for
		// that file name on every call.
		return context.getSharedPreferences(
				"com.alvedor.ADR6300_preferences", 0);

	}

	private SharedPreferences getCountryLanguageSharePreference() {
		return context.getSharedPreferences("PREFERENCES", 0);
	}
	private SharedPreferences getStartupControllerPreference(){
		return context.getSharedPreferences("StartupController", 0);
	}
	
	private SharedPreferences getSyncMessagePreference(){
		return context.getSharedPreferences("sync_place_inbox",0);
	}
	public boolean isFirstBoot(){
		SharedPreferences preference = context.getSharedPreferences("first_boot", Context.MODE_PRIVATE);
		// Reports true until setNotFirstBoot has committed false.
		boolean isFirstBoot = preference.getBoolean("first_boot", Boolean.TRUE);
		return isFirstBoot;
	}

	public void setNotFirstBoot(){
		SharedPreferences preference = context.getSharedPreferences("first_boot", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean("first_boot", Boolean.FALSE).commit();
	}

	private SharedPreferences getNavigationOptionPreference() {
		return context.getSharedPreferences(
				"com.alvedor.ADR6300.NAV_PREFER", 0);
	}

	private SharedPreferences getServletsMappingPreference(){
		return context.getSharedPreferences("servlets_mapping", 0);
	}
	
	public int getBluetoothSetting(){
		// A stored value that is not a number falls back to 0, the same as the default.
		String s = getDefaultSharePreference().getString(context.getString(R.string.bluetooth_setting), "0");
		int setting = 0;
		try{
			setting = Integer.valueOf(s);
		}catch(NumberFormatException ex){
			setting = 0;
		}
		return setting;
	}
}
