/*
 * Keeps entries in a Hashtable by key, expires timed entries lazily on get and evicts when the
 * table reaches its maximum size. A hit refreshes the entry's last-use time and usage count, and
 * the sorter later uses these to pick victims.
 */
package com.jalnetec.cache.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.debug.IDebug;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class MemCache implements Cache {
	private IDebug debug = Debug.getDebug(33554432L);
	private Sorter sorter;
	private int cacheMaxCount;
	private Hashtable cache;

	MemCache(Sorter sorter, int cacheMaxCount) {
		this.sorter = sorter;
		this.cacheMaxCount = cacheMaxCount;
		cache = new Hashtable();
	}

	
	public CachedData get(String key) {
		CachedData cData = (CachedData) cache.get(key);
		if (cData != null) {
			if (cData.timeToLive > 0
					&& (cData.lastUsed + cData.timeToLive < System.currentTimeMillis())) {
				cache.remove(key);
				cData = null;
			}
			if (cData != null) {
				debug.info("MemCache.get hit");
				cData.updateTimeAndUsage();
			} else {
				debug.info("MemCache.get miss");
			}
		} else {
			cData = null;
		}
		return cData;
	}

	
	public void put(CachedData cacheData) {
		debug.info("MemCache.put");
		// Shrink runs whenever the size equals the maximum, so a put that replaces an existing key
		// can still cause eviction.
		if (cache.size() == cacheMaxCount) {
			debug.info("MemCache.put shrink");
			shrink();
		}
		cache.put(cacheData.key, cacheData);
	}

	public void clear() {
		cache.clear();
	}

	private void shrink() {
		Vector elements = new Vector(cacheMaxCount);
		Enumeration elemEnum = cache.elements();
		while (elemEnum.hasMoreElements()) {
			elements.addElement(elemEnum.nextElement());
		}

		sorter.sort(elements);
		// With the manager's maximum of 121, the first 24 sorted entries go, plus any expired
		// entries further down.
		int toShrink = cacheMaxCount / 5;
		long now = System.currentTimeMillis(); 
		for (int i = 0; i < cacheMaxCount; i++) {
			CachedData cData = (CachedData) elements.elementAt(i);
			if(cData.timeToLive > 0 && cData.lastUsed + cData.timeToLive < now) {
				cache.remove(cData.key);
			}else if (i < toShrink) {
				cache.remove(cData.key);
			}
		}
	}
	
	public void close(){
	}
}
