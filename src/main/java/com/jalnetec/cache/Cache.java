package com.jalnetec.cache;

import com.jalnetec.cache.internal.CacheManager;

/**
 *
 *  Cache is a persistant cache targeted for low memory device
 *  The objects or data to be cached needs to be converted to byte array 
 *  then it can be cached. 
 *  
 *  To cache an image, it needs to be converted 
 *  into a byte array then cached. The binary data can be cached. 
 *  
 *  Values put with a time to live are kept in memory only.
 */

public final class Cache {
	
	private static final CacheManager cacheManager = new CacheManager();

	/**
	 * Every method synchronizes on the class, so the shared manager serves one caller at a time.
	 */
	public static final synchronized void put(String key, Object value) {
		cacheManager.put(key, value, 0L);
	}

	/**
	 * time to live is not guaranteed 
	 */
	public static final synchronized void put(String key, Object value,
			long timeToLive) {
		cacheManager.put(key, value, timeToLive);
	}

	public static final synchronized Object get(String key) {
		return cacheManager.get(key);
	}

	public static final synchronized void clear() {
		// Both calls leave the manager uninitialized, so the next put or get builds fresh caches.
		cacheManager.close();
		cacheManager.clear();
	}
	
	public synchronized static void close() {
		cacheManager.close();
	}
}
