/*
 * Copies bytes one after another into a caller-supplied array from a start offset, advancing the
 * offset after each append.
 */
package com.jalnetec.tps;

import java.io.ByteArrayOutputStream;

public class ByteArrayWriter {

	private byte[] bs;
	private int off;

	/**
	 * The array must have room for every append; running past its end throws
	 * IndexOutOfBoundsException.
	 */
	public ByteArrayWriter(byte[] bs, int off) {
		this.bs = bs;
		this.off = off;
	}

	public void append(byte[] nbs, int noff, int length) {
		System.arraycopy(nbs, noff, bs, off, length);
		off += length;
	}

	public void append(byte[] nbs) {
		append(nbs, 0, nbs.length);
	}

	public void append(ByteArrayOutputStream baos) {
		append(baos.toByteArray());
	}

	public void append(byte b) {
		bs[off++] = b;
	}
}
