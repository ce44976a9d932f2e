package com.jalnetec.debug;

/**
 * Defines constants for debug message sources.
 * Messages are logged based on message source and level.
 * 
 */
public interface IDebugSource {

    /**
     * Used to specify SDK geocode debug messages if any.
     */
    public static final long DEBUG_SOURCE_GEOCODE          = 0x00000001L;
    
    /**
     * Used to specify SDK local search debug messages if any.
     */
    public static final long DEBUG_SOURCE_LOCAL_SEARCH     = 0x00000002L;
    
    /**
     * Used to specify SDK fuel search debug messages if any.
     */
    public static final long DEBUG_SOURCE_FUEL_SEARCH      = 0x00000004L;
    
    /**
     * Used to specify SDK weather debug messages if any.
     */
    public static final long DEBUG_SOURCE_WEATHER_SEARCH   = 0x00000008L;
    
    /**
     * Used to specify SDK movie search debug messages if any.
     */
    public static final long DEBUG_SOURCE_MOVIE_SEARCH     = 0x00000010L;
    
    /**
     * Used to specify SDK event search debug messages if any.
     */
    public static final long DEBUG_SOURCE_EVENT_SEARCH     = 0x00000020L;
    
    /**
     * Used to specify SDK theater search debug messages if any.
     */
    public static final long DEBUG_SOURCE_THEATER_SEARCH   = 0x00000040L;
    
    /**
     * Used to specify SDK venue search debug messages if any.
     */
    public static final long DEBUG_SOURCE_VENUE_SEARCH     = 0x00000080L;
    
    /**
     * Used to specify SDK map debug messages if any.
     */
    public static final long DEBUG_SOURCE_MAP              = 0x00000100L;
    
    /**
     * Used to specify SDK traffic debug messages if any.
     */
    public static final long DEBUG_SOURCE_TRAFFIC          = 0x00000200L;
    
    /**
     * Used to specify SDK traffic pattern service debug messages if any.
     */
    public static final long DEBUG_SOURCE_TPS          = 0x4000000000000000L;
    
    /**
     * Used to specify SDK navigation debug messages if any.
     */
    public static final long DEBUG_SOURCE_NAVIGATION       = 0x00000400L;
    
    /**
     * Used to specify SDK file set syncing debug messages if any.
     */
    public static final long DEBUG_SOURCE_FILESET          = 0x00001000L;
    
    /**
     * Used to specify SDK Place messaging debug messages if any.
     */
    public static final long DEBUG_SOURCE_PLACE_MESSAGE    = 0x00000800L;
    
    /**
     * Used to specify SDK Vector tile debug messages if any.
     */
    public static final long DEBUG_SOURCE_VECTOR_TILES     = 0x00002000L;
    
    /**
     * Used to specify SDK SMS debug messages if any.
     */
    public static final long DEBUG_SOURCE_SMS              = 0x00004000L;
    
    /**
     * Used to specify SDK syncing debug messages if any.
     */
    public static final long DEBUG_SOURCE_SYNC             = 0x00008000L;
    
    /**
     * Used to specify SDK paid search debug messages if any.
     */
    public static final long DEBUG_SOURCE_PAID_SEARCH      = 0x00010000L;
    
    /**
     * Used to specify SDK main debug messages if any.
     */
    public static final long DEBUG_SOURCE_APPLICATION      = 0x00040000L;
    
    /**
     * Used to specify SDK UI debug messages if any.
     */
    public static final long DEBUG_SOURCE_UI               = 0x00020000L;
    
    /**
     * Used to specify SDK common debug messages if any.
     */
    public static final long DEBUG_SOURCE_COMMON           = 0x8000000000000000L;

    /**
     * Used to specify SDK audio debug messages if any.
     */
    public static final long DEBUG_SOURCE_AUDIO            = 0x20000000000000L;

    /**
     * Used to specify NB QA Diagnostics logger debug messages if any.
     * 
     * @hide
     */
    public static final long DEBUG_SOURCE_QALOGGER         = 0x00080000L;
    
    /**
     * Used to specify NB MOTD module debug messages if any.
     */
    public static final long DEBUG_SOURCE_MOTD             = 0x00100000L;

    /**
     * Used to specify NB ASR module debug messages if any.
     */
    public static final long DEBUG_SOURCE_ASR              = 0x00200000L;

    /**
     * Used to specify NB sdk module debug messages if any.
     */
    public static final long DEBUG_SOURCE_SDK              = 0x2000000000000000L;

    /**
     * Used to specify NB network module debug messages if any.
     * @hide
     */
    public static final long DEBUG_SOURCE_NETWORK          = 0x0004000000000000L;

    /**
     * Used to specify NB store module debug messages if any.
     */
    public static final long DEBUG_SOURCE_STORE            = 0x0008000000000000L;

    /**
     * Used to specify NB request debug messages if any.
     */
    public static final long DEBUG_SOURCE_REQUEST              = 0x1000000000000000L;

    /**
     * Used to specify NB GPS module debug messages if any.
     */
    public static final long DEBUG_SOURCE_GPS              = 0x0010000000000000L;

    /**
     * Used to specify Auth token debug messages if any.
     */
    public static final long DEBUG_SOURCE_AUTH             = 0x00400000L;

    /**
     * Used to specify Analytics system debug messages if any.
     */
    public static final long DEBUG_SOURCE_ANALYTICS        = 0x00800000L;

    /**
     * Used to specify NB query profile messages if any.  
     * @hide 
     */
    public static final long DEBUG_SOURCE_PROFILE          = 0x20000000L;
    
    /**
     * Used to specify debug messages from DS module if any.
     */
    public static final long DEBUG_SOURCE_DS               = 0x01000000L;

    /**
     * Used to specify debug messages from cache module if any.
     */
    public static final long DEBUG_SOURCE_CACHE            = 0x02000000L;

    /**
     * Used to specify debug messages about a license request/download if any.
     */
    public static final long DEBUG_SOURCE_LICENSE          = 0x100000000L;

    /**
     * Used to specify debug messages from MemoryProfile module if any.  
     */
    public static final long DEBUG_SOURCE_MEMORY_PROFILE   = 0x40000000L;

    /**
     * Used to specify debug messages from SpeedProfile module if any.  
     */
    public static final long DEBUG_SOURCE_SPEED_PROFILE    = 0x80000000L;
    
    /**
     * Used to specify debug messages from Touch module if any.
     */
    public static final long DEBUG_SOURCE_TOUCH            = 0x10000000L;
    
    /**
     * Used to specify debug messages from Settings module if any.
     */
    public static final long DEBUG_SOURCE_SETTINGS         = 0x04000000L;

    /**
     * Used to specify debug messages from Sdk Settings module if any.
     */
    public static final long DEBUG_SOURCE_PREFERENCES      = 0x200000000L;
    /**
     * Used to specify debug messages from MapTile module if any.
     */
    public static final long DEBUG_SOURCE_MAPTILE          = 0x08000000L; 

    /**
     * Used to specify debug messages from All NB modules if any.  
     * 
     */
        
    public final static long DEBUG_SOURCE_ALL              = 0xFFFFFFFFFFFFFFFFL;
    
    /**
     * Used to specify debug messages from no NB modules.  
     * 
     */
    public final static long DEBUG_SOURCE_NONE             = 0x0000000000000000L;
}
