/*
 * Copies the data of each file element in a downloaded fileset tag into consecutive store records
 * and registers one header per file with the owning fileset. All the work happens in the
 * constructor: it reserves the next record id, start buffers each file's bytes, records a
 * FileHeader and flushes, and close then drops the store, tag and buffer, so an instance cannot be
 * reused.
 */
package com.jalnetec.ab.fileset.internal;

import com.jalnetec.ab.fileset.FilesetException;
import com.jalnetec.nb.internal.NimStore;
import com.jalnetec.pal.store.NimStoreException;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.TPSValueError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;

/**
 * A class to map a stream of data, which has all the data for all
 * the files inline, into the relevant NIM records.
 *
 */
class DownloadSaver {

    DownloadSaver(NimStore ns, TPSElement fileset_tag, FilesetImpl fileset)
        throws NimStoreException, FilesetException 
    {
        this.fileset = fileset;
        nimStore = ns;
        tpsElement = fileset_tag;
        record = ns.getNextRecordId();

		newbaos();

        start();

    }

	void flush() throws NimStoreException, FilesetException {

		if (baos.size() > 0) {
			byte recdata[] = baos.toByteArray();
			int rid = nimStore.addRecord(recdata, 0, recdata.length);
			// The header for the buffered data already names record, so the store must return
			// exactly that id; any other id would leave the header pointing at the wrong record.
			if (rid != record) {
				throw new FilesetException("unexpected RID");
			}
			newbaos();
			record++;
		}
	}

	void maybeflush() throws NimStoreException, FilesetException {
		if (needflush()) {
			flush();
		}
	}

	/**
	 * True whenever the buffer holds any bytes, so maybeflush writes each non-empty file to its
	 * own record: files of 10 and 5 bytes starting at record 7 get headers (7, 0, 10) and (8, 0,
	 * 5).
	 */
	boolean needflush() {
		return baos.size() > 0;
	}

	void newbaos() {
		if (baos == null) {
			baos = new ByteArrayOutputStream();
		} else {
			baos.reset();
		}
	}

    void start() throws NimStoreException, FilesetException {
        Enumeration e = tpsElement.enumChildren("file");
        while (e.hasMoreElements()) {
            TPSElement te = (TPSElement) e.nextElement();
            startfile(te);
        }
		flush();
        close();
    }

    void close() {
		baos = null;
		tpsElement = null;
        nimStore = null;
    }

    void startfile(TPSElement te) throws NimStoreException, FilesetException {
		TPSFile tf;
		
		try {
			tf = new TPSFile(te);
		} catch (TPSValueError e) {
			throw new FilesetException("malformed TPS file: "+e);
		}

		int offset = baos.size();
		try {
			baos.write(tf.data);
		} catch (IOException e) {
			throw new FilesetException(e.getMessage());
		}
		fileset.addMetadataHeader(new FileHeader(tf.name, record, offset, tf.data.length));
		maybeflush();
    }

    TPSElement tpsElement;
    NimStore nimStore;

	ByteArrayOutputStream baos;
	FilesetImpl fileset;
	int record;
}
