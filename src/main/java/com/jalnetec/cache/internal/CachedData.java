/*
 * Holds one cache entry; in store index copies, flag carries the record id, and timeToLive is in
 * milliseconds, with zero meaning no expiry.
 */
package com.jalnetec.cache.internal;

class CachedData {

	int flag; 
	long timeToLive;
	String key; 
	Object value; 
	long lastUsed;
	int usageCount; 

	CachedData(String key, Object value) {
		this.key = key;
		this.value= value;
		lastUsed = System.currentTimeMillis(); 
		usageCount = 1; 
	}

	void updateTimeAndUsage() {
		lastUsed = System.currentTimeMillis();
		usageCount++; 
	}
}
