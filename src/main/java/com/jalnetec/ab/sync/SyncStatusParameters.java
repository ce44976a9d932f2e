package com.jalnetec.ab.sync;

/**	
 * Holds parameters for the SyncStatus API
 * 
 * 
 * @see com.jalnetec.ab.sync.SyncStatusHandler#startRequest(SyncStatusParameters)
  * @see com.jalnetec.ab.sync.SyncStatusHandler
 */
public class SyncStatusParameters implements SyncDBNames{
    private String[] syncNames;
	
    /**
	 * Constructor
     * @param syncNames -- array of sync DB names
     */
    public SyncStatusParameters(String[] syncNames){
        // Kept as given, not copied. A null or empty array is accepted here but rejected when the
        // request starts. Names are matched to server replies ignoring case.
        this.syncNames = syncNames;
    }
	
	/**
	 * Returns all the sync names for this particular sync
     * @return String[] syncNames
	 */
    public String[] getSyncNames(){
        return syncNames;
    }
	
}
