package com.jalnetec.ab.sync;

/**	
 * Information about availability of a particular sync database.
 * 
 * This is typically in a result set of a SyncQuery method.
 * 
 * 
 */
public abstract class SyncInformation  extends SyncData{
     /**
      * Set once by the constructor and never changed afterwards.
      */
     protected int count;

    /**
     * Name, generation and id go to SyncData unchanged. Instances start with no sync items.
     */
    protected SyncInformation(String name, long gen, long id, int count){
        super(name,gen,id);
        this.count = count;
    }

    /**
     * The number of server Places that are associated with the sync database.
     *
     * @return the count of server Places that are associated with the sync database
     */
    public int getServerPlacesCount(){
        return count;
    }

    /**
     * Number of excess places when the sync failed.
     *
     * @return Number of excess places
     */
    public abstract int getExcessCount();

     /**
	 * Provides the server-assigned IDs of newly added Places.
	 *
	 * @param clientId -- the local place ID
	 * @return The server-assigned ID; always a string object
	 * @throws IllegalArgumentException if there is no mapping for the clientId
	 */
    public abstract String getServerMappingID(String clientId) throws IllegalArgumentException;
	
	/**
	 * Provides the server-assigned IDs of newly added Places.
	 *
	 * @return a hashtable where the key is local ID, and value is the server ID
	 */
    public abstract java.util.Hashtable getClientServerMappings();

     /**
	 * Transfer failure
	 *
	 * @return boolean true if transfer failed
	 */
    public abstract boolean hasSyncFailed();

	/**
	 * Server database is full.
	 *
	 * @return boolean true if database is full
     */
    public abstract boolean isFull();
    
    /**
	 * Server database is inconsistent.
	 *
	 * @return boolean true if database is inconsistent
	 */
    public abstract boolean isInConsistent();
}
