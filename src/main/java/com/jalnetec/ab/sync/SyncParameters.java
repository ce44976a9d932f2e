package com.jalnetec.ab.sync;

/**	
 * Holds parameters for the Sync API
 * 
 */
public class SyncParameters implements SyncDBNames {

    private SyncData[] syncData;

    /**
     * Constructor
     * @param syncData sync data
     */
    public SyncParameters(SyncData[] syncData) {
        // The array is kept as given, not copied. SyncHandlerImpl rejects a null or empty array
        // when the request starts.
        this.syncData = syncData;
    }

    /**
     * Returns sync data
     * @return sync data
     */
    public SyncData[] getSyncData() {
        return syncData;
    }
}
