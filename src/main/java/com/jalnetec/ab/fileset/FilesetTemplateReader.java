package com.jalnetec.ab.fileset;

import java.io.InputStream;

/**
 * Supplies the TPS template library the fileset requests are packed with.
 */
public interface FilesetTemplateReader {

	public InputStream getFilesetTemplateStream();
}
