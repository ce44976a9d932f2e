/*
 * Holds build-time constants for device, branding, navigation, map levels, filesets, server
 * tokens, languages and ports, read by the rest of the app as static values. The only behavior is
 * isDebugMode, which turns the DEBUGMODE string into a boolean.
 */
package com.jalnetec.app.atlasbook;

public class AppBuildConfig {

    public static final String PRODUCT="vnav_android";
    public static final String DEVICE="Incredible";
    public static final String APP_NAME="VZ Navigator";
    public static final String MODEL="ADR6300";
    public static final String VERSION="4.7.0";
    public static final String SUBVERSION="267";
    /**
     * VERSION_NUMBER equals VERSION, a dot and SUBVERSION ("4.7.0" + "." + "267"), but all three
     * are separate literals, so changing one leaves the others untouched.
     */
    public static final String VERSION_NUMBER="4.7.0.267";
    /**
     * Read only through isDebugMode, which trims it and compares it case-sensitively with "true",
     * so "True" or "yes" both count as false.
     */
    public static final String DEBUGMODE ="false"; // Use "true" format ONLY please
    /**
     * Holds the same value as TOKEN_PROD.
     */
    public static final String APP_TOKEN="prod";
    public static final String PACKAGE="com.alvedor.ADR6300";

    //Device number + carrier
    public static final String MDN="6666666666";
    public static final String CARRIER = "NIM";
    public static final String CARRIER_VZW="VerizonWireless";
    public static final boolean ROAMING = false;

    //Navigation settings
    public static final String GPSENABLEBYUSER    = "true";
    public static final String GPSPERFORMANCE     = "vzw_lbs";
    public static final String GPSMANDATORY       = "vzw_lbs";

    public static final String DEFAULT_COUNTRY        = "USA";
    //Map levels
    public static final String DEFAULT_LEVEL          = "default";
    public static final String STARTUP_LEVEL          = "startup-map";
    public static final String CITY_LEVEL             = "city";
    public static final String STATE_LEVEL            = "state";
    public static final String ADDRESS_LEVEL          = "addr";
    public static final String POSTAL_LEVEL           = "postal";

    //Variables controlling distance default settings
    public static final boolean DISTANCE_DEFAULT_METRIC  = true; // If true, when set distance_unit to default value and load up, you will see Km

    //Variables controlling temperature default settings
    public static final boolean TEMPERATURE_DEFAULT_CELCIUS  = true; // If true, when set temperature unit to default value and load up, you will see Celcius
    /**
     * Integer bounds of a traffic level range, currently 2 through 6; they are plain constants and
     * nothing here checks that the minimum stays below the maximum.
     */
    public static final int MAP_MIN_TRAFFIC_LEVEL            = 2;
    public static final int MAP_MAX_TRAFFIC_LEVEL            = 6;
//  Filesets information
    public static final String FILESET_COUNTRIES = "countries";
    public static final String FILESET_AIRPORTS = "airports";
    public static final String FILESET_IMAGES = "images-large";
    public static final String FILESET_CATEGORIES = "poi-categories-";
    public static final String FILESET_DIRECTIONS = "directions-";
    public static final String FILESET_TURNS = "turn-images";
    public static final String FILESET_ADMIN = "admin-";

    public static final String FILESET_NAVIGATION = "nav-params";
    public static final String FILESET_ROUTING = "routing-images";
    public static final String FILESET_WEATHER = "weather-";

    public static final boolean HAS_BILLING = true;
    public static final boolean COUNTRY_SWITCHING = false;

    public static final boolean LARGE_NAV_HEADER = false;

    //global branding token information
    public static final String TOKEN_PROD = "prod";
    public static final String TOKEN_QA8 = "qa8";
    public static final String TOKEN_QA8A = "qa8a";
    public static final String TOKEN_QA4 = "qa4";
    public static final String TOKEN_QA2 = "qa2";
    public static final String TOKEN_DEV8 = "dev8";
    public static final String TOKEN_DEV4 = "dev4";
    public static final String TOKEN_DEV2 = "dev2";
    public static final String TOKEN_CS8 = "cs8";
    public static final String TOKEN_CS8A = "cs8a";
    public static final String TOKEN_CS4 = "cs4";
    public static final String TOKEN_CS2 = "cs2";
    public static final String TOKEN_QA8A_EXTERNAL = "qa_external";

    // qa8a,cs8a
    public static final String SWITCH_SERVER_LIST = "qa8a,cs8a";

    public static final boolean ALLOW_YARDS = false; // yard differences
    public static final boolean USE_OUTOFBOX_ADDRESS = false;
    public static final boolean DISPLAY_SMS_BANNERS = true;
    
    public static final boolean DISPLAY_LANGUAGE_LOCALE = false;
    /**
     * Comma-separated language-region tags; the string holds no spaces after the commas.
     */
    public static final String SUPPORTED_LANGUAGES = "en-US,es-MX";
    public static final String SUPPORTED_MODELS = "ADR6325,Milestone";

    /**
     * Because DEBUGMODE is a compile-time constant, the result is fixed per build; with the
     * current "false" this returns false.
     */
    public static boolean isDebugMode() {
        if (AppBuildConfig.DEBUGMODE.trim().equals("true")) {
            return true;
        } else {
            return false;
        }
    }
    
    public static final int NAV_STREET_LABEL_FONT_SIZE = 20;

    public static final int DPI = 240;
    
    /**
     * Both ports are shorts, so a constant above 32767 would not compile here without a cast.
     */
    public static final short PORT = 8128;
    public static final short SMS_PORT = 9999;

}
