/*
 * Writes a binary QA log of big-endian primitives and fixed-width strings to a log stream kept
 * either in memory or in a named record store, and counts the bytes written in currentSize. The
 * constructor opens the stream, takes the stream's existing size as the starting count and writes
 * a file header record straight away. clear() empties the stream and writes that header again.
 * Each record starts with logRecordHeader, which tells the stream a record has begun before
 * writing time, type and length, and onEndRecord lets the stream flush. Write failures are logged
 * as warnings and never rethrown, so callers keep logging after an I/O error.
 */
package com.jalnetec.debug.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.debug.IDebug;
import com.jalnetec.debug.QALogger;
import com.jalnetec.tps.CString;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class QALoggerImpl extends DefaultQALogger {
    private static final String QA_LOG_NAME = "nimqalog";

    /**
     * Written as the int file version at the start of every file header.
     */
    private static final long qaLogVersion = 1;

    /**
     * Starts from the stream's initial size, so it includes bytes already stored; each write
     * method adds to it only after its write returns without an IOException.
     */
    private int currentSize = 0;
    IDebug debug = Debug.getDebug(0x80000L);
    private QALogOutputStream logStream; // Underlying log stream

    private DataOutputStream dataOut; // Output stream to write data. All the
    // writeXXX() methods will write to this
    // DataOutputStream

    // Information needed for constructing headers
    String productName;
    String appVersion;
    long platformId;
    String mdn;

    /**
     * Create an instance of QALogger
     */
    public QALoggerImpl(String productName, String appVersion, long platformId, String mdn, boolean memlog)
            throws IOException {
        // memlog selects an in-memory log, otherwise the log lives in the record store named
        // QA_LOG_NAME.
        logStream = memlog ? QALogOutputStream.createMemoryLogger() : QALogOutputStream.createRecordStoreLogger(QA_LOG_NAME);
        // All writeXXX methods go through this DataOutputStream, so multi-byte values are stored
        // big-endian.
        dataOut = new DataOutputStream(logStream.getOutputStream());
        this.productName = productName;
        this.appVersion = appVersion;
        this.platformId = platformId;
        this.mdn = mdn;
        // Set before the header is written, so the header's bytes are added on top of the stored
        // size.
        currentSize = logStream.getInitialSize();

        logFileHeader(qaLogVersion, productName, appVersion, platformId, mdn, mdn);
    }

    /**
     * dataOut also serves as the open flag: a second call finds it null and does nothing.
     */
    public void close() throws IOException {
        if (dataOut != null) {
            dataOut.flush();
            dataOut.close();
            dataOut = null;

            logStream.close();
            logStream = null;
        }
    }

    /**
     * Links the reader back to this logger through its logger field; a null from the stream is
     * returned unchanged.
     */
    public InputStream getInputStream() {
        QALogInputStreamImpl in = logStream.getInputStream();

        if (in != null) {
            in.logger = this;
        }

        return in;
    }

    public void writeByte(byte data) {

        try {
            dataOut.write(data);
            currentSize++;
        } catch (IOException e) {
            debug.warn("QA Logging Exception : " + e.getMessage());
        }

    }

    public void write(byte[] data, int start, int length) {
        try {
            dataOut.write(data, start, length);
            currentSize += length;
        } catch (IOException e) {
            debug.warn("QA Logging Exception : " + e.getMessage());
        }

    }

    public void write(byte[] data) {
        try {
            dataOut.write(data);
            currentSize += data.length;
        } catch (IOException e) {
            debug.warn("QA Logging Exception : " + e.getMessage());
        }

    }

    public void writeDouble(double data) {

        try {
            dataOut.writeDouble(data);
            currentSize += 8;
        } catch (IOException e) {
            debug.warn("QA Logging Exception : " + e.getMessage());
        }

    }

    public void writeFloat(float data) {

        try {
            dataOut.writeFloat(data);
            currentSize += 4;
        } catch (IOException e) {
            debug.warn("QA Logging Exception : " + e.getMessage());
        }

    }

    public void writeInt(int data) {

        try {
            dataOut.writeInt(data);
            currentSize += 4;
        } catch (IOException e) {
            debug.warn("QA Logging Exception : " + e.getMessage());
        }

    }

    public void writeLong(long data) {

        try {
            dataOut.writeLong(data);
            currentSize += 8;
        } catch (IOException e) {
            debug.warn("QA Logging Exception : " + e.getMessage());
        }

    }

    /**
     * A null string is written as the text "null"; the count always grows by fixedLength, the
     * width handed to CString, whatever the string's length.
     */
    public void writeString(String string, int fixedLength) {

        try {
            CString.writeFixedLengthString(string == null ? "null" : string, dataOut, fixedLength);
            currentSize += fixedLength;
        } catch (IOException e) {
            debug.warn("QA Logging Exception : " + e.getMessage());
        }

    }

    public void writeShort(short data) {

        try {
            dataOut.writeShort(data);
            currentSize += 2;
        } catch (IOException e) {
            debug.warn("QA Logging Exception : " + e.getMessage());
        }

    }

    /**
     * The same mdn argument fills both the mdn and min fields of the header at both call sites.
     */
    void logFileHeader(long fileVersion, String product, String appVersion, long platformId, String mdn, String min)
            throws IOException {
        // The length 62 is the header body: 4 (version) + 10 (product) + 4 (app version) + 4
        // (platform id) + 20 (mdn) + 20 (min). The 8-byte record header itself is not included.
        logRecordHeader(QALogger.getCurrentGPSTime(), (short) 0,
            /*
             * Size of file version, product string, app version, platform id, mdn and min
             */
            62);

        writeInt((int) fileVersion);
        writeString(product, 10);
        writeInt(versionToInt(appVersion));
        writeInt((int) platformId);
        writeString(mdn, 20);
        writeString(min, 20);

    }

    /**
     * Writes 8 bytes: gpsTime cut to an int, then type and length each cut to a short.
     */
    void logRecordHeader(long gpsTime, short recordType, int recordLength) throws IOException {
        onStartRecord();

        writeInt((int) gpsTime);
        writeShort(recordType);
        writeShort((short) recordLength);

    }

    public void onStartRecord() {
        if (logStream != null) {
            logStream.onStartRecord();
        }
    }

    /**
     * An IOException raised when the stream flushes on record end is only logged.
     */
    public void onEndRecord() {
        if (logStream != null) {

            try {
                logStream.onEndRecord();
            } catch (IOException e) {
                debug.warn("QA Logging Exception : " + e.getMessage());
            }
        }

    }

    /**
     * Converts a version String into an integer for storage in a binary format. Up to four dot-separated fields are
     * parsed as numbers and packed into the integer with 8 bits each, first field in the highest bits used. A field that
     * is not a number counts as 0.
     * <p>
     * As an example version String "01.02.03.04" is represented by the bytes <01><02><03><04>
     * 
     * @param version
     *            A String representation of the application version.
     * 
     * @return The integer representing the version
     */
    private static final int versionToInt(String version) {
        int result = 0;
        int pos = 0;
        int stringLength = version.length();

        // Stops after four fields or at the end of the string, so "1.2.3.4.5" ignores the 5 and an
        // empty string yields 0.
        for (int n = 0; n < 4 && pos < stringLength; n++) {
            int desc = version.indexOf(".", pos);
            int field = 0;

            // The last field runs to the end of the string.
            if (desc == -1) {
                desc = version.length();
            }

            try {
                // A non-numeric or empty field, as in "1.x" or "1..2", leaves field at 0.
                field = Integer.parseInt(version.substring(pos, desc));
            } catch (NumberFormatException e) {

            }

            pos = desc + 1;

            result = (result << 8) | field;
        }

        return result;
    }

    /**
     * The count restarts at 0, not at the stream's initial size. The header is rewritten so a
     * cleared log still begins with it. Any exception in these steps is logged only.
     */
    public void clear() {
        try {
            currentSize = 0;
            logStream.clear();
            logFileHeader(qaLogVersion, productName, appVersion, platformId, mdn, mdn);
        } catch (Exception ex) {
            debug.warn(ex);
        }

    }

    /**
     * Forwards reset to the stream without touching currentSize.
     */
    public void resest() {
        logStream.reset();
    }

    /**
     * Returns the running count kept by the write methods; the stream is not queried.
     */
    public int getSize() {
        return currentSize;
    }

}
