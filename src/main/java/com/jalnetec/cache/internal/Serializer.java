/*
 * Converts entries to and from a byte layout: a type byte, the UTF key, the value length and
 * bytes, the last-use time and the usage count. Only byte-array values are written, and timeToLive
 * and flag are left out, so loaded entries never expire.
 */
package com.jalnetec.cache.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.debug.IDebug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Serializer {

	private static final byte DATA_BYTE_ARRAY = 1;
	private static IDebug debug = Debug.getDebug(33554432L);

	public static byte[] writeObject(CachedData data) {
		byte[] out = null;
		try {
			// Any other value, null included, yields null, which callers treat as unstorable.
			if (data.value instanceof byte[]) {
				ByteArrayOutputStream bOut = new ByteArrayOutputStream();
				DataOutputStream dOut = new DataOutputStream(bOut);
				dOut.writeByte(DATA_BYTE_ARRAY);
				dOut.writeUTF(data.key);

				// write the value
				byte[] value = (byte[]) data.value;
				dOut.writeInt(value.length);
				dOut.write(value);
				dOut.writeLong(data.lastUsed);
				dOut.writeInt(data.usageCount);
				dOut.flush();
				out = bOut.toByteArray();
			}
		} catch (Exception ex) {
			debug.warn(ex);
		}
		return out;
	}

	public static CachedData readObject(byte[] in) {
		CachedData cData = null;
		try {
			ByteArrayInputStream bin = new ByteArrayInputStream(in);
			DataInputStream din = new DataInputStream(bin);
			int type = bin.read();
			String key;
			// An unrecognized type byte, or any read error, leaves the result null.
			switch (type) {
			case DATA_BYTE_ARRAY:
				key = din.readUTF();
				int valueLength = din.readInt();
				byte[] value = new byte[valueLength];
				din.read(value);
				cData = new CachedData(key, value);
				cData.lastUsed = din.readLong();
				cData.usageCount = din.readInt();
			}
			din.close();
		}catch (Exception e) {
			debug.warn(e);
		}
		return cData;
	}
}
