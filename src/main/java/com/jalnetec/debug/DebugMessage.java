/*
 * DebugMessage holds one log entry: the source bit, the level bit, the text, an optional
 * throwable, and the creation time in milliseconds. Debug.log builds one only after the source and
 * level masks pass. It then hands the entry to any registered IDebugProcessor, and to the internal
 * implementation if accepted. Every field except the time can be changed afterwards through
 * setters. toString renders the entry as "[ source ] [ level ] text" for display.
 */
package com.jalnetec.debug;

/**
 * Internal class
 * 
 */  
public final class DebugMessage {
    /**
     * Expected to be a single IDebugSource bit, because getDebugSourceString names only exact
     * matches to one constant.
     */
    private long debugSource;
    private byte debugLevel;
    private String debugMessage;    
    private Throwable debugException;
    /**
     * Set once in each constructor and never changed, since there is no setter, so it records when
     * the entry was created rather than when it was read.
     */
    private long debugTime;

    /**
     * Instantiates a debug message.
     * 
     * @param message
     * @param source
     * @param level
     */  
    public DebugMessage(String message, long source, byte level) {
        debugSource = source;
        debugLevel = level;
        debugMessage = message;
        // The time stamp comes from System.currentTimeMillis, so it is wall-clock milliseconds
        // since the epoch.
        debugTime = System.currentTimeMillis();
    }
    
    /**
     * Instantiates a debug message.
     * 
     * @param t
     * @param source
     * @param level
     */  
    public DebugMessage(Throwable t, long source, byte level) {
        debugSource = source;
        debugLevel = level;
        // The throwable must be non-null: the next line calls getMessage on it and would throw a
        // NullPointerException.
        debugException = t;
        // Copying getMessage lets text-only consumers show something, but the result may be null
        // for exceptions built without a message.
        debugMessage = t.getMessage();
        debugTime = System.currentTimeMillis();
    }
    
    /**
     * Gets debug source.
     */  
    public long getDebugSource() {
        return debugSource;
    }
    
    /**
     * Sets debug source.
     */  
    public void setDebugSource(int source) {
        // The int is widened to long with sign extension, so a negative argument also sets every
        // upper bit. Values in the upper 32 bits, such as DEBUG_SOURCE_COMMON, cannot be given
        // exactly through this setter.
        debugSource = source;
    }
    
    /**
     * Gets debug level.
     */  
    public byte getDebugLevel() {
        return debugLevel;
    }
    
    /**
     * Sets debug level.
     */  
    public void setDebugLevel(byte level) {
        debugLevel = level;
    }
    
    /**
     * Gets debug message.
     */  
    public String getDebugMessage() {
        return debugMessage;
    }
    
    /**
     * Sets debug message.
     */  
    public void setDebugMessage(String mesg) {
        debugMessage = mesg;
    }

    /**
     * Gets debug time.
     */
    public long getDebugTime() {
        return debugTime;
    }

    /**
     * Converts the object to string representation for debug purpose only.
     *
     * The returned string is <b>not</b> intended to be the string content of this debug message object
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        // Example: Debug.log("ready") uses DEBUG_SOURCE_COMMON and level 8, so the result is "[
        // Common ] [ Informational ] ready".
        buf.append("[ ").append(getDebugSourceString(debugSource)).append(" ] ");
        buf.append("[ ").append(getLevelString(debugLevel)).append(" ] ");
        // StringBuffer appends a null message as the text "null".
        buf.append(debugMessage);
        return buf.toString();
    }

    /**
     * Converts a debug severity level to a string description.
     *
     * @param level the severity level
     *
     * @return string description of the severity level
     */
    private static final String getLevelString(byte level) {
        String scope = "";
        // Levels are single bits: 1, 2, 4 or 8. A combined value such as 3, or any unlisted byte,
        // matches no case and yields an empty label.
        switch (level) {
            case 1:
                scope = "Error";
                break;
            case 4:
                scope = "Warning";
                break;
            case 2:
                scope = "Severe";
                break;
            case 8:
                scope = "Informational";
                break;
        }
        return scope;
    }

    /**
     * Converts a debug source to a string description.
     *
     * @param source the debug source
     *
     * @return string description of the debug source
     */
    private static final String getDebugSourceString(long source) {
        // Compares with == against one constant at a time, so a combined mask falls through to its
        // decimal value. For example, GEOCODE|LOCAL_SEARCH gives "3". Constants with no branch
        // here, such as DEBUG_SOURCE_LICENSE and DEBUG_SOURCE_PREFERENCES, also print as numbers.
        return source == IDebugSource.DEBUG_SOURCE_AUDIO ? "Audio" :
               source == IDebugSource.DEBUG_SOURCE_GEOCODE ? "Geocode" :
               source == IDebugSource.DEBUG_SOURCE_GPS ? "GPS" :
               source == IDebugSource.DEBUG_SOURCE_LOCAL_SEARCH ? "Local Search" :
               source == IDebugSource.DEBUG_SOURCE_FUEL_SEARCH ? "Fuel Search" :
               source == IDebugSource.DEBUG_SOURCE_WEATHER_SEARCH ? "Weather Search" :
               source == IDebugSource.DEBUG_SOURCE_MOVIE_SEARCH ? "Movie Search" :
               source == IDebugSource.DEBUG_SOURCE_EVENT_SEARCH ? "Event Search" :
               source == IDebugSource.DEBUG_SOURCE_THEATER_SEARCH ? "Theater Search" :
               source == IDebugSource.DEBUG_SOURCE_VENUE_SEARCH ? "Venue Search" :
               source == IDebugSource.DEBUG_SOURCE_MAP ? "Map" :
               source == IDebugSource.DEBUG_SOURCE_TRAFFIC ? "Traffic" :
               source == IDebugSource.DEBUG_SOURCE_TPS ? "TPS" :
               source == IDebugSource.DEBUG_SOURCE_NAVIGATION ? "Navigation" :
               source == IDebugSource.DEBUG_SOURCE_FILESET ? "Fileset" :
               source == IDebugSource.DEBUG_SOURCE_PLACE_MESSAGE ? "Place Messaging" :
               source == IDebugSource.DEBUG_SOURCE_VECTOR_TILES ? "Vector Tiles" :
               source == IDebugSource.DEBUG_SOURCE_SMS ? "SMS" :
               source == IDebugSource.DEBUG_SOURCE_STORE ? "Store" :
               source == IDebugSource.DEBUG_SOURCE_SYNC ? "Sync" :
               source == IDebugSource.DEBUG_SOURCE_PAID_SEARCH ? "Paid Search" :
               source == IDebugSource.DEBUG_SOURCE_UI ? "UI" :
               source == IDebugSource.DEBUG_SOURCE_APPLICATION ? "Application" :
               source == IDebugSource.DEBUG_SOURCE_COMMON ? "Common" :
               source == IDebugSource.DEBUG_SOURCE_QALOGGER ? "QA Logging" :
               source == IDebugSource.DEBUG_SOURCE_MOTD ? "MOTD" :
               source == IDebugSource.DEBUG_SOURCE_SDK ? "SDK" :
               source == IDebugSource.DEBUG_SOURCE_NETWORK ? "Network" :
               source == IDebugSource.DEBUG_SOURCE_REQUEST ? "Request" :
               source == IDebugSource.DEBUG_SOURCE_ASR ? "ASR" :
               source == IDebugSource.DEBUG_SOURCE_AUTH? "Auth" :
               source == IDebugSource.DEBUG_SOURCE_ANALYTICS ? "Analytics" :
               source == IDebugSource.DEBUG_SOURCE_DS ? "DataStore" :
               source == IDebugSource.DEBUG_SOURCE_CACHE ? "Cache" :
               source == IDebugSource.DEBUG_SOURCE_MEMORY_PROFILE ? "Memory Profiling" :
               source == IDebugSource.DEBUG_SOURCE_SPEED_PROFILE ? "Speed Profiling" :
               source == IDebugSource.DEBUG_SOURCE_TOUCH ? "Touch" :
               source == IDebugSource.DEBUG_SOURCE_SETTINGS ? "Settings" :
               source == IDebugSource.DEBUG_SOURCE_MAPTILE ? "TileMaps" : 
                source == IDebugSource.DEBUG_SOURCE_PROFILE? "Profile" : String.valueOf(source);
    }

    /**
     * Gets debug exception.
     */
    public Throwable getDebugException() {
        // Null for entries built from a String, unless setDebugException has assigned one.
        return debugException;
    }

    /**
     * Sets debug exception.
     */
    public void setDebugException(Throwable exception) {
        // Replacing the exception does not update debugMessage, which keeps the text captured at
        // construction or set separately.
        debugException = exception;
    }
}
