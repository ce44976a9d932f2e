/*
 * Reads and writes zero-terminated strings as default-charset bytes, and tracks how many bytes the
 * reads consume.
 */
package com.jalnetec.tps;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CString {

	private int numBytesRead = 0;

	public int getNumBytesRead() {
		return numBytesRead;
	}

	public String readString(InputStream data) throws IOException {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			while (true) {
				// End of stream ends the string without being counted; a zero byte is counted and
				// then ends it.
				final int value = data.read();
				if (value == -1)
					break;
				numBytesRead++;

				if (value == 0)
					break;

				baos.write(value);
			}
		} finally {
			baos.flush();
			baos.close();
		}

		byte[] bytes = baos.toByteArray();
		// An empty result becomes null rather than an empty string.
		return (bytes.length > 0) ? new String(bytes) : null;
	}

	public static void writeString(String str, OutputStream out) throws IOException {
		if (str == null)
			return;
		byte[] bytes = str.getBytes();
		out.write(bytes);
		out.write(0);
	}

	public static void writeFixedLengthString(String str, OutputStream out, int len) throws IOException {
		if (str == null)
			return;
		byte[] bytes = str.getBytes();
		// With len 4, "ab" gives a,b,0,0 and "abcde" gives a,b,c,0, so a non-null string always
		// fills exactly len bytes when len is at least 1.
		if (bytes.length < len - 1) {
			out.write(bytes);
			for (int i = bytes.length; i < len; i++) {
				out.write(0);
			}
		} else {
			out.write(bytes, 0, len - 1);
			out.write(0);
		}
	}
}
