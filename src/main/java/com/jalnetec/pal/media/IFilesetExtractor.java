package com.jalnetec.pal.media;

/**
 * Gives the content of a file of a downloaded fileset by its name.
 */
public interface IFilesetExtractor {
	public byte[] getFileData(String name);
}
