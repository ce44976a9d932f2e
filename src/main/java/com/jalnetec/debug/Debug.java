package com.jalnetec.debug;

import com.jalnetec.debug.internal.DebugImpl;
import com.jalnetec.nb.build.BuildConfig;

/**
 * The Debug class implements the SDK debugging API that allows an application
 * to log exception stack traces and debug messages. Logging only takes place
 * if BuildConfig.DEBUG is set to <B>true</B>.
 * By default, debugging is turned OFF,
 * application developers can turn it on by using one of the following methods:
 * <br>&nbsp; &nbsp; Debug.enableALL();
 * <br>&nbsp; &nbsp; Debug.setSourceFilter(source);
 * <br>&nbsp; &nbsp; Debug.setLevelFilter(level);
 *
 * <p>The application developer can additionally implement the 
 * IDebugProcessor interface and set it by calling setDebugProcessor() to
 * decide which messages are posted.</p>
 */
public class Debug implements IDebugSource, IDebugLevel {

    /**
     * Bitmask of IDebugSource values. Starting at zero means nothing is logged until a filter or
     * enableALL sets bits.
     */
    private static long enabledSources = 0;
    private static IDebugProcessor debugFilter = null;
    /**
     * Bitmask of level bits, tested against the byte level widened to int.
     */
    private static int enabledLevels = 0;
    private static DebugImpl debugImpl = new DebugImpl();
    private static DebugState debugState = DebugState.getInstance();
    
    private Debug() {
    }   
    
    /**
     * Logs an information message.
     * 
     * @param message debug message
     */  
    public static void log(String message) {           
        // Level 8 is the value DebugMessage prints as "Informational".
        Debug.log(message, DEBUG_SOURCE_COMMON, (byte) 8);
    }
    
    /**
     * Logs an information message.
     * 
     * @param message debug message
     * @param col logging source(see IDebugSource for more sources)
     */  
    public static void log(String message, long col) {        
        Debug.log(message, col, (byte) 8);
    }
    
    /**
     * Logs a debug message.
     *
     * @param message debug message
     * @param col logging source(see IDebugSource for more sources)
     * @param level logging level(see IDebugLevel for list of levels)
     */  
    public static void log(String message, long col, byte level) {

        // When BuildConfig.DEBUG is false nothing is logged and the processor is never consulted,
        // whatever the filters hold.
        if (BuildConfig.DEBUG && true) {

            // A source passes if it shares any bit with the enabled mask, so a combined col needs
            // only one enabled source. A col of 0 never passes.
            if ((enabledSources & col) == 0) {
                return;
            }                   

            if ((enabledLevels & level) == 0) {
                return;
            }
                    
            // The message is built only after both filters pass, so filtered-out calls allocate
            // nothing.
            DebugMessage mesg = new DebugMessage(message, col, level);        
            boolean isOK = true;

            // The processor can veto a message by returning false. With no processor, everything
            // that passed the masks is posted.
            if (debugFilter != null) {
                isOK = debugFilter.onDebug(mesg);
            }        
            if (isOK) {
                debugImpl.debug(mesg);
            }
        }
    }
    
    /**
     * Logs an exception.
     * 
     * @param t exception to be logged
     */  
    public static void log(Throwable t) {
        // Level 2 is the value DebugMessage prints as "Severe".
        Debug.log(t, DEBUG_SOURCE_COMMON, (byte) 2);
    }

    /**
     * Logs an exception.
     * 
     * @param t exception to be logged
     * @param col logging source(see IDebugSource for list of sources)
     */  
     public static void log(Throwable t, long col) {
         Debug.log(t, col, (byte) 2);
    }
    
    /**
     * Logs an exception.
     * 
     * @param t exception to be logged
     * @param col logging source(see IDebugSource for list of sources)
     * @param level logging level(see IDebugLevel for list of levels)
     */  
    public static void log(Throwable t, long col, byte level) {

        if (BuildConfig.DEBUG && true) {

            if ((enabledSources & col) == 0) {
                return;
            }                   

            if ((enabledLevels & level) == 0) {
                return;
            }                
            
            // t must be non-null once the filters pass, since the constructor reads
            // t.getMessage().
            DebugMessage mesg = new DebugMessage(t, col, level);        
            boolean isOK = true;

            if (debugFilter != null) {
                isOK = debugFilter.onDebug(mesg);
            }        
            if (isOK) {
                debugImpl.debug(mesg);
            }
        }
    }
    
    /**
     * Sets a debug source filter.
     *
     * @param sourceFilter may be a combination of the following values:
     * DEBUG_SOURCE_GEOCODE, DEBUG_SOURCE_LOCAL_SEARCH, 
     * DEBUG_SOURCE_FUEL_SEARCH, DEBUG_SOURCE_WEATHER_SEARCH, 
     * DEBUG_SOURCE_MOVIE_SEARCH, DEBUG_SOURCE_EVENT_SEARCH, 
     * DEBUG_SOURCE_THEATER_SEARCH, DEBUG_SOURCE_VENUE_SEARCH, 
     * DEBUG_SOURCE_MAP, DEBUG_SOURCE_TRAFFIC, DEBUG_SOURCE_NAVIGATION, 
     * DEBUG_SOURCE_FILESET, DEBUG_SOURCE_PLACE_MESSAGE, 
     * DEBUG_SOURCE_VECTOR_TILES, DEBUG_SOURCE_SMS,  DEBUG_SOURCE_SYNC, 
     * DEBUG_SOURCE_PAID_SEARCH, DEBUG_SOURCE_UI, DEBUG_SOURCE_APPLICATION,
     * DEBUG_SOURCE_COMMON, DEBUG_SOURCE_MOTD
     */  
    public static void setSourceFilter(long sourceFilter) {        
        // Replaces the mask rather than adding to it, so pass the OR of every wanted source.
        enabledSources = sourceFilter;
    }

    /**
     * Sets a level filter for logging.
     *
     * @param levelFilter may be a combination of the following values:
     * DEBUG_LEVEL_WARNING, DEBUG_LEVEL_SEVERE, DEBUG_LEVEL_ERROR,
     * DEBUG_LEVEL_INFO
     */  
    public static void setLevelFilter(int levelFilter) {                    
        enabledLevels = levelFilter;
    }
    
    /**
     * Enables logging from all levels and sources.
     */  
    public static void enableALL() {
        setSourceFilter(DEBUG_SOURCE_ALL);
        // -1 has all 32 bits set, so every level bit passes.
        setLevelFilter(-1);
    }
    
    /**
     * Disables all logging. 
     */  
    public static void disableALL() {
        setSourceFilter(DEBUG_SOURCE_NONE);
        setLevelFilter(0);
    }

    /**
     * Clears all messages from the log, if supported by the 
     * underlying platform.
     */  
    public static void clear() {
        debugImpl.clear();    
    }

    /**
     * Sets an application callback function for the Debug mechanism
     *
     * @param debugProcessor an instance of a {@link IDebugProcessor} object
     */
    public static void setDebugProcessor(IDebugProcessor debugProcessor) {                
        // Replaces any earlier processor. Null removes the veto step and the state callbacks.
        debugFilter = debugProcessor;
    }    
                                
    /**
     * Gets the messages in the debug queue that correspond to the given
     * sourceFilter and levelFilter.
     */  
    public static DebugData getDebugData(long sourceFilter, byte levelFilter) {
        return debugImpl.getDebug(sourceFilter, levelFilter);
    }
    
    /**
     * Set whether debug messages should continue to be printed to the system's debug log.
     *
     * @param shouldPersist true indicates that debug messages should continue to be 
     * printed to the system's debug log, and false indicates otherwise.
     */  
    public static void setDebugPersistance(boolean shouldPersist){
        debugImpl.setDebugPersistance(shouldPersist);
    }
    
    /** @hide */
    public static IDebug getDebug(long source) {
        return new com.jalnetec.debug.internal.Debug(source);
    }

    /**
     * Local function, for internal use.
     * Passes the shared debug state to the registered IDebugProcessor, if any.
     * 
     * @hide
     */
    public static void updateDebugState() {
        // Without a processor the shared state is never delivered.
        if (debugFilter != null) {
            debugFilter.onStateChange(debugState);
        }
    }
}
