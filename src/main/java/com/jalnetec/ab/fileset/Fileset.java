package com.jalnetec.ab.fileset;

import com.jalnetec.pal.media.IFilesetExtractor;

/**
 * Fileset API. All content should be returned using the underlying encoding, which can be tested using the getProperty() method. IFilesetExtractor is the
 * extraction facility for the fileset.
 * 
 * @see IFilesetExtractor
 */
public interface Fileset extends IFilesetExtractor {

	/**
	 * Delete the cached fileset data
	 */
	public void delete();

	/**
	 * Get the number of files in the fileset
	 */
	public int getFileCount();

	/**
	 * Get the name of the file based on the index in header data
	 */
	public String getFileName(int index) throws IndexOutOfBoundsException;

	/**
	 * Get the data of the named file
	 */
	@Override
	public byte[] getFileData(String name);

	/**
	 * Get the configuration data from the fileset in its internal form. The attributes associated with the tag have to be accessed also.
	 */
	public ConfigElement getConfigData(String tagName) throws FilesetException;

	/**
	 * Get this fileset's property
	 */
	public FilesetProperty getProperty();

	/**
	 * Build a cache containing the header information for faster access
	 */
	public void buildCache();

	/**
	 * Clear cache, doesnt free up any memory taken up by the MetaData. It merely makes it null. So that its slated for garbage collection.
	 */
	public void clearCache();

}
