/*
 * One cache record: key bytes, payload, clock stamp, and the flags that Cache, CacheReader and
 * CacheWriter read and set.
 */
package com.jalnetec.util.internal;

class CacheEntry {
    public byte[] name;
    public byte[] data;
    public int timeStamp;
    public boolean deleted;
    public boolean dirty;
    public boolean accessed;
    public boolean protect;
    public int filenum;

	@Override
    public String toString() {
		return new String(name);
	}
}
