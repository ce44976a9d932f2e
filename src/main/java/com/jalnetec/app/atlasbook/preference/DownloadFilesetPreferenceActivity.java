/*
 * Base list screen that runs a fileset download through the fileset controller and shows its
 * progress in dialogs. A subclass supplies the filesets, the progress text and its own cancel and
 * completion handling. downloadFileSetIfNeeded shows the connect-wait dialog and starts the
 * request with downloadListener. The listener's callbacks post their dialog work to the UI thread
 * and swap the wait dialog for the percentage dialog once downloading begins. The isCanceling and
 * isError flags make later progress and end callbacks do nothing, and error, timeout and cancel
 * each end in a dialog whose button finishes the activity.
 */
package com.jalnetec.app.atlasbook.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.jalnetec.ab.fileset.FilesetProperty;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.PercentageProgressDialog;
import com.jalnetec.app.atlasbook.core.ErrorController;
import com.jalnetec.app.atlasbook.core.FilesetController;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.fileset.FilesetDownloader;
import com.jalnetec.app.util.ErrorDialog;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;

public abstract class DownloadFilesetPreferenceActivity extends ListActivity
{
	/**
	 * Dialog ids are passed to showDialog and dispatched in onCreateDialog. MAX_PROGRESS is the
	 * progress bar maximum and also the value at which the dialog stops being cancelable.
	 */
	protected final static int PROGRESS_DOWNLOAD = 1;
	protected static final int DIALOG_ERROR = 2;
	protected final static int PROGRESS_CONNECT_WAIT = 3;
	protected final static int CANCEL_CONFIRM = 4;	
	protected static final int MAX_PROGRESS = 100;

	/**
	 * Indicate whether user requests to cancel the operation
	 */
	private boolean isCanceling = false;
	
	/**
	 * Set when an error occurs; later progress and end callbacks are ignored
	 */
	private volatile boolean isError = false;
	/**
	 * Created in onCreateDialog the first time PROGRESS_DOWNLOAD is shown and null until then,
	 * which is why every use checks for null.
	 */
	protected PercentageProgressDialog download_progress;
	/**
	 * Created in onCreateDialog the first time PROGRESS_CONNECT_WAIT is shown; it stays null
	 * before that.
	 */
	protected ProgressDialog wait_progress;
	/**
	 * Subclass should put code to handle cancel in this method
	 */
	abstract protected void handleCancel();
	
	/**
	 * Subclass should check whether file set has downloaded correctly
	 * @return true if files has been downloaded successfully, otherwise false
	 */
	abstract protected boolean downloadFinished();
	
	/**
	 * Return a string id to present information in progress bar
	 * @return
	 */
	abstract protected int downloadDialogTextId();
	
	/**
	 * Return file set need to be downloaded 
	 * @return
	 */
	abstract protected FilesetProperty [] getDownloadFileset();
	
	/**
	 * Download listener to update progress, handle cancel and error
	 */
	protected FilesetDownloader.DownloadListener downloadListener = new FilesetDownloader.DownloadListener()
	{

		@Override
		public void FilesetsDownloadEnd()
		{
			// A cancel or error has already dealt with the outcome, so when either flag is set the
			// end of the request changes nothing.
			Nimlog.i(this, "FilesetsDownloadEnd");
			if (isCanceling || isError)
			{
				return;
			}
			// The subclass decides whether the whole job is done. It may start another stage and
			// return false, which leaves the progress dialog showing.
			if (downloadFinished())
			{
				runOnUiThread(new Runnable()
				{
				    @Override
				    public void run()
				    {
				    	// The flags are checked again because a cancel or error can arrive between
				    	// posting this task and running it.
				    	if (!isCanceling && !isError && download_progress != null && download_progress.isShowing())
				    	{
				    		dismissDialog(PROGRESS_DOWNLOAD);
				    	}
				    }
				});
			}
		}

		public void onFilesetRequestError(final NBException e)
		{
			// handleCancel runs on the callback's own thread before the UI work is posted, so the
			// subclass rolls back before the error is shown.
			handleCancel();
		    runOnUiThread(new Runnable()
			{
						@Override
						public void run()
						{
						    // isError is set inside the UI task. Progress tasks queued before this
						    // one still run, and those queued after it return early.
						    isError = true;
						    if (download_progress != null && download_progress.isShowing())
						    {
								dismissDialog(PROGRESS_DOWNLOAD);
						    }
						    
						    if (wait_progress != null && wait_progress.isShowing())
						    {
						    	dismissDialog(PROGRESS_CONNECT_WAIT);
						    }
						    // The exception is stored for getErrorDialog, which builds the message
						    // from it when DIALOG_ERROR is created.
						    mCurrentException = e;
						    showDialog(DIALOG_ERROR);
						}
			});
		}

		@Override
		public void onFilesetRequestTimeout()
		{
			handleCancel();
			
			runOnUiThread(new Runnable()
			{
			    @Override
			    public void run()
			    {
			    	isError = true;
			    	if(download_progress != null && download_progress.isShowing())
			    	{
			    		dismissDialog(PROGRESS_DOWNLOAD);
			    	}
			    	if (wait_progress != null && wait_progress.isShowing())
			    	{
			    		dismissDialog(PROGRESS_CONNECT_WAIT);
			    	}
			    	Nimlog.i(this,"time out get call back");
					// A timeout is reported through the same error dialog, using an exception
					// built from a fixed code.
					mCurrentException = new NBException(2002);
				 	showDialog(DIALOG_ERROR);
			    }
			});
			
		}

		@Override
		public void onRequestCancel()
		{
			Nimlog.i(this, "onRequestCancel");
			// The subclass rolls back first, and then the non-cancelable canceled notice is shown;
			// its OK button finishes the activity.
			handleCancel();
		   	runOnUiThread(new Runnable()
			{
			    @Override
			    public void run()
			    {
			    	if(download_progress != null && download_progress.isShowing())
			    	{
			    		dismissDialog(PROGRESS_DOWNLOAD);
			    	}
			    	if (wait_progress != null && wait_progress.isShowing())
					{
			    		dismissDialog(PROGRESS_CONNECT_WAIT);
					}
			    	showDialog(CANCEL_CONFIRM);
			    }
			});
		}

		@Override
		public void onRequestProgress(final int progress,final boolean downloading)
		{
			runOnUiThread(new Runnable()
			 	{
			    	public void run()
			    	{
			    		// Late progress after a cancel or error is dropped, so a dismissed dialog
			    		// is not reopened.
			    		if (isCanceling || isError)
				    	{
				    		return;
				    	}
					    // A false downloading flag means the request is still connecting, so the
					    // indeterminate wait dialog is shown. A true flag replaces it with the
					    // percentage dialog.
					    if (downloading)
				    	   {
				    		   if (wait_progress != null && wait_progress.isShowing())
							{
								dismissDialog(PROGRESS_CONNECT_WAIT);
							}
				    		showProperDownloadDialog();
				    		showDownloadProgress(progress);
				    	 }   
				    	 else
				    	 {
				    		 showDialog(PROGRESS_CONNECT_WAIT);
				    	 }   
			    	}
			     }
				);
		}
		
	};
	
	/**
	 * The percentage dialog is not shown while the activity is finishing. Otherwise showDialog
	 * reuses the dialog instance created on first use.
	 */
	protected void showProperDownloadDialog()
	{
		if (!isFinishing())
		{
			showDialog(PROGRESS_DOWNLOAD);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog errDlg = null;
		// Managed dialogs are created once per id and then reused, so these settings apply only to
		// the first showing. showDownloadProgress refreshes the message and progress afterwards.
		if (id == PROGRESS_DOWNLOAD)
		{
			download_progress = new PercentageProgressDialog(this);
			download_progress.setProgress(0);
			download_progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			download_progress.setMessage(getString(downloadDialogTextId()));
			download_progress.setMax(MAX_PROGRESS);
			download_progress.setOnCancelListener(new DialogInterface.OnCancelListener()
			{

				@Override
				public void onCancel(DialogInterface dialog)
				{	
					// Cancelling the dialog marks the activity as canceling, which stops later
					// progress updates, and then asks the controller to abort the downloads.
					isCanceling = true;
					FilesetController fc = UiEngine.getInstance().getFilesetController();
					fc.cancelDownloadFilesets();
				}
				
			});

			return download_progress;
		}
		else if (id == DIALOG_ERROR)
		{
			// The error dialog is returned through the shared return at the end of the method.
			errDlg = getErrorDialog();
		}
		else if (id == PROGRESS_CONNECT_WAIT)
		{
			wait_progress = new ProgressDialog(this);
			wait_progress.setMessage(getString(R.string.IDS_DOWNLOADING_RESULTS) + getString(R.string.IDS_ELLIPSIS));
			wait_progress.setIndeterminate(true);
			wait_progress.setOnCancelListener(new DialogInterface.OnCancelListener()
			{

				@Override
				public void onCancel(DialogInterface dialog)
				{	
					isCanceling = true;
					FilesetController fc = UiEngine.getInstance().getFilesetController();
					fc.cancelDownloadFilesets();
				}
				
			});
			return wait_progress;
		}
		else if(id == CANCEL_CONFIRM)
		{
		    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		    // The dialog is not cancelable, so OK, which finishes the activity, is the only way
		    // out.
		    dialog.setCancelable(false).setMessage(R.string.IDS_REQUEST_CANCELED)
	        .setPositiveButton(R.string.IDS_OK, new DialogInterface.OnClickListener()
	            {
	                public void onClick(DialogInterface dialog, int which)
	                {
	                	finish();
	                }
	            });
	        return dialog.create();
		}
		return errDlg;
	}
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		if (isCanceling)
		{
		    AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
		    errorDialog.setCancelable(false).setMessage(R.string.IDS_REQUEST_CANCELED)
			        .setPositiveButton(R.string.IDS_OK, new DialogInterface.OnClickListener()
			            {
			                public void onClick(DialogInterface dialog, int which)
			                {
			                	finish();
			                }
			            });
		    dialog = errorDialog.create();
		}
		super.onPrepareDialog(id, dialog);
	}
	
	private ErrorDialog mErrorDialog;
	
	private NBException mCurrentException;

	/**
	 * A new error dialog is built on each call, with the download-error string id and a button
	 * that finishes the activity. Its message is then set from mCurrentException through
	 * ErrorController.
	 */
	private ErrorDialog getErrorDialog()
	{
		mErrorDialog =null;
		if (mErrorDialog == null)
		{
			mErrorDialog = new ErrorDialog(this, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					finish();
				}
			}, R.string.IDS_ERROR_DOWNLOADING_RESULTS);

		}
		mErrorDialog.setMessage(ErrorController.getNBExceptionErrStringId(mCurrentException));
		return mErrorDialog;
	}
	
	/**
	 * Both the message and the progress are refreshed on each call because the same dialog
	 * instance is reused across stages whose text differs.
	 */
	protected void showDownloadProgress(int progress)
	{
		if (!isFinishing())
		{
			if(download_progress != null && download_progress.isShowing())
			{
				download_progress.setMessage(getString(this.downloadDialogTextId()));
				download_progress.setProgress(progress);
				// At MAX_PROGRESS (100) the message changes to the downloading-results text and
				// cancel is disabled. Any lower value, such as 0 when a following stage starts,
				// enables cancel again.
				if (progress == MAX_PROGRESS)
				{
					runOnUiThread(new Runnable()
					{
					    @Override
					    public void run()
					    {
							download_progress.setMessage(getString(R.string.IDS_DOWNLOADING_RESULTS)+getString(R.string.IDS_ELLIPSIS));
							download_progress.setCancelable(false);	
					    }
					 });
	
				}else
				{
					download_progress.setCancelable(true);
				}
			}
		}
	}
	
	/**
	 * These are thin wrappers over the controller's delete for subclasses: one takes fileset
	 * properties, the other a single name.
	 */
	protected void deleteFileset(FilesetProperty [] deleteFilesetNames)
	{
		FilesetController filesetController = UiEngine.getInstance().getFilesetController();
		filesetController.deleteFileset(deleteFilesetNames);
	}
	
	protected void deleteFileset(String filesetName)
	{
		FilesetController filesetController = UiEngine.getInstance().getFilesetController();
		filesetController.deleteFileset(filesetName);
	}
	
	/**
	 * This can be called from any thread. The dialog switch is posted to the UI thread, while the
	 * request is issued directly. getDownloadFileset is read at call time, so a subclass must
	 * update its state before calling.
	 */
	protected void downloadFileSetIfNeeded()
	{
		runOnUiThread(new Runnable()
		{
			// Dialogs have to be handled on the UI thread
		    @Override
		    public void run()
		    {
		    	// A percentage dialog left over from an earlier stage is closed so the wait dialog
		    	// takes its place.
		    	if(download_progress != null && download_progress.isShowing())
		    	{
		    		dismissDialog(PROGRESS_DOWNLOAD);
		    	}
		    	showDialog(PROGRESS_CONNECT_WAIT);
		    }
		});
		FilesetController filesetController = UiEngine.getInstance().getFilesetController();
		filesetController.downloadFilesets(getDownloadFileset(), downloadListener);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		 if (keyCode == KeyEvent.KEYCODE_BACK )
		{
			// Back marks the operation as canceling and closes any progress dialog, then passes
			// the key on to the default handling.
			isCanceling = true;
			if (download_progress != null && download_progress.isShowing())
			{
				dismissDialog(PROGRESS_DOWNLOAD);
			}
			if (wait_progress != null && wait_progress.isShowing())
			{
				dismissDialog(PROGRESS_CONNECT_WAIT);				
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
