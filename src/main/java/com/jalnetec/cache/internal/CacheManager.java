/*
 * Fronts a two-tier cache: puts go to a bounded in-memory tier and to a record-store tier, and
 * gets try memory first, copying store hits back into memory. Both tiers are built lazily on first
 * use and rebuilt after clear or close, so a close also drops every in-memory entry.
 */
package com.jalnetec.cache.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.debug.IDebug;

public class CacheManager { 

	/**
	 * The memory tier holds up to 121 entries and the store tier up to 242.
	 */
	private static final int MEM_CACHE_MAX_COUNT = 11 * 11;
	private static final int STORE_CACHE_MAX_COUNT = 22 * 11;
	private Cache memCache; 
	private Cache persistantCache; 
	private IDebug debug = Debug.getDebug(33554432L);
	private boolean initialized = false; 
	
	public void put(String key, Object value, long timeToLive) {
		if(!initialized){
			init();
		}
		CachedData cData = new CachedData(key, value);
		cData.timeToLive = timeToLive; 
		memCache.put(cData);
		// Zero means no expiry; only such entries keep their value in the store.
		if (timeToLive == 0) {
			persistantCache.put(cData);
		} else {
			// A null value cannot be serialized, so the store deletes any earlier record for this
			// key instead of storing one.
			persistantCache.put(new CachedData(key, null));
		}
	}

	public Object get(String key) {
		if(!initialized) {
			init(); 
		}
		debug.info("Cache get trying mem ");
		CachedData cData = (CachedData) memCache.get(key);
		if (cData == null) {
			debug.info("Cache get trying db");
			cData = (CachedData) persistantCache.get(key);
			if (cData != null) {
				memCache.put(cData);
			}
		}
		return ((cData != null) ? cData.value : null);
	}

	public void clear() {
		if(memCache != null) {
			memCache.clear();
		}
		if(persistantCache != null) {
			persistantCache.clear();
		}
		initialized = false; 
	}
	
	public void close() {
		if(persistantCache != null) {
			persistantCache.close();
		}
		initialized = false; 
	}
	
	private void init() {
		memCache = new MemCache(new LRUSorter(), MEM_CACHE_MAX_COUNT);
		persistantCache = 
			new PersistantCache(new LruAndLouSorter(), STORE_CACHE_MAX_COUNT);
		initialized = true; 
	}
}
