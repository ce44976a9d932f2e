package com.jalnetec.ab.fileset;

/**
 * The parameters for FilesetHandler.startRequest() method. This class just holds the supplied array of FilesetProperty.
 */
public class FilesetParameters {

	public FilesetParameters(FilesetProperty[] filesetProperties) {
		// The array is stored as given, so later changes to it are seen by the handler.
		this.filesetProperties = filesetProperties;
	}

	public FilesetProperty[] getFilesetProperties() {
		return filesetProperties;
	}

	private FilesetProperty[] filesetProperties;

}
