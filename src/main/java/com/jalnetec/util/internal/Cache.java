/*
 * Keeps a bounded in-memory list of byte-keyed entries ordered newest first. The list is loaded
 * from a named store at construction and written back by save(). Adding or looking up a key stamps
 * it with the current clock. add() then re-sorts by stamp and trims the list to the capacity,
 * dropping unprotected entries past that position, which are the oldest; protected entries survive
 * trimming, so the list can exceed the capacity. After cleanUp() the checked public methods throw
 * IllegalStateException, and the no-argument constructor leaves state at 0, the DESTROYED value.
 */
package com.jalnetec.util.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.nb.NBException;
import com.jalnetec.pal.store.IStoreComparator;
import com.jalnetec.util.Comparator;
import com.jalnetec.util.HeapSort;
import com.jalnetec.util.StringUtil;

import java.util.Vector;

public class Cache implements Comparator {
    private final static int CREATED = 1;
    private final static int DESTROYED = 0;
    private static int FILENUM_NONE = -1;

    /**
     * Kept sorted newest first by sort(), and discardExtra() relies on that order to decide which
     * entries are the oldest.
     */
    private Vector entries;
    private int max;
    private int state;
    private String name;

    public Cache(String name, int capacity) {

        this.name = name;
        this.entries = new Vector(capacity);
        this.max = capacity;
        this.state = CREATED;

        // Fills entries from the store of the same name, and a store that cannot be opened leaves
        // the cache empty. Loaded entries are not dirty, so a save() with no later additions
        // writes nothing.
        CacheReader.read(this.name, this.entries);
    }

    public static void delete(String name) {
        CacheWriter.delete(name);
    }

    public Cache() {

    }

    public void add(byte[] key, byte[] data, boolean fixed) throws NBException {
        if (state == DESTROYED) {
            throw new IllegalStateException("Cache is in DESTROYED state.");
        }
        add(System.currentTimeMillis(), key, data, fixed, FILENUM_NONE);
    }
    
    public void cleanUp() {
        state = DESTROYED;
    }

    public void clear() {
        if (state == DESTROYED) {
            throw new IllegalStateException("Cache is in DESTROYED state.");
        }
        entries.removeAllElements();
    }

    public void clearAccessed() {
        if (state == DESTROYED) {
            throw new IllegalStateException("Cache is in DESTROYED state.");
        }
        int count = entries.size();
        int i;
        for (i = 0; i < count; i++) {
            CacheEntry entry = (CacheEntry) entries.elementAt(i);
            entry.accessed = false;
        }
        sort();
    }

    public void clearProtect() {
        if (state == DESTROYED) {
            throw new IllegalStateException("Cache is in DESTROYED state.");
        }
        int count = entries.size();
        int i;
        for (i = 0; i < count; i++) {
            CacheEntry entry = (CacheEntry) entries.elementAt(i);
            entry.protect = false;
        }
        sort();
    }

    public void dump() {
        if (state == DESTROYED) {
            throw new IllegalStateException("Cache is in DESTROYED state.");
        }
        System.out.println("Dumping contents of cache:");
        int count = entries.size();
        System.out.print(count);
        System.out.println(" entries.");
        System.out.println();
        int i;
        for (i = 0; i < count; i++) {
            CacheEntry entry = (CacheEntry) entries.elementAt(i);
            String key = new String(entry.name);
            System.out.println(key);
        }
        System.out.println();
    }

    public int entryCount() {
        if (state == DESTROYED) {
            throw new IllegalStateException("Cache is in DESTROYED state.");
        }
        return entries.size();
    }

    /**
     * Returns the stored array itself, and a hit also refreshes the entry's stamp through
     * findEntry. A miss logs the key and returns null.
     */
    public byte[] find(byte[] key) {
        if (state == DESTROYED) {
            throw new IllegalStateException("Cache is in DESTROYED state.");
        }
        byte[] data = null;
        CacheEntry entry = findEntry(key);
        if (entry != null) {
            data = entry.data;
        }
        else {
            Debug.log("Cache.find: Not found cache name " + new String(key));
        }
        return data;
    }

    /**
     * pos indexes the current newest-first order, and a pos outside the vector makes Vector throw
     * ArrayIndexOutOfBoundsException.
     */
    public byte[] getEntryName(int pos) {
        if (state == DESTROYED) {
            throw new IllegalStateException("Cache is in DESTROYED state.");
        }
        CacheEntry entry = (CacheEntry) entries.elementAt(pos);
        return entry.name;
    }

    /**
     * Marks the entry so discardExtra() never removes it, and returns false when no live entry has
     * the key. The lookup also refreshes the entry's stamp.
     */
    public boolean protect(byte[] key) {
        if (state == DESTROYED) {
            throw new IllegalStateException("Cache is in DESTROYED state.");
        }
        boolean proctected = false;
        CacheEntry entry = findEntry(key);
        if (entry != null) {
            entry.protect = true;
            proctected = true;
        }
        return proctected;
    }

    public void save() {
        if (state == DESTROYED) {
            throw new IllegalStateException("Cache is in DESTROYED state.");
        }
        CacheWriter.write(name, entries);
    }

    /**
     * Shrinking takes effect at once, because entries from index size onward are dropped unless
     * protected; growing drops nothing.
     */
    public void setSize(int size) {
        if (state == DESTROYED) {
            throw new IllegalStateException("Cache is in DESTROYED state.");
        }
        max = size;
        discardExtra();
    }

    /**
     * Rejects a null or empty key or data with NBException(5). For a key already present only the
     * stamp changes and the old data stays. A new entry is marked dirty so save() will rewrite the
     * store, is sorted into place, and may push out the oldest unprotected entry.
     */
    private void add(long modified, byte[] key, byte[] data, boolean fixed, int filenum) throws NBException {
        if ((key == null) || (data == null) || key.length == 0 || data.length == 0) {
            throw new NBException(5);
        }
        CacheEntry entry = findEntry(key);
        if (entry != null) {
            entry.timeStamp = (int) modified;
        }
        else {
            entry = new CacheEntry();
            entry.timeStamp = (int) modified;
            entry.name = key;

            if (data == null) {
                throw new NBException(5);
            }
            entry.data = data;
            entry.dirty = true;
            entry.accessed = false;
            entry.protect = fixed;
            entries.addElement(entry);
            sort();
            discardExtra();
        }
    }

    /**
     * Walks from position max to the end, removing unprotected entries in place. index only
     * advances past protected ones, because a removal shifts the next entry into the same slot.
     * Example: with max 2 and five entries where the fourth is protected, three remain: the two
     * newest plus the protected one.
     */
    private void discardExtra() {
        int count = entries.size();
        int index = max;
        while (index < count) {
            CacheEntry entry = (CacheEntry) entries.elementAt(index);
            if (!entry.protect) {
                entries.removeElementAt(index);
                count--;
            }
            else {
                index++;
            }
        }
    }

    /**
     * Scans linearly, comparing length first and then bytes, and passes over entries flagged
     * deleted. A hit is stamped with the current time and marked accessed, but the vector is not
     * re-sorted here, so the order matches the stamps only after the next sort(). key must be
     * non-null.
     */
    private CacheEntry findEntry(byte[] key) {
        CacheEntry ce = null;
        int count = entries.size();
        for (int i = 0; i < count; i++) {
            ce = (CacheEntry) entries.elementAt(i);
            if (ce != null && ce.name.length == key.length && StringUtil.compare(ce.name, key) == 0) {
                if (!ce.deleted) {
                    // update its time stamp
                    ce.timeStamp = (int) System.currentTimeMillis();
                    ce.accessed = true;
                    return ce;
                }
            }
        }
        return null;
    }

    /**
     * HeapSort calls back into compare() on this object, which delegates to EntryComparator.
     */
    public void sort() {
        HeapSort.sort(entries, this);
    }
    
    public int getMaxSize(){
        return max;
    }
    
    public int getTotalFilesOnDisk(){
        return 0;
    }
    
    public int getTotalFilesInMemory(){
        return entries.size(); 
    }
    
    public int getTotalFilesInRoute(){
        int protectCount = 0;
        for (int i = 0; i < entries.size(); i++){
            if (((CacheEntry)entries.elementAt(i)).protect){
                protectCount++;
            }
        }
        return protectCount;
    }
    
    public int getTotalFilesDownload(){
        return 0;
    }
    
    public int getFilesMarkedForDeletion(){
        int deleteCount = 0;
        for (int i = 0; i < entries.size(); i++){
            if (((CacheEntry)entries.elementAt(i)).deleted){
                deleteCount++;
            }
        }
        return deleteCount;
    }
    
    /**
     * Builds a new EntryComparator on every call; it holds no fields, so any instance gives the
     * same result.
     */
    public int compare(Object obj1, Object obj2) {
        EntryComparator comparator = new EntryComparator();
        return comparator.compare(obj1, obj2);
    }

    static class EntryComparator implements IStoreComparator {

        /**
         * Orders by descending timestamp: -1 when entry1 is newer, so newer entries come first.
         * The stamps are the low 32 bits of the millisecond clock, which wrap, so their difference
         * decides.
         */
        public int compare(Object obj1, Object obj2) {
            int result = 0;
            CacheEntry entry1 = (CacheEntry) obj1;
            CacheEntry entry2 = (CacheEntry) obj2;
            if (entry1.timeStamp - entry2.timeStamp > 0) {
                result = -1;
            }
            else if (entry1.timeStamp == entry2.timeStamp) {
                result = 0;
            }
            else {
                result = 1;
            }
            return result;
        }
    }
}
