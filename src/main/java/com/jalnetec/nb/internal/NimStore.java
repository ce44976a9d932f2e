/*
 * Wraps the PAL's record store so that module code opens, deletes and edits stores through one
 * static factory. NBInternal's init calls initStore with the factory taken from the PAL. The
 * static open and delete methods then add the BuildConfig.APP_MODULE_NAME prefix to the given name
 * before calling the factory. Each NimStore instance passes its record operations unchanged to the
 * IStore it was opened with.
 */
package com.jalnetec.nb.internal;

import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.pal.store.IStore;
import com.jalnetec.pal.store.IStoreComparator;
import com.jalnetec.pal.store.IStoreFactory;
import com.jalnetec.pal.store.NimRecordEnumerator;
import com.jalnetec.pal.store.NimStoreException;

public class NimStore {
	private static IStoreFactory storeFactory; 
    public static boolean initialized=false;
	
	/**
	 * Sets the store factory obtained from the PAL.
	 */
	static void initStore(IStoreFactory factory) {
		storeFactory = factory;
        // True only when a non-null factory was given. The open and delete methods do not check
        // this flag.
        initialized = null != storeFactory;
	}

	private IStore impl;

	private NimStore(IStore impl) {
		this.impl = impl;
	}

    /**
     * Every store name passes through here, so opening and deleting the same name reach the same
     * prefixed store.
     */
    private static final String convertName(String name) {
        return (BuildConfig.APP_MODULE_NAME + name);
    }
    
    public static NimStore openNimStore(String name, boolean forWriting)
        throws NimStoreException {
        // Needs initStore with a non-null factory first; otherwise storeFactory is null and this
        // throws NullPointerException.
        return new NimStore(storeFactory.openStore(convertName(name), forWriting));
    }
    
    public static void deleteNimStore(String name) throws NimStoreException {
        storeFactory.deleteStore(convertName(name));
    }

    public int addRecord(byte[] buf, int offset, int numBytes) throws NimStoreException {
        return impl.addRecord(buf, offset, numBytes);
    }

    public void closeNimStore() throws NimStoreException {
        impl.close();
    }
    
    public int getNextRecordId() throws NimStoreException {
        return impl.getNextRecordId();
    }
   
    public byte [] getRecord(int recordId) throws NimStoreException {
        return impl.getRecord(recordId);
    }

    public void deleteRecord(int recordId) throws NimStoreException {
        impl.deleteRecord(recordId);
    }

    public void setRecord(int recordId, byte[] buf, int offset,
			  int numBytes) throws NimStoreException {
        impl.setRecord(recordId, buf, offset, numBytes);
    }

    public int getNumRecords() {
        return impl.getNumRecords();
    }

    public NimRecordEnumerator enumerateRecords(IStoreComparator comparator)
    throws NimStoreException {
        return impl.enumerateRecords(comparator);
    }
}
