/*
 * Runs a two-step fileset update: a status request finds which of the given filesets need an
 * update, then a download request fetches just those, and every outcome is reported to a
 * DownloadListener. downloadIfNecessary resets state and starts the status check. onStatusUpdate
 * records the filesets to fetch, and onRequestComplete of the status handler either starts the
 * download or reports the end when nothing is needed. Both handlers are created on first use and
 * reused; a handler that is still busy causes an error report instead of a new request.
 */
package com.jalnetec.app.atlasbook.fileset;

import android.content.Context;

import com.jalnetec.ab.fileset.Fileset;
import com.jalnetec.ab.fileset.FilesetHandler;
import com.jalnetec.ab.fileset.FilesetListener;
import com.jalnetec.ab.fileset.FilesetParameters;
import com.jalnetec.ab.fileset.FilesetProperty;
import com.jalnetec.ab.fileset.FilesetStatusHandler;
import com.jalnetec.ab.fileset.FilesetStatusListener;
import com.jalnetec.ab.fileset.FilesetTemplateReader;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;

import java.io.InputStream;

public class FilesetDownloader implements FilesetListener, FilesetStatusListener, FilesetTemplateReader {

	private Context context;
	private FilesetStatusHandler filestStatusHandler;
	private FilesetHandler filestHandler;
	
	/**
	 * Set by downloadIfNecessary. Every callback that reports uses it without a null check, so
	 * that method must be called before any request can call back.
	 */
	private DownloadListener downloadListener;
	/**
	 * False during the status check and true once the download starts. It is passed along with
	 * each progress report so the listener can tell the two phases apart.
	 */
	private boolean startDownloading = false;
	private FilesetProperty[] filesetToDownload;
	/**
	 * Once doCancelDownloadFileset sets this, onRequestComplete reports nothing until
	 * downloadIfNecessary clears it.
	 */
	private boolean wasCanceling;
	
	public FilesetDownloader(Context context) {
		this.context = context;
	}

    /**
     * Check for newly published versions of the given filesets.
     *
     */
	private void checkFilesetUpdate(FilesetProperty []fileset) {
		if (filestStatusHandler == null) {
			filestStatusHandler = FilesetStatusHandler.getHandler(this, this, 
					UiEngine.getInstance(context).getConfigEngine().getNBContext());
		}
		
		if(filestStatusHandler.isRequestInProgress()) {
			Nimlog.e(this,"request in progress, stop continue");
			// The new status request is not started here; the listener gets an NBException
			// instead, and startDownloading keeps its old value.
			downloadListener.onFilesetRequestError(new NBException(19));
		} else {
			FilesetParameters fsParams = new FilesetParameters(fileset);
			filestStatusHandler.startRequest(fsParams);
			startDownloading = false;
		}
	}

	
	public void doCancelDownloadFileset() {
		
		// The flag is set even when neither handler is busy, so a completion that arrives
		// afterwards is ignored.
		wasCanceling = true;
		if (filestStatusHandler != null) {
			if (filestStatusHandler.isRequestInProgress()) {
				Nimlog.i(this, "filestStatusHandler canceling");
				filestStatusHandler.cancelRequest();
			}
		}
		if (filestHandler != null) {
			if (filestHandler.isRequestInProgress()) {
				Nimlog.i(this, "filestHandler canceling");
				filestHandler.cancelRequest();
			}
		}
	}

	public void downloadIfNecessary(FilesetProperty[] fileset, DownloadListener downloadListener) {
		Nimlog.i(this, "downloadIfNecessary");
		this.downloadListener = downloadListener;
		filesetToDownload = null;
		wasCanceling = false;
		checkFilesetUpdate(fileset);
	}
	
	/**
	 * Download the latest available version of all the updates
	 *
	 */
	private void downloadFileset() {
		if (filestHandler == null) {
			filestHandler = FilesetHandler.getHandler(this, this, 
					UiEngine.getInstance(context).getConfigEngine().getNBContext());
		}
		
		if(filestHandler.isRequestInProgress()) {
			Nimlog.e(this,"request in progress, stop continue");
			downloadListener.onFilesetRequestError(new NBException(19));
		} else {
			FilesetParameters fsParams = new FilesetParameters(filesetToDownload);
			filestHandler.startRequest(fsParams);
			startDownloading = true;
		}
	}


	@Override
	public void onFilesetDownloadEnd(Fileset fileset, FilesetHandler handler) {
		Nimlog.i(this, "onFilesetDownloadEnd");
		filesetToDownload = null;
	}


	@Override
	public void onFilesetDownloadStart(FilesetProperty property, FilesetHandler handler) {
		Nimlog.i(this, "On Fileset download start");
	}


	
	@Override
	public void onStatusUpdate(FilesetProperty[] properties, FilesetStatusHandler handler) {

		Nimlog.i(this, "onStatusUpdate");
		int number = 0;
		
		for(int i = 0; i < properties.length; i++) {
            if(properties[i].isUpdateRequired()){
            	number ++;
            }
		}
		if (number > 0) {
			// Counts first, then copies in order, so the array has exactly the needed size. For
			// example, three properties of which the first and third need updates give a
			// two-element array of those two. When none need an update the field stays null and
			// the completion reports the end.
			filesetToDownload = new FilesetProperty[number];
			for(int i = 0, j = 0; i < properties.length; i++) {
	            if(properties[i].isUpdateRequired()){
	            	filesetToDownload[j] = properties[i];
	            	j++;
	            }
			}
		}
	}
	



	@Override
	public void onRequestCancelled(NBHandler handler) {
		Nimlog.i(this, "On Request cancelled");
		downloadListener.onRequestCancel();
		filesetToDownload = null;
	}


	@Override
	public void onRequestComplete(NBHandler handler) {		
		// The status and download handlers both report here and are told apart by type. The status
		// one leads to the download or, with nothing pending, to the end; the download one leads
		// to the end.
		if (!wasCanceling) {
			if (handler instanceof FilesetStatusHandler) {
				Nimlog.i(this, "On Request complete: is FilesetStatusHandler");
				if (filesetToDownload != null) {
					downloadFileset();
				} else {
					downloadListener.FilesetsDownloadEnd();
				}
			} 
			
			if (handler instanceof FilesetHandler) {
				Nimlog.i(this, "On Request complete: is FilesetHandler");
				downloadListener.FilesetsDownloadEnd();
			}
		}
	}


	@Override
	public void onRequestError(NBException err, NBHandler handler) {
		Nimlog.i(this, "On Request error"+err.getErrorCode());
		downloadListener.onFilesetRequestError(err);
		filesetToDownload = null;
	}


	@Override
	public void onRequestProgress(int progress, NBHandler handler) {
		Nimlog.i(this, "percentage "+progress);
		downloadListener.onRequestProgress(progress, startDownloading);
	}


	@Override
	public void onRequestStart(NBHandler handler) {
		Nimlog.i(this, "On Req Start");
	}


	@Override
	public void onRequestTimedOut(NBHandler handler) {
		Nimlog.i(this, "On Req time out");
		downloadListener.onFilesetRequestTimeout();
	}
	
	/* (non-Javadoc)
	 * @see com.jalnetec.ab.fileset.FilesetTemplateReader#getFilesetTemplateStream()
	 */
	@Override
	public InputStream getFilesetTemplateStream() {
		// Returns null if the asset cannot be opened.
		InputStream in = null;
		try {
			in = context.getAssets().open("data/n2");
		} catch (Exception ex) {
		}
		return in;
	}
	
    /**
     * Download Listener returns the status to the internal application
     * component
     */
	public interface DownloadListener {
		// the method of working as the error method when 
		// exceptions occur 
		public void onFilesetRequestError(NBException expt);
		
		public void onFilesetRequestTimeout();
		
		// the method as the successful call back when the downloads is successful
		public void FilesetsDownloadEnd();
		
		public void onRequestProgress(int progress, boolean downloading);
		
		public void onRequestCancel();
	}
}
