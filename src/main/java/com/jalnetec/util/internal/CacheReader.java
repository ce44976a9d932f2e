/*
 * Loads a cache's entries from the named store into the caller's vector. Each record holds a
 * stamp, a name length and the name bytes, then a data length and the data bytes, as CacheWriter
 * writes them. Failures are logged rather than thrown: a store that will not open yields no
 * entries, and a bad record is skipped while the rest still load.
 */
package com.jalnetec.util.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.nb.internal.NimStore;
import com.jalnetec.pal.store.NimRecordEnumerator;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

class CacheReader {

    public static void read(String name, Vector entries) {
        NimStore rs = null;
        try {
            rs = open(name);
            if (rs == null) {
                return;
            }
            readEntries(rs, entries);
        }
        catch (Exception ex) {
            Debug.log(ex.getMessage());
        }
        finally {
            if (rs != null) {
                close(rs);
            }
        }
    }

    /**
     * Passes false where CacheWriter passes true, and on any exception returns null so that read()
     * stops with the vector untouched.
     */
    private static NimStore open(String name) {
        NimStore rs = null;
        try {
            rs = NimStore.openNimStore(name, false);
        }
        catch (Exception ex) {
            Debug.log(ex.getMessage());
        }
        return rs;
    }

    private static void close(NimStore rs) {
        try {
            rs.closeNimStore();
        }
        catch (Exception ex) {
            Debug.log(ex.getMessage());
        }
    }

    private static void readEntries(NimStore rs, Vector entries) {
        try {
            // Each record is read inside its own try, so one failure skips only that record.
            NimRecordEnumerator iter = rs.enumerateRecords(new Cache.EntryComparator());
            while (iter.hasNextElement()) {
                try {
                    int recordId = iter.nextRecordId();
                    byte[] data = rs.getRecord(recordId);
                    CacheEntry entry = readRecord(data);
                    if (entry != null) {
                        entries.addElement(entry);
                    }
                }
                catch (Exception ex) {
                    Debug.log(ex.getMessage());
                }
            }
        }
        catch (Exception ex) {
            Debug.log(ex.getMessage());
        }
    }

    /**
     * Returns null for names over 20 bytes or data over 5120 bytes, so such records are dropped.
     * The flags and filenum are not stored, so loaded entries start not dirty and not protected.
     */
    private static CacheEntry readRecord(byte[] data) throws IOException {
        DataInputStream in = null;
        try {
        CacheEntry entry = new CacheEntry();
        in = new DataInputStream(new ByteArrayInputStream(data));
        entry.timeStamp = in.readInt();
        int len = in.readInt();
        if (len > 20) {
            return null;
        }
        entry.name = new byte[len];
        in.read(entry.name, 0, entry.name.length);
        len = in.readInt();
        if (len > 5120) {
            return null;
        }        
        entry.data = new byte[len];
        in.read(entry.data, 0, entry.data.length);

        return entry;
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }
}
