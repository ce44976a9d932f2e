package com.jalnetec.ab.fileset;

import com.jalnetec.nb.NBException;

/**
 * Thrown when a fileset is missing or its content cannot be read.
 */
public class FilesetException extends NBException {

	public FilesetException(String message) {
		super(NE_FSYS, message);
	}
}
