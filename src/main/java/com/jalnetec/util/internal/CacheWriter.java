/*
 * Saves a cache's entries by replacing the named store whole. write() does nothing unless some
 * entry is dirty. Otherwise it deletes the old store, opens it with the second argument true, and
 * appends one record per entry in vector order, clearing each entry's dirty flag once its record
 * is added. Errors are logged and never passed to the caller.
 */
package com.jalnetec.util.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.nb.internal.NimStore;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

class CacheWriter {

    public static void write(String name, Vector entries) {
        NimStore rs = null;
        try {
            if (!needSaving(entries)) {
                return;
            }
            delete(name);
            rs = open(name);
            writeEntries(rs, entries);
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
     * Cache.delete also uses this to remove a store by name, and any exception is only logged.
     */
    public static void delete(String name) {
        try {
            NimStore.deleteNimStore(name);
        }
        catch (Exception ex) {
            Debug.log(ex.getMessage());
        }
    }

    private static NimStore open(String name) {
        NimStore rs = null;
        try {
            rs = NimStore.openNimStore(name, true);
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

    /**
     * One dirty entry is enough to rewrite every entry, since the store is rebuilt from scratch.
     */
    private static boolean needSaving(Vector entries) {
        for (int i = 0; i < entries.size(); i++) {
            CacheEntry entry = (CacheEntry) entries.elementAt(i);
            if (entry.dirty) {
                return true;
            }
        }

        return false;
    }

    /**
     * A failing record ends the loop. Entries before it are written and clean, and the rest stay
     * dirty, so a later save() rewrites the store again.
     */
    private static void writeEntries(NimStore rs, Vector entries) {
        try {
            for (int i = 0; i < entries.size(); i++) {
                CacheEntry entry = (CacheEntry) entries.elementAt(i);
                CacheWriter.writeRecord(rs, entry);
                entry.dirty = false;
            }
        } catch (Exception ex) {
            Debug.log(ex.getMessage());
        }
    }
    
    /**
     * Layout is a 4-byte stamp, a 4-byte name length, the name, a 4-byte data length and the data,
     * big-endian as DataOutputStream writes. An addRecord result of -1, or any other exception, is
     * logged and rethrown as IOException.
     */
    private static void writeRecord(NimStore rs, CacheEntry entry) throws IOException {
        DataOutputStream out = null;
        try {
            
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                out = new DataOutputStream(baos);
                out.writeInt(entry.timeStamp);
                out.writeInt(entry.name.length);
                out.write(entry.name);
                out.writeInt(entry.data.length);
                out.write(entry.data);
                baos.close();

                if (rs.addRecord(baos.toByteArray(), 0, baos.size()) == -1) {
                    throw new IOException("addRecord failed");
                }
            }
            catch (Exception ex) {
                Debug.log(ex.getMessage());
                throw new IOException(ex.getMessage());
            }
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

}
