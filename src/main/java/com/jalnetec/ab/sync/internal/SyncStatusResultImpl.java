package com.jalnetec.ab.sync.internal;

import com.jalnetec.ab.sync.SyncStatusInformation;

public class SyncStatusResultImpl implements SyncStatusInformation{
    private String syncName;
    private long syncGeneration;
    
    /**
     * gen is 0 when the server sent no status reply for this name.
     */
    public SyncStatusResultImpl(String name, long gen){
        syncName = name;
        syncGeneration = gen;
    }
    
    /**
     * The name of the sync database.
     *
     * @return the name of the sync database
     */
    public String getSyncName(){
        return syncName;
    }
    
    /**
     * The generation number of the sync database
     *
     * @return the generation number of the sync database
     */
    public long getSyncGeneration(){
        return syncGeneration;
    }

}
