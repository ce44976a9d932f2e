/*
 * Writes each attribute value as a packed length from writePackedUInt followed by its bytes;
 * subclasses may override writeValue.
 */
package com.jalnetec.tps;

class AttrsOutputStream extends TPSOutputStream {

	public void submit(byte[] value) {
		writeLength(value);
		writeValue(value);
	}

	protected void writeLength(byte[] value) {
		writePackedUInt(value.length);
	}

	protected void writeValue(byte[] value) {
		out.write(value, 0, value.length);
	}
}
