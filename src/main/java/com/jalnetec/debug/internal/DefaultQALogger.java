/*
 * Implements ILogger as a sink that accepts every write and record-bracket call and keeps nothing.
 * It reports a size of 0 and returns null from getInputStream.
 */
package com.jalnetec.debug.internal;

import java.io.IOException;
import java.io.InputStream;

public class DefaultQALogger implements ILogger {

    public void close() throws IOException {}

    public void writeString(String string, int length) {
    }

    public void writeInt(int data) {
    }

    public void writeLong(long data) {
    }

    public void writeByte(byte data) {
    }

    public void write(byte[] data) {
    }

    public void write(byte[] data, int offset, int len) {
    }

    public void writeDouble(double data) {
    }

    public void writeFloat(float data) {
    }

    public void writeShort(short data) {
    }

	public InputStream getInputStream() {
		return null;
	}

	public int getSize() {
		return 0;
	}

	public void clear() {
		
	}

	public void onStartRecord() {
		
	}

	public void onEndRecord() {}

}
