package com.jalnetec.ab.sync;

import com.jalnetec.nb.data.Place;

/**
 * This class represents a <code>Place</code> object that is downloaded from MobileWise server to the client. A list of <code>SyncItem</code> 
 * will be downloaded for the application to sync with the set of places that the client has.
 * 
 * @see com.jalnetec.ab.sync.SyncListener#onSync(SyncData[], SyncHandler)
 */
public class SyncItem{
    /**
     * For add items, SyncRequest sends the id as a string. For every other type it parses the id
     * with Long.parseLong, so there it must be a decimal number.
     */
    private String id;    //The value of the id is local id if this is a new item added to the server otherwise this is the server id
    private long modifiedTime;   //Last modified time for this place item
    private Place syncPlace;     //The place that needs to be added/updated on the client side
    private byte syncType;       //Sync Type which can be add, modify or delete
    private SyncPlaceMessageInfo placeMessageInfo; //SyncPlaceMessageInfo
    
     /** Sync Type for add place */
     public final static byte SYNC_ADD = 1;
     
     /** Sync Type for modify place */
     public final static byte SYNC_MODIFY = 2;
     
     /** Sync type for delete place */
     public final static byte SYNC_DELETE = 3;
    
    public SyncItem(Place place,String id,long modTime, boolean newItem){
        this.syncPlace = place;
        this.id = id;
        modifiedTime = modTime;
        // This constructor never makes a delete item. newItem only picks between add and modify.
        syncType = newItem ? SYNC_ADD  : SYNC_MODIFY;
    }
    
    /**
     * Leaves the place null, the modified time 0 and the sync type 0. Type 0 matches none of the
     * SYNC_ constants, and SyncRequest sends any such item as a delete.
     */
    public SyncItem(String id){
        this.id = id;
    }
    
    /** 
     * Get the <code>Place</code> associated with this sync item
     * @return Place
     */
    public Place getSyncPlace(){
        return syncPlace;
    }
    
    /** 
     * The id.  For add sync item, ID is the local ID.  Otherwise, ID is the server assigned ID
     * @return String
     */
    public String getId(){
        return id;
    }
    
    /** 
     * Date-time information in Java time format that provides information 
     * regarding the last modification of data for a place.
     * @return long - modified last time
     */
    public long getModifiedTime(){
        return modifiedTime;
    }
    
    /** 
     * The type of sync item
     * @return byte -- SYNC_ADD, SYNC_MODIFY, SYNC_DELETE
     */
    public byte getSyncType(){
        return syncType;
    }
    
    
	/**
	 * The place message information associated with this sync item. 
     * @return SyncPlaceMessageInfo or null if no place message information associated with the sync item
	 */
     public SyncPlaceMessageInfo getPlaceMessageInfo(){
        return placeMessageInfo;
    }

    /**
     * Optional. Stays null unless this setter is called.
     */
    public void setPlaceMessageInfo(SyncPlaceMessageInfo placeMessageInfo) {
        this.placeMessageInfo = placeMessageInfo;
    }
}
