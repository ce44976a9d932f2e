package com.jalnetec.ab.fileset.internal;

import com.jalnetec.ab.fileset.ConfigElement;
import com.jalnetec.ab.fileset.Fileset;
import com.jalnetec.ab.fileset.FilesetException;
import com.jalnetec.ab.fileset.FilesetProperty;
import com.jalnetec.debug.Debug;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.nb.internal.NimStore;
import com.jalnetec.pal.store.NimStoreException;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.TemplateLibrary;
import com.jalnetec.tps.UnpackError;
import com.jalnetec.tps.Unpacker;
import com.jalnetec.tps.attrio.tpsuint;
import com.jalnetec.util.stream.StreamException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implementation for storing  collections of files.
 * The actual client interface is via <code>Fileset</code>interface. Files may be referenced
 * by name or accessed sequentially via index.
 *
 */
public class FilesetImpl  implements Fileset {
    /**
     * Cached record id
     */
    private int cacheRecordId;
    /**
     * Cached record data
     */
    private byte[] cacheRecordData;

    /**
     * Information about fileset.
     */
    private FilesetProperty filesetProperty;

    /**
     * TemplateLibrary for unpacking control files.
     */
    private TemplateLibrary templateLibrary;

    /**
     * Fileset name.
     */
    private String name;

    /**
     * Obscured fileset name.
     */
    private String obscuredName;

    /**
     * Lookup table for file cache, filled by buildCache.
     */
    private Hashtable fileLookup;

    /**
     * Parsed TPS elements keyed by the exact name passed in. Filled only when caching is allowed,
     * and emptied by clearCache and resetNimStore.
     */
    private Hashtable tpsfiles;

    /**
     * NimStore object used to read fileset contents.
     */
    private NimStore rsReadOnly;

    /**
     * Fileset metadata.
     */
    private Metadata metadata;

    /**
     * Metadata's constructor reads the store right away. So the property's update flag starts as
     * the stored value, or true when nothing can be read.
     */
    public FilesetImpl(FilesetProperty filesetProperty, TemplateLibrary templateLibrary) {
        this.name = filesetProperty.getName();
        this.obscuredName = filesetProperty.getStoreName();
        this.filesetProperty = filesetProperty;
        this.templateLibrary = templateLibrary;
        this.metadata = new Metadata();
        tpsfiles = new Hashtable();
        filesetProperty.setUpdateRequired(metadata.updateRequired);
    }

    public FilesetProperty getProperty() {
        return filesetProperty;
    }

    public long getTimeStamp() {
        return metadata.timestamp;
    }

    /**
     * Gets number of files in the fileset.
     *
     * @return number of files
     */
    public int getFileCount() {
        return metadata.files.size();
    }

    /**
     * Gets name of file at given index.
     *
     * @param index  0 based index
     * @return name
     * @throws IndexOutOfBoundsException when index is out of bounds
     */
    public String getFileName(int index) throws IndexOutOfBoundsException {
        return ((FileHeader) metadata.files.elementAt(index)).name;
    }

    /**
     * Gets file data as ByteArray. Returns null if file not found.
     *
     * @return ByteArray of file's data
     * @param fileName
     */
    public byte[] getFileData(String fileName) {
        return getFileByName(fileName);
    }

    public ConfigElement getConfigData(String fileName)
            throws FilesetException {
        try {
            TPSElement configTps;
            // The key is the exact name, while file lookup ignores case. "A.tps" and "a.tps" are
            // therefore parsed and cached as two separate entries.
            if (tpsfiles.containsKey(fileName)) {
                configTps = (TPSElement) tpsfiles.get(fileName);
            } else {
                byte[] data = getFileByName(fileName);
                configTps = parseTPSFile(data);
            }
            // LiteNav builds never keep parsed config elements, whatever the property's caching
            // setting.
            if (!BuildConfig.LITENAV) {
                if (filesetProperty.isCachingEnabled()) {
                    tpsfiles.put(fileName, configTps);
                }
            } 
            // A null encoding on the property falls back to the global NBInternal encoding.
            String s = (filesetProperty.getEncoding() != null) ? filesetProperty.getEncoding() : NBInternal.getNBInternal().getEncoding();
            return new ConfigElementImpl(configTps, s);
        } catch (Exception e) {
            throw new FilesetException("Not a config fileset");
        }
    }

    public void clearCache() {
        if (tpsfiles != null) {
            tpsfiles.clear();
        }
        if (fileLookup != null) {
            fileLookup.clear();
        }
        // Clearing the reference makes the next getRecord reopen the store.
        if (rsReadOnly != null) {
            rsReadOnly.closeNimStore();
            rsReadOnly = null;
        }
        cacheRecordData = null;
        cacheRecordId = 0;
    }

    /**
     * Deletes the Fileset.
     */
    public void delete() {
        // Close errors are ignored so that deletion is still attempted.
        try {
            if (rsReadOnly != null) {
                rsReadOnly.closeNimStore();
            }
        } catch (Exception e) {
        }
        try {
            NimStore.deleteNimStore(obscuredName);
        } catch (Exception e) {
        }
        // These flags are set even if the store could not be deleted, and they are not written
        // back to the store.
        metadata.updateRequired = true;
        metadata.filesetExist = false;
    }

    /**
     * Checks existence of the Fileset.
     *
     * @return <code>true</code> if this fileset exists
     */
    public boolean exists() {
        return metadata.filesetExist;
    }

    /**
     * Finds file by name. Uses cached data when the cache has been built.
     *
     * @param path file name
     * @return file data or null if file not found
     */
    public synchronized byte[] getFileByName(String path) {
        byte[] cacheData;
        try {
            // A hit returns the cached array itself, not a copy.
            if (fileLookup != null) {
                cacheData = (byte[]) fileLookup.get(path);
                if (cacheData != null) return cacheData;
            }
            FileHeader ff = getFileinfoByName(path);
            byte[] data = getRecord(ff.record);
            // A file that fills its whole record is returned without copying. Otherwise bytes
            // [offset, offset+length) are copied, e.g. offset 10, length 5 copies bytes 10..14.
            if (ff.offset == 0 && ff.length == data.length) {
                cacheData = data;
            } else {
                byte[] trim = new byte[ff.length];
                System.arraycopy(data, ff.offset, trim, 0, ff.length);
                cacheData = trim;
            }
        } catch (Exception e) {
            if (BuildConfig.DEBUG) {
                Debug.log(e.getMessage(), 4096L, (byte) 1);
            }
            cacheData = null;
        }
        return cacheData;
    }

    public TPSElement getTPSFileByName(String path, boolean cache)
            throws FilesetException {
        TPSElement te;
        if (tpsfiles.containsKey(path)) {
            te = (TPSElement) tpsfiles.get(path);
        } else {
            byte[] data = getFileByName(path);
            te = parseTPSFile(data);
            // Not cached on LiteNav builds or when the caller passes cache=false.
            if (BuildConfig.LITENAV || !cache) {
                /* Do not cache the parsed template file on LiteNav builds or when cache mode is off */
            } else {
                tpsfiles.put(path, te);
            }
            // Only freshly parsed elements are optimized. Cached hits are returned as stored.
            te.optimizeMemoryUsage();
        }
        return te;
    }

    /**
     * Finds FileHeader by name.
     *
     * @param path file path relative to fileset directory
     * @return file header
     * @throws FilesetException for unknown file
     */
    private synchronized FileHeader getFileinfoByName(String path) throws FilesetException {
        requireReady();
        // Linear, case-insensitive scan. With duplicate names the first header wins.
        for (int i = 0; i < metadata.files.size(); i++) {
            FileHeader ff = (FileHeader) metadata.files.elementAt(i);
            if (path.equalsIgnoreCase(ff.name)) return ff;
        }
        throw new FilesetException(path);
    }

    /**
     * Gets fileset name.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Gets contents of a record. Uses cache when appropriate.
     *
     * @param rid record to get
     * @return record contents
     */
    private byte[] getRecord(int rid) throws FilesetException {
        byte[] data;
        // A one-record cache. Id 0 with null data means empty, and a hit also needs non-null data.
        if (rid == this.cacheRecordId) {
            if (this.cacheRecordData != null) return this.cacheRecordData;
        } else {
            // A different id drops the cached record before reading, so a failed read leaves no
            // stale data behind.
            this.cacheRecordId = 0;
            this.cacheRecordData = null;
        }
        try {
            if (rsReadOnly == null) {
                this.rsReadOnly = openNimStore();
            }
            try {
                data = this.rsReadOnly.getRecord(rid);
            } finally {
                // On LiteNav the store is closed after every read, even a failed one, so it is
                // reopened on each call.
                if (BuildConfig.LITENAV) {
                    this.rsReadOnly.closeNimStore();
                    this.rsReadOnly = null;
                }
            }
        } catch (NimStoreException e) {
            if (BuildConfig.DEBUG) {
                Debug.log(e.getMessage(), 4096L, (byte) 1);
            }
            throw new FilesetException(e.getMessage());
        }
        // The record is kept only when caching is enabled on the property.
        if (filesetProperty.isCachingEnabled()) {
            this.cacheRecordId = rid;
            this.cacheRecordData = data;
        }
        return data;
    }

    /**
     * Checks if fileset is in ready state.
     *
     * @return <code>true</code> when ready
     */
    private synchronized boolean isReady() {
        // Always true, so requireReady never throws.
        return true;
    }

    /**
     * Buffers all files in the fileset.
     */
    public synchronized void buildCache() {
        requireReady();
        Hashtable ht = new Hashtable();
        // getFileByName still sees the previous lookup table while this loop runs. Files whose
        // read fails are left out and are read from the store on later access.
        for (Enumeration e = metadata.files.elements(); e.hasMoreElements(); ) {
            FileHeader ff = (FileHeader) e.nextElement();
            byte[] data = getFileByName(ff.name);
            if (data != null) ht.put(ff.name, data);
        }
        // The new table replaces the old one only after every file has been tried.
        fileLookup = ht;
        // The loop leaves the last record cached. It is dropped here because the file table now
        // holds the data.
        cacheRecordData = null;
        cacheRecordId = 0;
    }

    private NimStore openNimStore() throws NimStoreException {
        return openNimStore(false);
    }

    private NimStore openNimStore(boolean create) throws NimStoreException {
        return NimStore.openNimStore(obscuredName, create);
    }

    /**
     * Reads a TPS file
     *
     * @param data TPS file as binary
     * @return TPSElement for the file
     */
    private TPSElement parseTPSFile(byte[] data) throws FilesetException {
        try {
            return Unpacker.unpack(templateLibrary, data);
        } catch (StreamException e) {
            throw new FilesetException("TPS stream error: " + e);
        } catch (UnpackError e) {
            throw new FilesetException("TPS unpack error: " + e);
        }
    }

    /**
     * Any failure is only logged. The old store may already be deleted and the metadata reset by
     * then.
     */
    public void processDownload(TPSElement te) {
        /* Meah, just prevent those nasty exceptions from leaking */
        try {
            processDownloadReal(te);
        } catch (Exception e) {
            if (BuildConfig.DEBUG) {
                Debug.log(e.getMessage(), 4096L, (byte) 1);
            }
        }
    }

    /**
     * Processes fileset download from NB server. Existing contents are replaced.
     *
     * @param filesetelm for a fileset
     * @exception FilesetException for error
     */
    private synchronized void processDownloadReal(TPSElement filesetelm) throws FilesetException {
        // The old store and all caches are discarded before anything new is written.
        resetNimStore();
        metadata.timestamp = tpsuint.get(filesetelm, "ts");
        // Set before the metadata is written, so the saved header records the fileset as up to
        // date.
        metadata.updateRequired = false;
        try {
            NimStore ns = openNimStore(true);
            try {
                new DownloadSaver(ns, filesetelm, this);
                // Metadata is appended after the downloaded content, so it is the last record,
                // which is where readrs expects it.
                metadata.create(ns);
            } finally {
                ns.closeNimStore();
            }
        } catch (NimStoreException e) {
            throw new FilesetException(e.getMessage());
        }
    }

    /**
     * An exception is thrown if the state of this fileset is not
     * ready.
     *
     * @see #isReady
     */
    private void requireReady() {
        if (!isReady()) {
            throw new IllegalStateException("ready fileset required");
        }
    }

    /**
     * Closes and deletes the fileset store and resets cached state.
     */
    private synchronized void resetNimStore() throws FilesetException {
        // Close errors are ignored. The reference is cleared either way.
        try {
            if (rsReadOnly != null) {
                rsReadOnly.closeNimStore();
            }
            rsReadOnly = null;
        } catch (NimStoreException e) {
        }
        delete();
        // Restores defaults: update required, timestamp -1, no files. filesetExist stays false
        // from delete.
        metadata.reset();
        tpsfiles.clear();
        if (fileLookup != null) {
            fileLookup.clear();
        }
        cacheRecordId = 0;
        cacheRecordData = null;
    }

    /**
     * The in-memory flag is kept even if saving fails. The failure is only logged.
     */
    public void setUpdateRequired(boolean updateReq) {
        metadata.updateRequired = updateReq;
        try {
            metadata.update();
        } catch (FilesetException fe) {
            Debug.log("Fileset Save Exception " + fe.getMessage(), 4096L, (byte) 4);
        }
    }

    /**
     * Headers are kept in the order added, and that order defines the index used by getFileName.
     */
    void addMetadataHeader(FileHeader fileheader) {
        metadata.files.addElement(fileheader);
    }

    /**
     * Fileset metadata: file headers, timestamp and update flag.
     */
    class Metadata {
        /**
         * Files in the fileset.
         *
         * @see FileHeader
         * @see Vector
         */
        Vector files;
        /**
         * File existence flag.
         */
        boolean filesetExist;

        /**
         * Fileset timestamp.
         */
        long timestamp;

        /**
         * Fileset update flag.
         */
        boolean updateRequired;

        /**
         * Constructs an object for reading or writing <code>Fileset</code> metadata.
         * Reads data if fileset exists.
         */
        Metadata() {
            // reset runs first so that files is never null, even when read fails.
            reset();
            read();
        }

        /**
         * Creates metadata in the record store.
         *
         * @param ns open for writing fileset
         */
        void create(NimStore ns) throws NimStoreException, FilesetException {
            write(ns, false);
        }

        /**
         * Reads metadata from fileset record store if exists.
         */
        private void read() {
            // A missing store or unreadable header leaves the default state, and filesetExist
            // keeps its previous value.
            try {
                NimStore ns = openNimStore();
                try {
                    readrs(ns);
                    files.trimToSize(); //Just a slight optimization.
                    filesetExist = true;
                } finally {
                    ns.closeNimStore();
                }
            } catch (NimStoreException e) {
                reset();
            } catch (IOException e) {
                reset();
            }
        }

        /**
         * Read metadata from record store. Throws IOException if
         * unable to read record data for any reason.
         */
        private void readrs(NimStore ns) throws NimStoreException, IOException {
            // The header is the last record, and its id equals the record count. An empty store
            // asks for id 0, and that fails into reset.
            byte[] data = ns.getRecord(ns.getNumRecords());
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);
            try {
                readrsdata(dis);
            } finally {
                dis.close();
            }
        }

        /**
         * Reads fileset header.
         */
        private void readrsdata(DataInputStream dis)
                throws IOException {
            // The layout must match writersdata: boolean flag, long timestamp, int count, then
            // that many headers.
            updateRequired = dis.readBoolean();
            timestamp = dis.readLong();
            int nfiles = dis.readInt();
            for (int i = 0; i < nfiles; ++i) {
                files.addElement(new FileHeader(dis));
            }
        }

        /**
         * Sets default state.
         */
        private void reset() {
            updateRequired = true;
            // -1 marks a fileset with no downloaded timestamp.
            timestamp = -1;
            files = new Vector();
        }

        /**
         * Updates metadata saved in the fileset.
         */
        void update() throws FilesetException {
            try {
                NimStore ns = openNimStore(true);
                try {
                    write(ns, true);
                } finally {
                    ns.closeNimStore();
                }
            } catch (NimStoreException e) {
                throw new FilesetException(e.getMessage());
            }
        }

        /**
         * Saves metadata in record store.
         */
        private void write(NimStore ns, boolean allowset)
                throws NimStoreException, FilesetException {
            byte[] rsdata;
            try {
                rsdata = writersdata();
            } catch (IOException e) {
                throw new FilesetException(e.getMessage());
            }
            // update overwrites the last record in place when one exists. create always appends.
            if (allowset && ns.getNumRecords() > 0) {
                ns.setRecord(ns.getNumRecords(), rsdata, 0, rsdata.length);
            } else {
                ns.addRecord(rsdata, 0, rsdata.length);
            }
            filesetExist = true;
        }

        /**
         * Saves fileset header data.
         */
        private byte[] writersdata() throws IOException {
            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            DataOutputStream das = new DataOutputStream(bas);
            try {
                // Field order must match readrsdata.
                das.writeBoolean(updateRequired);
                das.writeLong(timestamp);
                das.writeInt(files.size());
                for (Enumeration e = files.elements(); e.hasMoreElements(); ) {
                    FileHeader ff = (FileHeader) e.nextElement();
                    ff.write(das);
                }
                return bas.toByteArray();
            } finally {
                das.close();
            }
        }
    }
}
