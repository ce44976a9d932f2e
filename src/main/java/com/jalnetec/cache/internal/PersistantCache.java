/*
 * Persists serialized entries as records in a named record store and keeps an in-memory index that
 * maps each key to its record id, usage count and last-use time, without the value. The
 * constructor opens the store and rebuilds the index from every readable record. A get reads the
 * record and rewrites it to bump its usage. A put updates or adds a record, and once the index
 * reaches its maximum, shrink deletes the entries the sorter puts first.
 */
package com.jalnetec.cache.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.debug.IDebug;
import com.jalnetec.nb.internal.NimStore;
import com.jalnetec.pal.store.NimRecordEnumerator;
import com.jalnetec.pal.store.NimStoreException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class PersistantCache implements Cache { 
	private static final String storeName = "comnimtm";
	private IDebug debug = Debug.getDebug(33554432L);
	private Sorter sorter;
	private int cacheMaxCount;
	/**
	 * Index only: each value is null and flag holds the record id.
	 */
	private Hashtable cache; 
	private NimStore cacheStore;
	
	PersistantCache(Sorter sorter, int cacheMaxCount) {
		this.sorter = sorter;
		this.cacheMaxCount = cacheMaxCount;
		cache = new Hashtable(); 
		cacheStore = NimStore.openNimStore(storeName, true);
		init(); 
	}
	
	public CachedData get(String key) {
		CachedData internalCacheData = (CachedData) cache.get(key);
		CachedData actualData = null;
		if (internalCacheData != null) {
			debug.info("DBCache.get hit");
			try {
				// The record is rewritten so the bumped usage persists, and the index copy is
				// synced so the sorter sees the same numbers.
				actualData = Serializer.readObject(cacheStore
						.getRecord(internalCacheData.flag));
				actualData.updateTimeAndUsage();
				byte[] serializedData = Serializer.writeObject(actualData);
				cacheStore.setRecord(internalCacheData.flag, serializedData, 0,
						serializedData.length);
				internalCacheData.lastUsed = actualData.lastUsed;
				internalCacheData.usageCount = actualData.usageCount;
			} catch (NimStoreException ex) {
				debug.warn(ex);
			}
		} else {
			debug.info("DBCache.get miss");
		}
		return actualData;
	}

	public void put(CachedData cacheData) {
		try {
			debug.info("DBCache.put ");
			byte[] serializedData = Serializer.writeObject(cacheData);
			if (serializedData != null) {
				// Shrink runs before the key lookup, so an update whose key is evicted here is
				// stored again as a new record.
				if (cache.size() >= cacheMaxCount) {
					debug.info("DBCache.put shrink");
					shrink();
				}

				CachedData internalCacheData = (CachedData) cache
						.get(cacheData.key);
				if (internalCacheData != null) {
					// update
					debug.info("DBCache.put update");
					cacheStore.setRecord(internalCacheData.flag,
							serializedData, 0, serializedData.length);
					internalCacheData.lastUsed = cacheData.lastUsed;
					internalCacheData.usageCount = cacheData.usageCount;
				} else {
					// add
					debug.info("DBCache.put new");
					internalCacheData = new CachedData(cacheData.key, null);
					internalCacheData.lastUsed = cacheData.lastUsed;
					internalCacheData.usageCount = cacheData.usageCount;
					internalCacheData.flag = cacheStore.addRecord(
							serializedData, 0, serializedData.length);
					cache.put(internalCacheData.key, internalCacheData);
				}
			} else if (cacheData.value == null && cache.containsKey(cacheData.key)) {
				// A null value drops the key's stored record.
				cacheStore.deleteRecord(((CachedData) cache.remove(cacheData.key)).flag);
			} else {
				// Non-null values that are not byte arrays end up here and are not stored.
				debug.info("DBCache.put unknown type to be serialized");
			}
		} catch (NimStoreException ex) {
			debug.warn(ex);
		}
	}

	public void clear() {
		// Deletes the whole store and empties the index; the manager then builds both tiers again
		// on its next use.
		NimStore.deleteNimStore(storeName);
		cache.clear();
	}
	
	public void close() {
		cacheStore.closeNimStore(); 
	}

	private void shrink() {
		Vector elements = new Vector(cacheMaxCount);
		Enumeration elemEnum = cache.elements();
		while (elemEnum.hasMoreElements()) {
			elements.addElement(elemEnum.nextElement());
		}

		sorter.sort(elements);
		// Trims down to four fifths of the maximum: with 242 allowed and 242 indexed, 242 - 193
		// gives 49 records deleted.
		int toShrink = cache.size() - (cacheMaxCount * 4 / 5);
		for (int i = 0; i < toShrink; i++) {
			CachedData inCache = (CachedData) elements.elementAt(i);
			cache.remove(inCache.key);
			debug.info("DBCache Deleting : " + inCache.key);
			cacheStore.deleteRecord(inCache.flag);
		}
	}

	/** Indexes one stored record; a record that fails to load is logged and left out. */
	private void index(int recordID) {
		try {
			CachedData actualData = Serializer.readObject(cacheStore
					.getRecord(recordID));
			actualData.value = null; // won't read value - won't waste
										// heap
			actualData.flag = recordID;
			cache.put(actualData.key, actualData);
		} catch (Exception ex) {
			debug.warn(ex);
		}
	}

	private void init() {
		try {
			// Without an enumerator, the loop tries record ids 1 through the record count.
			NimRecordEnumerator enumerator = cacheStore.enumerateRecords(null);
			if (enumerator != null) {
				while (enumerator.hasNextElement()) {
					index(enumerator.nextRecordId());
				}
			} else {
				int totalRecords = cacheStore.getNumRecords();
				for (int i = 1; i <= totalRecords; i++) {
					index(i);
				}
			}
		} catch (Exception ex) {
			// can't init cache
			debug.warn("DBCache cannot be initizled");
			debug.warn(ex);
		}
	}
}
