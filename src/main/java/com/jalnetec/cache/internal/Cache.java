/*
 * Common contract for the memory and record-store tiers that CacheManager layers.
 */
package com.jalnetec.cache.internal;

interface Cache {
	public CachedData get(String key);
	public void put(CachedData cacheData);
	public void clear();
	public void close();
}
