/*
 * Defines the app's shared constants and nothing else: no methods and no state that changes at run
 * time. Integer command codes sit in nested classes, each with a MIN and MAX bound, and the bands
 * do not overlap, so a code's band shows which group it belongs to. Other nested classes hold
 * string keys for intents, preferences and search extras, along with cache-type bytes, POI and
 * search-condition enums, dialog IDs, SQL fragments, punctuation strings and UI colours.
 */
package com.jalnetec.app.atlasbook;

import android.graphics.Color;

/**
 * The class is final and has only static members, so callers read values such as
 * Constant.MapCmd.MAP_REQUEST_CMD directly and never need an instance.
 */
public final class Constant
{
    public final static String CATEGORY_CODE_GAS = "XCF";

    /**
     * Declared as a double rather than an int, so using it in arithmetic with an int count gives a
     * floating-point result, for example 37 / INBOX_MAX_COUNT = 0.37.
     */
    public final static double INBOX_MAX_COUNT = 100.0d;

    /**
     * The dialog IDs in BaseCallbackDialogIDs continue from this value one step at a time, so all
     * of these IDs must stay distinct if they are shown through the same dialog mechanism.
     */
    public final static int EXIT_CONFIRM_DIALOG = 0x3BED9A;

    /**
     * Width and height are equal, so small icons come out square at 25 by 25.
     */
    public static final int SMALLICON_WIDTH = 25;
    public static final int SMALLICON_HEIGHT = 25;

    /**
     * IDs for the progress, timeout and error dialogs, with a separate set for the theater flow;
     * the theater set starts higher, so the two sets never share a value.
     */
    public static final class BaseCallbackDialogIDs
    {
        public static final int PROGRESS_DIALOG_ID = 0x3BED9B;
        public static final int TIMEOUT_DIALOG_ID = 0x3BED9C;
        public static final int ERROR_DIALOG_ID = 0x3BED9D;
        //theater callback dialog
        public static final int THEATER_PROGRESS_DIALOG_ID = 0x3BEDA5;
        public static final int THEATER_TIMEOUT_DIALOG_ID = 0x3BEDA6;
        public static final int THEATER_ERROR_DIALOG_ID = 0x3BEDA7;
    }
    /**
     * map cmd
     */
    public static final class MapCmd
    {
        /**
         * MapCmd spans 0 to 999 inclusive. Map command codes must stay inside this band, because a
         * code's band is what tells the groups apart.
         */
        public static final int MIN_MAP_CMD = 0;
        public static final int MAP_REQUEST_CMD = 101;
        public static final int MAP_SHOWPOI_CMD = 103;
        public static final int MAP_CANCEL_CMD = 104;
        public static final int MAP_CURRENT_GPS_CMD = 105;
        public static final int MAP_CONSTANT_GPS_CMD = 106;
        public static final int MAP_STOP_GPS_CMD = 107;
        public static final int MAP_CURRENT_ADDRESS_CMD = 108;
        public static final int MAP_CANCEL_CURRENT_ADDRESS_CMD = 109;
        public static final int MAX_MAP_CMD = 999;

    }

    /**
     * GeoPokeCmd, LocalAdCmd and LocWizardCmd reserve only their bounds here: 1000–1999, 2000–2999
     * and 3000–3999 respectively.
     */
    public static final class GeoPokeCmd
    {
        public static final int MIN_GEOPOKE_CMD = 1000;
        public static final int MAX_GEOPOKE_CMD = 1999;
    }
    public static final class LocalAdCmd
    {
        public static final int MIN_LOCALAD_CMD = 2000;
        public static final int MAX_LOCALAD_CMD = 2999;
    }

    public static final class LocWizardCmd
    {
        public static final int MIN_LOCWIZARD_CMD = 3000;
        public static final int MAX_LOCWIZARD_CMD = 3999;
    }

    /**
     * mainview cmd
     */
    public static final class MainViewCmd
    {
        /**
         * Commands for the main view run from 4001 up, leaving gaps (4004, 4006, 4009–4011, 4017)
         * that no constant here takes.
         */
        public static final int MIN_MAINVIEW_CMD = 4000;
        public static final int MAINVIEW_START_CMD = 4001;
        public static final int MAINVIEW_PAUSE_CMD = 4002;
        public static final int MAINVIEW_STOPWHOLEAPP_CMD = 4003;
        public static final int MAINVIEW_UPDATE_ALL_DATA = 4005;
        public static final int MAINVIEW_GEOCODE_GPS = 4007;
        public static final int MAINVIEW_GET_CONTENT = 4008;
        public static final int MAINVIEW_ROAMING_MODE = 4012;
        public static final int MAINVIEW_UNREGISTER_OBSERVER = 4013;
        public static final int MAINVIEW_REGISTER_OBSERVER = 4014;
        public static final int MAINVIEW_OPEN_RESULT = 4015;
        public static final int MAINVIEW_REFRESH_DATA = 4016;
        public static final int MAINVIEW_PREFERENCE_CHANGE = 4018;
        public static final int MAINVIEW_OPEN_MAP = 4019;
        public static final int MAINVIEW_START_OTA = 4020;
        public static final int MAINVIEW_CANCEL_OTA = 4021;
        public static final int MAINVIEW_START_EULA = 4022;
        
        /**
         * Written in hex, these two callbacks are 4103 and 4104 in decimal, so they still fall
         * within the 4000–4999 main-view band.
         */
        public final static int MAINVIEW_CACHEMAP_CALLBACK = 0x1007;
        public final static int MAINVIEW_CURRENTGPS_CALLBACK = 0x1008;
        /**
         * These String values share a class with the integer commands but are a separate kind of
         * constant; the first four name carousel entries.
         */
        public static final String GAS = "CAROUSEL_VALUE_FUEL";
        public static final String WEATHER = "CAROUSEL_VALUE_WEATHER";
        public static final String MOVIE = "CAROUSEL_VALUE_MOVIE";
        public static final String TIPS = "CAROUSEL_VALUE_TIPS";
        public static final String ADDRESS = "ADDRESS";
        public static final String ROAMING = "ROAMING";
        /**
         * The upper bound of the band; a new main-view code must stay at or below 4999 so it does
         * not run into MessageCmd at 5000.
         */
        public static final int MAX_MAINVIEW_CMD = 4999;
        
    }

    /**
     * message cmd
     */
    public static final class MessageCmd
    {
        /**
         * MessageCmd and MovieCmd reserve only their bands, 5000–5999 and 6000–6999.
         */
        public static final int MIN_MESSAGE_CMD = 5000;
        public static final int MAX_MESSAGE_CMD = 5999;
    }

    /**
     * movie cmd
     */
    public static final class MovieCmd
    {
        public static final int MIN_MOVIE_CMD = 6000;
        public static final int MAX_MOVIE_CMD = 6999;
    }

    /**
     * navigation cmd
     */
    public static final class NavigationCmd
    {
        public static final int MIN_NAVIGATION_CMD = 7000;
        /**
         * The minimum bound and the first real command share the value 7000, so a range check that
         * includes its bounds treats GET_NAV_SUMMARY as a navigation command.
         */
        public static final int GET_NAV_SUMMARY = 7000;
        public static final int START_NAV_TRACING = 7001;
        public static final int PAUSE_NAVIGATION = 7002;
        public static final int RESUME_NAVIGATION = 7003;
        public static final int FEED_NEW_GPS_FIX = 7004;
        public static final int CANCEL_BEGINE_NAV = 7005;
        public static final int DO_DETOUR = 7006;
        public static final int CANCEL_GET_SUMMARY = 7007;
        public static final int START_TRACKING_GPS = 7010;
        public static final int STOP_GPS_LISTENING = 7011;
        public static final int PLAY_ANNOUNCE = 7012;
        public static final int CANCEL_DO_DETOUR = 7013;
        public static final int START_DETOUR = 7014;
        public static final int STOP_CLEAR_MEMORY = 7015;
        public static final int TRIGGER_RECALCULATE = 7016;
        /**
         * Navigation codes run from 7000 to 7016 with 7008 and 7009 unassigned; the band ends at
         * 7999, and SearchCmd starts at 8000.
         */
        public static final int MAX_NAVIGATION_CMD = 7999;
    }

    /**
     * search cmd
     */
    public static final class SearchCmd
    {
        /**
         * The search band runs from 8000 to 8999. No constant here uses 8007 or 8008, and the
         * codes are not declared in numeric order, so check the whole list before picking a new
         * value.
         */
        public final static int MIN_SEARCH_CMD = 8000;
        public final static int SEARCH_REVGEOCODE = 8001;
        public final static int SEARCH_FUELSEARCH = 8002;
        public final static int SEARCH_GEOCODE = 8003;
        public final static int SEARCH_LOCALSEARCH = 8004;
        public final static int SEARCH_WEATHERSEARCH = 8005;
        public final static int SEARCH_EVENTSEARCH = 8006;
        /**
         * 8011 is declared ahead of 8009 and 8010; what counts is the numeric value, not where the
         * constant sits in the list.
         */
        public final static int OPEN_BUSINESS_LIST = 8011;
        public final static int OPEN_DETAIL_VIEW = 8009;
        public final static int READ_DATA_CACHE = 8010;
        public final static int LOCAL_SEARCH_NEXT = 8012;
        public final static int LOCAL_SEARCH_PREV = 8013;
        public final static int OPEN_GAS_LIST = 8014;
        public final static int FUEL_SEARCH_NEXT = 8015;
        public final static int FUEL_SEARCH_PREV = 8016;
        public final static int OPEN_MOVIE_LIST = 8017;
        public final static int MOVIE_SEARCH_NEXT = 8018;
        public final static int MOVIE_SEARCH_PREV = 8019;
        public final static int OPEN_THEATER_LIST = 8020;
        public final static int EVENT_SEARCH_NEXT = 8021;
        public final static int EVENT_SEARCH_PREV = 8022;
        public final static int OPEN_EVENT_LIST = 8023;
        public static final int SEARCH_CANCEL_REQUEST = 8024;
        public static final int OPEN_ADDRESS_LIST = 8025;
        public static final int PREPARE_OPEN_MAP = 8026;
        public static final int OPEN_DETAIL_FROM_MAP = 8027;
        public static final int ADDRESS_SEARCH_NEXT = 8028;
        public static final int ADDRESS_SEARCH_PREV = 8029;
        public static final int OPEN_MAP_FROM_DETAIL = 8030;
        public static final int OPEN_WEATHER_RESULT = 8031;
        //theater search cmd
        public static final int SEARCH_THEATERSEARCH = 8032;
        public static final int THEATER_SEARCH_NEXT = 8033;
        public static final int THEATER_SEARCH_PREV = 8034;
        public static final int SEARCH_MOVIESEARCH = 8035;
        public static final int SEARCH_GET_GPS_LOCATION = 8036;
        public static final int SEARCH_REVGEOCODE_CANCEL = 8037;
        public static final int OPEN_WEATHER_BY_KEY = 8038;
        /**
         * The latest search code is 8038, which leaves 8039–8998 free below this bound; 9000–9999
         * lies between SearchCmd and PlaceMessageCmd and no group here claims it.
         */
        public static final int MAX_SEARCH_CMD = 8999;

    }

    /**
     * place message cmd
     */
    public static final class PlaceMessageCmd
    {
        /**
         * Unlike the other bands, this one is only 21 values wide (10000–10020), and its minimum
         * equals SEND_SPECIFIC_LOCATION_MSG, so that command sits on the lower bound.
         */
        public final static int MIN_PLACE_MSG_CMD = 10000;
        public final static int SEND_SPECIFIC_LOCATION_MSG = 10000;
        public final static int SEND_CURRENT_LOCATION_MSG = 10001;
        public final static int GET_TOTAL_RECEIVE_NUM = 10002;
        public final static int CLEAR_INBOX = 10003;
        public final static int CLEAR_SENTBOX = 10004;
        public final static int GET_UNREAD_MSG_NUM = 10005;
        public final static int GET_SEND_MSG_NUM = 10006;
        public final static int GET_INBOX_LIST = 10007;
        public final static int GET_SENT_LIST = 10008;
        public final static int OPEN_PLACE_MSG_DETAIL = 10009;
        public final static int DEL_PLACE_MSG = 10010;
        public final static int CANCEL_SEND_MSG = 10013;
        public final static int MESSAGE_OPEN_LIST_CMD = 10014;
        public final static int CLEAR_ALL = 10015;
        /**
         * Declared out of order: 10012 fills the slot between DEL_PLACE_MSG (10010) and
         * CANCEL_SEND_MSG (10013), and 10011 stays unassigned.
         */
        public final static int SHOW_MSG_ONMAP = 10012;
        /**
         * 10016 to 10020 are free for new place-message codes before this upper bound.
         */
        public final static int MAX_PLACE_MSG_CMD = 10020;
    }

    /**
     * start up cmd
     */
    public static final class StartupCmd
    {
        /**
         * The startup band is 30031–30040, and its only command sits on the minimum bound.
         */
        public final static int MIN_START_UP = 30031;
        public final static int START_UP_APP = 30031;
        public final static int MAX_START_UP = 30040;
    }
    public static final class SyncMessageCmd
    {
        /**
         * The sync band starts at 20021 and its first command shares that value; new codes must
         * stay at or below 20030.
         */
        public static final int MIN_SYNC_MSG = 20021;
        public final static int SYNC_ADD_INBOX = 20021;
        public final static int SYNC_INBOX = 20022;
        public final static int SYNC_INBOX_CANCEL = 20023;
        public final static int SYNC_FAV_AND_RECENT = 20024;
        public final static int SYNC_FAV_AND_RECENT_CANCELLED = 20025;
        public static final int MAX_SYNC_MSG = 20030;
    }

    /**
     * Selects which list a sync works on; the values 0 and 1 are a separate enum from the
     * SyncMessageCmd codes.
     */
    public static final class SyncType
    {
        public static final int SYNC_RECENT = 0;
        public static final int SYNC_FAVORITE = 1;
    }

    /**
     * unregister server service cmd
     */
    public static final class ServiceControl
    {
        /**
         * Negative, so it lies below every command band here, all of which start at 0 or higher; a
         * range check on commands cannot mistake it for a regular command.
         */
        public static final int SERVICE_CONTROL = -1;
    }
    /**
     * Values 0 to 10 each name one content kind; no two constants share a value, so the number
     * alone identifies the kind.
     */
    public static final class POIType
    {
        public static final int BUSINESS_POI = 0;
        public static final int FUEL_POI = 1;
        public static final int THEATER_POI = 2;
        public static final int VENUE_POI = 3;
        public static final int AIRPORT_LOCATION = 4;
        public static final int NORMAL_LOCATION = 5;
        public static final int MOVIE_CONTENT = 6;
        public static final int EVENT_CONTENT = 7;
        public static final int PLACE_MESSAGE = 8;
        public final static int FAVORITE_POI = 9;
        public final static int RECENT_POI = 10;
    }

    /**
     * Cache-type tags are bytes, so every value must fit within -128 to 127.
     */
    public final static class CacheType
    {
        /**
         * Search and location cache types take 0 to 12 without gaps.
         */
        public final static byte SEARCH_BUSINUSS = 0;
        public final static byte SEARCH_FULE = 1;
        public final static byte SEARCH_MOVIE = 2;
        public final static byte SEARCH_EVENT = 3;
        public final static byte SEARCH_THEATER = 4;
        public final static byte SEARCH_GEOCODE = 5;
        public final static byte SEARCH_VENUE = 6;
        public final static byte LOC_NORMAL_LOCATION = 7;
        public final static byte LOC_AIRPORTS = 8;
        public final static byte LOC_PLACEPOI = 9;
        public final static byte SHARE_PLACEMSG = 10;
        public final static byte MAP_LOCATION = 11;//from map so needn't cache
        public final static byte SEARCH_WEATHER = 12;
        /**
         * The bounds 20 and 26 bracket the main-view cache types 21 to 25, so a check strictly
         * between the bounds (value > 20 and value < 26) accepts exactly fuel, movie, event,
         * weather and theater.
         */
        public final static byte MAINVIEW_CACHETYPE_MIN = 20;
        //fuel,move,event,weather,theater
        public final static byte MAINVIEW_SEARCH_FUEL = 21;
        public final static byte MAINVIEW_SEARCH_MOVIE = 22;
        public final static byte MAINVIEW_SEARCH_EVENT = 23;
        public final static byte MAINVIEW_SEARCH_WEATHER = 24;
        public final static byte MAINVIEW_SEARCH_THEATER = 25;
        public final static byte MAINVIEW_CACHETYPE_MAX = 26;
        public final static byte NAVIGATION_DESTINATION = 27;
        public final static byte NAVIGATION_OUT_STATE = 28;//back from place in polled POI list to nav
        /**
         * 127 is Byte.MAX_VALUE, the largest value a byte tag can hold, so it sits well above
         * every other cache type.
         */
        public final static byte TEMP_CACHE = 127;
    }
    /**
     * Short flags that tell the cache whether to add to existing data (0) or start new data (1).
     */
    public static final class CacheOperation
    {
        public static final short OPERATION_APPEND = 0;
        public static final short OPERATION_CREATE = 1;
    }
    /**
     * Numbered from 1, so 0 is not a valid condition value.
     */
    public static final class SearchCondition
    {
        public static final int WHERE_MY_POSITION = 1;
        public static final int SPECIFIC_LOCATION = 2;
        public static final int PREVIOUS_SEARCH_LOCATION = 3;
        public static final int ALONG_CURRENT_ROUTE = 4;
        public static final int AROUND_CURRENT_STEP = 5;
        public static final int AROUND_SPECIFIC_MANUEVER = 6;
        public static final int AT_NAV_DESTINATION = 7;
    }
    /**
     * The values cover 0 to 8 with each used once, but they are not declared in numeric order:
     * voice (5) comes after airports (6), and countries (8) comes before weather (7).
     */
    public static final class FileSetNameKey
    {
        public static final int FILESET_LANGUAGE_KEY = 0;
        public static final int FILESET_ADMIN_KEY = 1;
        public static final int FILESET_DIRECTIONS_KEY = 2;
        public static final int FILESET_ROUTE_IMAGES_KEY = 3;
        public static final int FILESET_CATEGORIES_KEY = 4;
        public static final int FILESET_AIRPORTS_KEY = 6;
        public static final int FILESET_VOICE_KEY = 5;
        public static final int FILESET_COUNTRIES_KEY = 8;
        public static final int FILESET_WEATHER_KEY = 7;
    }
    /**
     * A sentinel marking a missing temperature; -999 lies outside any real degree value, so
     * comparing against it separates absent readings from real ones.
     */
    public final static double invalidWeatherdegree = -999;
    /**
     * Mixes String intent keys with byte codes: the TYPE_ values name the wizard's purpose,
     * starting at 1, and the NAV_STATUS_ values name the navigation state, starting at 0.
     */
    public final static class LocWizard
    {
        public static final String from_favorite_detail_activity = "from_favorite_detail_activity";
        public static final String loc_wizard_type = "LOC_WIZARD_TYPE";
        
        /**
         * Wizard types are numbered 1 to 4, so a byte of 0 does not match any wizard type.
         */
        public static final byte TYPE_SERCH = 1;
        //show message,allow user to send again
        public static final byte TYPE_MESSAGE = 2;
        public static final byte TYPE_NAVIGATION_START = 3;
        public static final byte TYPE_NAVIGATION_DESTINATION = 4;
        
        
        
        /**
         * Navigation states go in order: not navigating (0), planning a trip (1), navigating (2).
         */
        public static final byte NAV_STATUS_NOT_NAVING = 0;
        public static final byte NAV_STATUS_PLAN_TRIP = 1;
        public static final byte NAV_STATUS_NAVING = 2;
    }
    /**
     * String keys for intent extras used when editing a favourite.
     */
    public final static class FavoriteEditIntents
    {
        public static final String favorite_type = "favorite_type";
        public static final String favorite_place_phonenumber = "favorite_place_phonenumber";
        public static final String favorite_place_store_id = "favorite_place_store_id";
        public static final String favorite_place_edit = "favorite_place_edit";
    }
    public final static class DetailView
    {
        /**
         * A request code of 0 paired with the PHONE_NUMBER extra key.
         */
        public static final int REQUEST_CODE = 0;
        public static final String PHONE_NUMBER = "PHONE_NUMBER";
    }
    /**
     * Message texts for exceptions raised on an unexpected case or mode.
     */
    public final static class ExceptionMessage
    {
        public final static String WRONG_CASE = "Wrong Case .";
        public final static String UNKNOWN_MODE = "Unknown mode .";
    }
    /**
     * Layout and timing values for the UI; splash_pending_time is 1500 and DEFAULT_LIST_DURATION
     * is 10, with units set by whatever code uses them.
     */
    public static final class UI
    {
        public static final int DIVIDER_WIDTH_PIXEL = 1;
        public static final int help_dialog_id = 0x1f9;
        public static final int splash_pending_time = 1500;
        public static final int DEFAULT_LIST_DURATION = 10;
        /**
         * Color.rgb is a method call, so these colours are computed when UI is first initialised
         * rather than inlined at compile time; each comes out as an opaque ARGB int with an alpha
         * of 255.
         */
        public static final int navigation_current_route_color = Color.rgb(181, 113, 181);
        public static final int navigation_detour_route_color = Color.rgb(123, 255, 255);
    }
    /**
     * Intent action strings plus the extra key and URI name used for requests from other apps.
     */
    public static final class Actions
    {
        public static final String SMSNOTIFICATION = "com.nim.navbuilder.internal.sms";
        public static final String APP2APP = "com.nim.AlveDor.app2app";
        public static final String APP2APPExtra = "context";
        public static final String APP2APPURI = "nim_atlasbooknavigator_app2app";
    }
    /**
     * String tags for the GPS-using features: maps, local search, messaging and navigation.
     */
    public static final class GPSFeaturesMap
    {
        public final static String ABN_NORMALMAP = "normalmap";
        public final static String ABN_LOCALSEARCH = "localsearch";
        public final static String ABN_FOLLOWMEMAP = "followmemap";
        public final static String ABN_MESSAGE = "message";
        public final static String ABN_TRACKNAV = "tracknav";
        public final static String ABN_INITIALNAV = "initialnav";
        public final static String ABN_WHEREAMIMAP = "whereamimap";
    }
    /**
     * Intent extra keys grouped by the screen that reads them; the String keys name the extras,
     * and the int constants are the values put into some of them.
     */
    public static final class Intents
    {
        /*
         * map intent
         */
        public static final String map_feature_type = "map_feature_type";
        //from home
        public static final String map_poiStyle = "poiStyle";
        //from share with phone number
        public static final String app2app_geocode_address = "geocode_address";
        public static final String app2app_geocode_cachekey = "geocode_cachekey";
        //other
        public static final String map_centerPOI = "centerPOI";
        //from other activity
        public static final String map_POIContent = "POIContent";
        public final static String map_list_raw_index = "map_list_raw_index";
        // if want do followme,send this param,if they want localsea,don't send 
        public final static String map_showpoi_single = "map_showpoi_single";
        /**
         * Values for the map_feature_type extra: 0 shows a location and 1 runs local search.
         */
        public final static int map_feature_location = 0;
        public final static int map_feature_localsearch = 1;
        
        /**
         * The key and its four values, 0 to 3, tell the map how a chosen POI is handled.
         */
        public final static String map_poi_handle_type = "map_poi_handle_type";
        public final static int map_poi_handle_search = 0;
        public final static int map_poi_handle_message = 1;
        public final static int map_poi_handle_detailview = 2;
        public final static int map_poi_handle_traffic_incident_detailview = 3;
        
        /*
         * traffic incident
         */
        public static final String traffic_incident_which = "incident_which";
        public static final String traffic_incident_activity_data = "incident_data_type";
        public static final String traffic_incident_activity_index = "incident_data_index";
        public static final String traffic_incident_activity_mode = "incident_show_mode";
        public static final String traffic_incident_detour_start = "incident_detour_start";
        
        
        /*
         * app2app
         */
        public final static String contact_address_type ="contact_address_type";
        public final static String contact_persion_id ="contact_phone_number";
        public final static String location_from_contact ="location_from_contact";
        public final static String app2app_start_startupscreen ="app2app_start_startupscreen";
        public final static String app2app_start_nav ="app2app_start_nav";
        public final static String location_intent = "location_intent";
        public final static String app2pp_enable_mainview = "app2pp_enable_mainview";
        
        /**
         * Keys for an alert dialog's message text and its two button labels.
         */
        public final static String alertdialog_message ="message";
        public final static String alertdialog_btn1 ="btn1";
        public final static String alertdialog_btn2 ="btn2";
        
        /*
         * puzzle image to streetview activity 
         */
        public static final String photo_number = "PHOTO_NUMBER";
        /*
         * sms intent
         */
        /**
         * integer intent , should be used as mark
         */
        public final static String sms_start_startupscreen ="sms_start_startupscreen";
        public final static String sms_count_startupscreen ="sms_count_startupscreen";
        /*
         * share place intents
         */
        public static final String share_clean_wizard = "clean_wizard";
        public static final String share_msg_content = "msg_content";
        public static final String share_place_msg_position = "position";
        public static final String share_place_msg_type = "type";
        public static final String share_place_box_title = "box_title";
        public static final String share_phone_num = "phone_number";
        /*
         * search intent
         */
        public static final String search_what_extra = "search_what";
        public static final String navigation_exit_to = "nav_exit_to";
        
        
    }
    /**
     * Extra keys that let a dialog activity get its content either as a resource ID or as literal
     * text.
     */
    public static final class DialogActivity
    {
        public static final String CONTENT_RESID = "content_resid";
        public static final String CONTENT_TEXT = "content_text";
    }
    /**
     * Preference file names and keys. Several share their string value, so a shared value means a
     * shared stored entry within the same preferences file.
     */
    public static final class Preferences
    {
        /**
         * Roaming "on" is stored as "0" and "off" as "1", so read these through the constants
         * rather than treating the value as a boolean flag.
         */
        public final static String ROAMING_ON = "0";
        public final static String ROAMING_OFF = "1";
        public static final String FILE_SET_NODE_ALL = "All";
        public final static String ALL_EVENTS = "All Events";
        public static final String PREF_PRIVACY = "preferences.privacy";
        public static final String PREF_CAROUSEL = "preferences.carousel";
        public static final String preference = "com.alvedor.ADR6300_preferences";
        /**
         * Same string as preference_first_boot below, so within one preferences file both names
         * read and write the same entry.
         */
        public static final String first_boot = "first_boot";
        public static final String notify_sync = "notify_sync";
        public static final String preference_hide_eula = "hide_eula";
        public static final String license_key = "license_key";
        public static final String preference_lastgen = "lastGen";
        public static final String preference_lastMDN = "mdn_lastused";
        public static final String preference_dump_heap = "button_dumpheap";
        public static final String preference_servlets_mapping = "servlets_mapping";
        public static final String preference_language = "Language";
        public static final String preference_country = "Country";
        public static final String preference_upload_qalog = "button_uploadqalog";
        public static final String preference_copy_qalog = "button_copyqalog";
        public static final String preference_qalog_boolean = "checkbox_usingqalog";
        public static final String preference_eula = "button_eula";
        public static final String preference_unreadsms_count = "unread_sms_count";
        public static final String preference_unreadsms_content = "unread_sms_content";
        public static final String preference_msg_sync_state = "sync_state";
        public static final String preference_placemsg_delete = "placemsg_delete";
        public static final String preference_server_msg_ids = "serverMsgIds";
        public static final String preference_sync_recent_lastgen = "recent_lastGen"; 
        public static final String preference_sync_recent_lastid = "recent_lastID"; 
        public static final String preference_sync_favorite_lastgen = "favorite_lastGen"; 
        public static final String preference_sync_favorite_lastid = "favorite_lastID"; 
        public static final String preference_deleted_recent = "deleted_recent"; 
        public static final String preference_deleted_favorite = "deleted_favorite"; 
        public static final String preference_updated_favorite = "deleted_favorite"; 
        public static final String preference_app2app_country = "app2app_default_country";
        public static final String preference_first_boot = "first_boot";
        public static final String preference_position_latitude = "latitude";
        public static final String preference_position_longitude = "longitude";
        public static final String preference_position_address = "address";
        public static final String preference_bluetooth_setting = "bluetooth_setting";
        /*
         * startup controller
         */
        public static final String startup_controller_preference = "StartupController";
        /*
         * sync message
         */
        public static final String sync_message_preference = "sync_place_inbox";
        /**
         * Same string as preference_lastgen ("lastGen"); the value is named separately for the
         * sync-message preferences.
         */
        public static final String preference_sync_message_lastgen = "lastGen";
        public static final String preference_sync_message_lastid = "lastID";
        /*
         * navigation option
         */
        public final static String navigation_option_prefs = "com.alvedor.ADR6300.NAV_PREFER";
        /**
         * Keys for the navigation options: route type and its image, route, traffic, and the avoid
         * switches for tolls, highways, HOV lanes and ferries.
         */
        public final static String navigation_option_type_key = "nav_type";
        public final static String navigation_option_type_img_key = "nav_type_img";
        public final static String navigation_option_route_key = "nav_route";
        public final static String navigation_option_traffic_key = "nav_traffic";
        public final static String navigation_option_avoid_toll_key = "nav_avoid_toll";
        public final static String navigation_option_avoid_highway_key = "nav_avoid_highway";
        public final static String navigation_option_avoid_hov_key = "nav_avoid_hov";
        public final static String navigation_option_avoid_ferries_key = "nav_avoid_ferries";
        /*
         * language country
         */
        public static final String language_country_preference = "PREFERENCES";
        
        /*
         * location category
         */
        public static final String category_key = "map_category";
    }
    public static final class SmsIntents
    {
        /**
         * An int action code sits next to the String extra keys for SMS receipt, message body and
         * notification data.
         */
        public final static int sms_new_msg_action = 0;
        
        public final static String sms_receive = "sms_receive";
        /**
         * sms body
         * string intent
         */
        public final static String sms_body ="smsbody";
        public final static String notification_send_data = "notification_data";
        public final static String notification_total_number = "notification_total_number";
        public final static String notification_sender = "notification_text";
        public final static String start_sync_new = "sync_new_message";
    }
    public static final class Services
    {
        /**
         * The play, stop and pause commands for the media player are bytes numbered 1 to 3, sent
         * under the MEDIA_PLAYER_CMD key together with the file under MEDIA_PLAYER_FILE.
         */
        public final static int TIME_TO_STOP_SDK_REQUEST_THREAD =10;
        public final static String MEDIA_PLAYER_CMD = "media_player_cmd";
        public final static String MEDIA_PLAYER_FILE = "media_player_file";
        public final static byte MEDIA_PLAYER_PLAY = 1;
        public final static byte MEDIA_PLAYER_STOP = 2;
        public final static byte MEDIA_PLAYER_PAUSE = 3;
    }
    public static final class Navigation
    {
        /**
         * String action names that tell navigation whether to start, plan a trip, resume, take a
         * new destination or finish.
         */
        public final static String NAV_ACTION_START_NAV = "start_nav";
        public final static String NAV_ACTION_PLAN_TRIP = "plan_trip";
        public final static String NAV_ACTION_RESUME_IF_ANY = "resume_if_any";
        public final static String NAV_ACTION_FILL_NEW_DEST = "fill_new_dest";
        public final static String NAV_ACTION_FINISH = "finish";
        public static final int TRAFFIC_INCIDENT_DETOUR_DISTANCE = 250;
        /**
         * 10 * 1000 is int arithmetic that gives 10000, which is then widened to the double
         * 10000.0, that is, ten kilometres in metres.
         */
        public static final double INCIDENT_SHOWING_THRESHOLD_METER = 10 * 1000;
    }
    /**
     *  PAL config file path
     */
    public static final class PAL
    {
        /**
         * Relative paths with no leading slash, so each is resolved against whatever base
         * directory the caller uses.
         */
        public final static String TEMPLATE_PATH = "data/n1";
        public final static String FILE_TEMPLATE_PATH = "data/n2";
        public final static String QA_TEMPLATE_PATH = "data/n3";
    }
    /**
     * Prefix string tied to app SMS messages.
     */
    public final static String APP_SMS_PREFIX = "//ABNAV_AND";
    
    /**
     * String extra keys for search screens, then small int selectors.
     */
    public static final class SearchIntents
    {
        public final static String place_name = "NAME";
        public final static String place_address = "ADDRESS";
        public final static String place_tel = "TEL";
        public final static String place_distance = "DISTANCE";
        public final static String place_category = "CATEGORY";
        public final static String place_geocode="GEOCODE";
        public final static String place_icon ="ICON";

        public final static String country_code = "country_code";
        
        public final static String local_search = "LOCAL_SEARCH";
        public final static String event_search_day = "EVENT_SEARCH_DAY";
        public final static String event_search_time = "EVENT_SEARCH_TIME";
        public static final String activity_title = "ACTIVITY_TITLE";
        public static final String activity_text = "ACTIVITY_TEXT";
        public static final String activity_style = "ACTIVITY_STYLE";
        public final static String search_condition = "SEARCH_CONDITION";
        public static final String progress_bar_message = "PROGRESSBAR_MESSAGE";
        public final static String search_condition_where ="SEARCH_CONDITION_WHERE";
        public final static String search_condition_when ="SEARCH_CONDITION_WHEN";
        public final static String search_condition_catecode ="SEARCH_CODITION_CATECODE";
        public final static String search_condition_searchfilter ="SEACH_CONDITION_SEARCHFILTER";
        public final static String search_condition_searchtext ="SEARCH_CONDITION_SEARCHTEXT";
        public final static String search_condition_venueid ="SEARCH_CONDITION_VENUEID";
        public final static String search_condition_latitude ="SEARCH_CONDITION_LATITUDE";
        public final static String search_condition_longitude ="SEARCH_CONDITION_LONGITUDE";
        public final static String movie_name = "MOVIE_NAME";
        public final static String movie_level = "MOVIE_LEVEL";
        public final static String movie_rating_star = "MOVIE_RATING_STAR";
        public final static String movie_play_time = "MOVIE_PLAY_TIME";
        public static final String search_detail_type = "SEARCH_DETAIL_TYPE";
        public static final String search_detail_position = "SEARCH_DETAIL_POSITION";
        public static final String extra_event_sum = "event_sum";
        public static final String result_list_outstate_first = "RESULT_LIST_OUTSTATE_FIRST";
        public static final String result_list_outstate_last = "RESULT_LIST_OUTSTATE_LAST";
        public static final String search_detail_first = "SEARCH_DETAIL_FIRST";
        public static final String search_from_nav = "FROM_NAV";
        public static final String search_address_place_mode = "SEARCH_ADDRESS_PLACE_MODE";
        public static final String search_address_country_selection = "SEARCH_ADDRESS_COUNTRY_SELECTION";
        public static final String from_search_nearby = "FROM_NEARBY";
        /**
         * The int selectors reuse values across groups: FOLLOWME and FAVORITEPLACE are both 1,
         * WHEREAMI and RECENTPLACE are both 0, and AIRPORT and PLACEMAP are both 2. A value only
         * has meaning together with the extra or screen that reads it.
         */
        public static final int WHEREAMI = 0;
        public static final int FOLLOWME = 1;
        public static final int FAVORITEPLACE = 1;
        public static final int RECENTPLACE = 0;
        public static final int AIRPORT = 2;
        public static final int PLACEMAP = 2;
        public static final int MYSEARCHES = 3;
        public  final static String CONTACT_ADDRESS = "CONTACT_ADDRESS";
        public static final String key_of_cache = "KEY_OF_CACHE";
        public final static String gps_debug_mode = "GPS_DEBUG_MODE";
        //movie
        public static final String map_activity_type = "MAPACTIVITY_TYPE";
        //gas
        public static final String fule_search_currency = "FULE_SEARCH_CURRENCY"; 
        public static final String fule_search_low = "FULE_SEARCH_LOW";
        public static final String fule_search_avg = "FULE_SEARCH_AVG";
        //app2app
        public  static final String loc_wizard_selected_position ="LOC_WIZARD_SELECTED_POSITION";
        public  static final String HAS_MORE ="HAS_MORE";
        public final static String SHUTDOWN_APP = "SHUTDOWN_APP";
        public final static String SHUTDOWN_APP_FROM_MASTERCLEAR = "SHUTDOWN_APP_FROM_MASTERCLEAR";
    }

    public static final class DB
    {
        /**
         * Each SQL keyword is padded with spaces on both sides, so plain concatenation keeps
         * tokens apart, for example UPDATE + "t" + SET + "c" + EQUAL + "1" gives " update t set c
         * = 1".
         */
        public final static String UPDATE = " update ";
        public final static String SET = " set ";
        public final static String WHERE = " where ";
        public final static String EQUAL = " = ";
        public final static String IS_NOT_NULL = " is not null ";
        public final static String IS_NULL = " is null ";
        /**
         * Unlike the padded fragments above, the sort keywords have no surrounding spaces, so the
         * caller must supply the separator before them.
         */
        public final static String ASCENT = "asc";
        public final static String DESCENT = "desc";
    }
    public static final class SIGNAL
    {
        /**
         * Single-character punctuation strings used to build text; MINUS_MINUS is the
         * two-character "--".
         */
        public final static String QUESTION = "?";
        public final static String PLACE_HOLDER = "PLACE_HOLDER";
        public final static String SINGLE_QUOT = "'";
        public final static String COLON = ":";
        public final static String SUBTRACT = "-";
        public final static String BLANK = " ";
        public final static String SLASH = "/";
        public final static String MINUS_MINUS = "--";
        public final static String COMMA = ",";
        public final static String SEMICOLON = ";";
        //degree sign
        public final static char DEGREE = 176;
    }
    
    /**
     * Keys for reading weather data: an item, its code, and normal and big day and night icons.
     */
    public static final class WEATHER
    {
       public  static final String ITEM = "item";
       public  static final String CODE = "code";
       public  static final String DAY_ICON ="day_icon";
       public  static final String NIGHT_ICON ="night_icon";
       public static final String DAY_ICON_BIG ="day_icon_big";
       /*
        * big icon is used at detail result view,so register to make the two image is not
        * the same and icon.gif is too small.
        */
       public static final String NIGHT_ICON_BIG ="night_icon_big";
       public static final String WEATHER = "weather";  
    }
    public final static String NOOP = "";
    /**
     * Holds the same ";" as SIGNAL.SEMICOLON, so text joined with one constant can be split with
     * the other.
     */
    public final static String DELIMITER = ";";
    /**
     * Name passed when opening the app database; changing it points the app at a different
     * database file.
     */
    public final static String DATABASE_NAME = "ABV4";
    public static final class PrivacyCmd
    {
        /**
         * The privacy startup band is 50031–50040, and its only command shares the minimum value.
         */
        public final static int MIN_PRIVACYSTART_UP = 50031;
        public final static int PRIVACYSTART_UP_APP = 50031;
        public final static int MAX_PRIVACYSTART_UP = 50040;
    }

}
