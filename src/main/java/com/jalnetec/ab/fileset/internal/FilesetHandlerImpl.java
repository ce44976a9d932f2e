/*
 * Runs fileset download requests and keeps the filesets they fill. The fileset table and the
 * template library are static, so every handler instance shares the same filesets, keyed by
 * property name, and the library is loaded once from the reader of whichever instance needs it
 * first. startRequest registers a fileset for each requested property and starts a
 * FilesetDownloadRequest; the reply comes back through downloadFileset once per fileset and then
 * onDownloadOver, which clears the in-progress flag.
 */
package com.jalnetec.ab.fileset.internal;

import com.jalnetec.ab.fileset.Fileset;
import com.jalnetec.ab.fileset.FilesetException;
import com.jalnetec.ab.fileset.FilesetHandler;
import com.jalnetec.ab.fileset.FilesetListener;
import com.jalnetec.ab.fileset.FilesetParameters;
import com.jalnetec.ab.fileset.FilesetProperty;
import com.jalnetec.ab.fileset.FilesetTemplateReader;
import com.jalnetec.tps.StaticTemplateLibrary;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.TemplateLibrary;
import com.jalnetec.tps.attrio.tpsstr;

import java.util.Enumeration;
import java.util.Hashtable;

public class FilesetHandlerImpl extends FilesetHandler {

	public FilesetHandlerImpl(FilesetListener filesetListener,
			FilesetTemplateReader templateReader) {
		this.filesetListener = filesetListener;
		this.templateReader = templateReader;
	}

	public void startRequest(FilesetParameters param) {
		// Only one request per handler may run at a time; the flag is cleared by onDownloadOver,
		// clearProgress or cancelRequest.
		if (inProgress) {
			throw new IllegalStateException("Another request is in progress");
		}

		FilesetProperty[] filesetProperties = param.getFilesetProperties();
		// Filesets are registered before the request starts because downloadFileset looks them up
		// by name when the reply arrives.
		createFilesets(filesetProperties);

		filesetRequest = new FilesetDownloadRequest(filesetListener,
				filesetProperties, this);
		filesetListener.onRequestStart(this);
		// The flag is set before start(), since the reply may clear it before start() returns. An
		// exception from start() leaves it false.
		inProgress = true;
		try {
			filesetRequest.start();
		} catch (RuntimeException e) {
			inProgress = false;
			throw e;
		}
	}

	public void clearCache() {
		Enumeration filesetsEnum = filesets.elements();
		while (filesetsEnum.hasMoreElements()) {
			FilesetImpl fileset = (FilesetImpl)filesetsEnum.nextElement();
			fileset.clearCache();
		}
	}

	public void cancelRequest() {
		if (filesetRequest != null) {
			filesetRequest.cancel();
		}
		// The flag is cleared even when no request was ever started.
		inProgress = false;
	}

	public boolean isRequestInProgress() {
		return inProgress;
	}

	public Fileset getFileset(FilesetProperty filesetProperty)
			throws FilesetException {
		// Passing true stores the fileset in the table even when it turns out not to exist.
		FilesetImpl f = getFilesetInternal(filesetProperty, true);
		if (!f.exists()) {
			throw new FilesetException("Fileset "+filesetProperty.getName()+ " doesnot exist. ");
		}
		return f;
	}

	public void discard() {
	}

	/**
	 * With add false, an unknown name yields a fresh FilesetImpl that is not stored, so later
	 * lookups will not find it.
	 */
	FilesetImpl getFilesetInternal(FilesetProperty filesetProperty, boolean add) {
		FilesetImpl fileset = (FilesetImpl) filesets
				.get(filesetProperty.getName());
		if (fileset == null) {
			fileset = new FilesetImpl(filesetProperty, getTemplateLibrary());
			if (add) {
				filesets.put(filesetProperty.getName(), fileset);
			}
		}
		return fileset;
	}

	/**
	 * Compares the server time stamp with the stored fileset's: stored 100 and ts 100 gives false,
	 * stored 100 and ts 120 gives true, and no stored fileset gives true. The property in the
	 * array is matched ignoring case, unlike the table lookup.
	 */
	void updateStatus(FilesetProperty[] filesetProperties, String name, long ts) {
		FilesetImpl fileset = (FilesetImpl) filesets.get(name);

		//
		// if fileset is null or the time stamps
		// are different, mark update required
		//
		boolean updateRequired = true;
		if (fileset != null && fileset.getTimeStamp() == ts) {
			updateRequired = false;
		}

		if (fileset != null && updateRequired != fileset.getProperty().isUpdateRequired()) {
			fileset.setUpdateRequired(updateRequired);
		}

		FilesetProperty property = findProperty(name, filesetProperties);
		if (property != null) {
			property.setUpdateRequired(updateRequired);
		}
	}

	void onDownloadOver() {
		inProgress = false;
	}

	void clearProgress() {
		inProgress = false;
	}

	void downloadFileset(TPSElement filesetElement) {
		String name = tpsstr.getsafe(filesetElement, "name");
		FilesetImpl fileset = (FilesetImpl) filesets.get(name);
		filesetListener.onFilesetDownloadStart(fileset.getProperty(), this);
		fileset.processDownload(filesetElement);
		filesetListener.onFilesetDownloadEnd(fileset, this);
	}

	static FilesetHandlerImpl internalHandler = new FilesetHandlerImpl(null,
			null);

	private FilesetProperty findProperty(String name,
			FilesetProperty[] filesetProperties) {
		for (int i = 0; i < filesetProperties.length; i++) {
			if (filesetProperties[i].getName().equalsIgnoreCase(name)) {
				return filesetProperties[i];
			}
		}
		return null;
	}

	private void createFilesets(FilesetProperty[] filesetProperties) {
		for (int i = 0; i < filesetProperties.length; i++) {
			getFilesetInternal(filesetProperties[i], true);
		}
	}
	
	public void setTemplateReader(FilesetTemplateReader templateReader) {
		this.templateReader = templateReader;
	}

	TemplateLibrary getTemplateLibrary() {
		if (tl == null) {
			// The reader is dropped after loading, so a reader set later is never read while the
			// static library stays loaded.
			tl = StaticTemplateLibrary.loadStream(templateReader
					.getFilesetTemplateStream());
			templateReader = null;
		}
		return tl;
	}



	private FilesetRequest filesetRequest;
	private boolean inProgress = false;
	private FilesetListener filesetListener;
	private static Hashtable filesets = new Hashtable();
	private FilesetTemplateReader templateReader;
	private static TemplateLibrary tl;
}
