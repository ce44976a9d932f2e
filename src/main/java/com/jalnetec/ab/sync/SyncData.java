package com.jalnetec.ab.sync;

import java.util.Vector;

/**	
 * Sync information about a Sync database. Instances of this class will be used
 * as inputs to   methods that take sync databases
 * 
 * @see com.jalnetec.ab.sync.SyncHandler#startRequest(SyncParameters)
 * @see com.jalnetec.ab.sync.SyncStatusHandler#startRequest(SyncStatusParameters)
 */
public class SyncData {
    private String name;
    private long generation;
    private long id;
    /**
     * Items keep insertion order, and SyncRequest writes them into the query in that order.
     */
    private Vector syncItems = new Vector(1);
	
    /**
	* Constructor
	* @param name -- Required. The name of the database, which is also used as a type in the initial
	* query.  Name must match exactly as it was downloaded for a given DB.  The name is case-sensitive.
	* @param generation -- Required.  The last sync generation of the database.
	* @param id -- Required. The id of the database.
     */
	public SyncData(String name, long generation, long id){
		this.name = name;
		this.generation = generation;
		this.id = id;
	}
	
	/**
	 * Add the <code>SyncItem</code> to the set of items that need to be synced
     * @param syncItem -- SyncItem that needs to be added
	 */
    public void addSyncItem(SyncItem syncItem) {
        syncItems.addElement(syncItem);
    }
	
	/**
	 * Returns the number of items that need to be synced
     * @return -- int
	 */
    public int getSyncCount() {
        return syncItems.size();
    }
	
	/**
	 * Returns the sync item based on the index
     * @param index -- int
     * @return the Sync Item
	 * @throws IndexOutOfBoundsException
	 */
    public SyncItem getSyncItem(int index) throws IndexOutOfBoundsException{
        // Vector.elementAt throws ArrayIndexOutOfBoundsException, a subclass of
        // IndexOutOfBoundsException, for any index outside 0 to getSyncCount() - 1.
        return(SyncItem) syncItems.elementAt(index);
    }

    /**
     * Returns the name of the database
     * @return -- String
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the generation
     * @return
     */
    public long getGeneration() {
        return generation;
    }

    /**
     * Returns the id of the database.
     * @return
     */
    public long getId(){
        return id;
    }
}
