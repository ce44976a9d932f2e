package com.jalnetec.ab.sync.internal;

import com.jalnetec.ab.sync.SyncInformation;

public class SyncResultImpl extends SyncInformation{
    private boolean full;
    private boolean inConsistent;
    private int excessCount;
    private boolean syncFailed;
    private java.util.Hashtable mappings;
  
    SyncResultImpl(String name, long gen, long id, int count){
        super(name,gen,id,count);
        // Always created, so getClientServerMappings never returns null. It is empty when the
        // reply had no sync-assign-item-id.
        mappings = new java.util.Hashtable();
    }
	
    public int getExcessCount(){
        return excessCount;
    }
	
	/**
	 * Returns the server-assigned ID of an newly added place.
	 *
	 * @param clientId -- the local place ID
	 * @return The server-assigned ID; always a string object
	 * @throws IllegalArgumentException if there is no mapping for the clientId
	 */
    public String getServerMappingID(String clientId) throws IllegalArgumentException{
        // Hashtable.get throws NullPointerException for a null clientId.
        String serverID = (String)mappings.get(clientId);
        if (serverID == null)
            throw new IllegalArgumentException("No matching client id found");
        return serverID;           
    }
	
    void addServerMappingID(String clientId, String serverId){
        // A repeated local id replaces the earlier server id. Hashtable.put throws
        // NullPointerException on a null key or value.
        mappings.put(clientId,serverId);
    }
    
    public java.util.Hashtable getClientServerMappings() {
        // Returns the live table, so changes by the caller show up in later lookups.
        return mappings;
    }
	
     /**
	 * Transferapi call failure
	 *
	 * @return boolean true if transfer api failed
	 */
    public boolean hasSyncFailed(){
        return syncFailed;
    }
	
	/**
	 * Server database is full.
	 *
	 * @return boolean true if database is full
	 */
    public boolean isFull(){
        return full;
    }
    
        /**
	 * Server or client data inconsistency
	 */
    public boolean isInConsistent(){
        return inConsistent;
    }

    void setError(boolean full, boolean inCons, int count){
        // Any sync-error marks the sync failed, even when the code sets neither full nor
        // inconsistent.
        this.syncFailed = true;
        this.full = full;
        this.inConsistent = inCons;
        this.excessCount = count;
    }

}
