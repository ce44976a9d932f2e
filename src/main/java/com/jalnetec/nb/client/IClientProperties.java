package com.jalnetec.nb.client;

/**
 * Integer keys for client properties. Each value must stay distinct, because
 * BuildConfig.setProperty switches on them.
 */
public interface IClientProperties
{

    /**
     * These are the string values for SUPPORTED_SERVER_VERSION. They are not property keys like
     * the ints below.
     */
    public static final String VALUE_SERVER_VERSION_4 = "4";
    public static final String VALUE_SERVER_VERSION_5 = "5";

    /**
     * Debugging mode.
     */
    int DEBUG = 1;

    /**
     * Network debugging mode. If <em>true</em> all network communications (requests and responses) are logged.
     */
    int DEBUG_NETWORK = 2;

    /**
     * QA logging mode. If <em>true</em> performance numbers will be logged.
     */
    int QA_LOGGING = 3;
    /**
     * QA logging mode. If <em>true</em> memory, performance and data usage will be logged.
     */
    int QA_LOGGING_VERBOSE = 4;

    /**
     * Lite Navigation mode. If <em>true</em> supports only guidance.
     */
    int LITE_NAV = 5;

    /**
     * Decimal seperator. If <em>true</em> '.' will be used instead of ','.
     */
    int DECIMAL_SEPERATOR = 6;

    /**
     * USE_TRAFFIC_POLLING. If <em>true</em> NB will polls for new traffic data if the traffic gets older than refresh interval.
     */
    int USE_TRAFFIC_POLLING = 7;

    /**
     * HTTP. If <em>true</em> NB only supports HTTP but not HTTPS. 
     */
    int HTTP = 8;

    int NEED_TOWARDS_ROAD_INFO = 9;
    
    /**
     * Supported server protocol version. Values can be 4,5.
     */
    int SUPPORTED_SERVER_VERSION = 10;

    int CLIENT_GUID = 11;

    int EMULATOR = 12;
    
    int ANALYTICS = 13;
    
    int GPS_PROBES = 14;

    int APP_NAME = 15;

    int CACHE_SIZE = 16;

    /**
     * The string encoding flag.
     */
    int STRING_ENCODING = 18;
}
