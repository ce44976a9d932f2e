/*
 * Reads one length-prefixed attribute value per next call: a length from intpack.uintunpack, then
 * that many bytes.
 */
package com.jalnetec.tps;

import com.jalnetec.util.stream.StreamException;
import com.jalnetec.util.stream.UtilityInputStream;

class AttrsInputStream {

	private UtilityInputStream in;

	AttrsInputStream(UtilityInputStream in) {
		this.in = in;
	}

	public byte[] next() throws StreamException {
		return readValue(readLength());
	}

	protected long readLength() throws StreamException {
		return intpack.uintunpack(in);
	}

	/**
	 * Override point for transforming the bytes after they are read.
	 */
	protected byte[] readValue(long len) throws StreamException {
		return in.readBytes((int) len);
	}
}
