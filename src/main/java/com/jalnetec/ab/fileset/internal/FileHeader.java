/*
 * Holds where one file sits in a fileset's store records: its name, the record id, the byte offset
 * inside that record and the length.
 */
package com.jalnetec.ab.fileset.internal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * File header object for fileset header
 */
class FileHeader {
	FileHeader(DataInputStream dis) throws IOException {
		name = dis.readUTF();
		record = dis.readInt();
		offset = dis.readInt();
		length = dis.readInt();
	}

	FileHeader(String name, int record, int offset, int length) {
		this.name = name;
		this.record = record;
		this.offset = offset;
		this.length = length;
	}

	/**
	 * Fields are written in the same order the stream constructor reads them, so changing one side
	 * alone breaks headers that are already stored.
	 */
	void write(DataOutputStream dos) throws IOException {
		dos.writeUTF(name);
		dos.writeInt(record);
		dos.writeInt(offset);
		dos.writeInt(length);
	}

	public String name;
	public int record;
	public int offset;
	public int length;
}
