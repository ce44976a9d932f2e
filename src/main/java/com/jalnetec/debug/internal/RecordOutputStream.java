/*
 * Stores written bytes in a named NimStore, collecting them in memory and adding the collected
 * buffer as one store record once it passes BYTES_PER_RECORD. onStartRecord and onEndRecord decide
 * when flushing may happen, so data is only written out when a log record has ended. The
 * constructor opens an existing non-empty store and sums its record lengths into size, or creates
 * the store. size counts every byte written, buffered or stored.
 */
package com.jalnetec.debug.internal;

import com.jalnetec.nb.internal.NimStore;
import com.jalnetec.pal.store.NimStoreException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RecordOutputStream extends OutputStream {

    /**
     * Flush threshold; while a log record is still open, the buffer can grow past it.
     */
    private static final int BYTES_PER_RECORD = 2048;

    private ByteArrayOutputStream bos;

    /**
     * -1 means the current buffer has no store record yet.
     */
    private int rid;

    private boolean isNew = false;
    private int size = 0;
    /**
     * Starts false, so nothing reaches the store before the first onEndRecord.
     */
    private boolean recordComplete = false;
    private String name;

    private NimStore rs;

    /**
     * isNew stays true if opening without create throws, or if the store has no records.
     */
    public RecordOutputStream(String name) throws NimStoreException {
        this.name = name;
        try {
            isNew = true;
            rs = NimStore.openNimStore(name, false);
            if (rs != null) {
                try {
                    int records = rs.getNumRecords();
                    isNew = records == 0;
                } catch (Exception e) {
                }
            }
        } catch (NimStoreException nse) {
            // Treated as a store that does not exist yet
        }

        newbos();

        if (isNew) {
            // Opened with create set, since no usable store was found.
            rs = NimStore.openNimStore(name, true);
        } else {
            try {
                int totalRecs = rs.getNumRecords();
                // Record ids run from 1; summing their lengths makes size cover data from earlier
                // sessions.
                for (int i = 1; i <= totalRecs; i++) {
                    byte[] d = rs.getRecord(i);
                    size += d.length;
                }
            } catch (Exception ex) {
            }
        }
    }

    private void newbos() {
        bos = new ByteArrayOutputStream();
        rid = -1;
    }

    public void write(int b) throws IOException {
        byte d[] = { (byte) b };
        write(d);
    }

    public void write(byte[] d) throws IOException {
        write(d, 0, d.length);
    }

    /**
     * size grows as soon as bytes are buffered, before they are stored.
     */
    public void write(byte[] d, int off, int len) throws IOException {
        size += len;
        bos.write(d, off, len); // Accumulate data. Will be flushed once
        // BYTES_PER_RECORD is exceeded.

        if (bos.size() > BYTES_PER_RECORD) {
            // Does nothing while a log record is open, because xflush checks recordComplete.
            flush();
        }
    }

    public void flush() throws IOException {
        try {
            xflush();
        } catch (NimStoreException nse) {
            throw new IOException("RSE: " + nse);
        }
    }

    /**
     * An empty buffer is skipped, so no empty records are added.
     */
    private void xflush() throws NimStoreException, IOException {
        if (recordComplete) {
            byte[] data = bos.toByteArray();
            if (data.length > 0) {
                if (rid == -1) {
                    rid = rs.addRecord(data, 0, data.length);
                } else {
                    rs.setRecord(rid, data, 0, data.length);
                }
                // Each flush starts a fresh buffer with rid -1, so the next flush adds a new
                // record.
                newbos();
            }
        }
    }

    /**
     * Because xflush skips when a record is open, bytes of an unfinished log record are not stored
     * on close.
     */
    public void close() throws IOException {
        flush();
        try {
            rs.closeNimStore();
        } catch (NimStoreException nse) {
            throw new IOException("RSE: " + nse);
        }
    }

    int getNumberOfRecords() {
        return rs.getNumRecords();
    }

    byte[] getRecordData(int recordId) {
        return rs.getRecord(recordId);
    }

    /**
     * Deletes and recreates the store, drops buffered bytes and zeroes size; recordComplete keeps
     * its value.
     */
    void clear() {
        rs.closeNimStore();
        NimStore.deleteNimStore(name);
        rs = NimStore.openNimStore(name, true);
        newbos();
        size = 0;
    }

    int getSize() {
        return size;
    }

    void onStartRecord() {
        // A new log record begins; hold back flushing until it is complete
        recordComplete = false;
    }

    /**
     * A buffer at or below BYTES_PER_RECORD stays in memory until a later write or onEndRecord.
     */
    void onEndRecord() throws IOException {
        // The current log record is complete; flushing is allowed again
        recordComplete = true;
        if (bos.size() > BYTES_PER_RECORD) {
            flush();
        }
    }

}
