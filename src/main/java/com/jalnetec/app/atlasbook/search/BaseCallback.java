/*
 * Bridges status updates from UiEngine requests to an activity's dialogs. onStatusChanged posts
 * each status to the given Handler, and the posted code dispatches it to onStart,
 * changeProgressMessage, onComplete, onCancel, onError, onTimeout or OnResult. Those steps show or
 * dismiss dialogs by integer id through showSingleDialog and the abstract show and dismiss
 * methods, which a subclass forwards to its activity. The activity then asks getProgressDialog,
 * getErrorDialog or getTimeOutDialog to build the dialog for that id. The progress text and the
 * last error are kept in fields between those calls, so onError stores the exception before the
 * error dialog is built.
 */
package com.jalnetec.app.atlasbook.search;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.ErrorController;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.util.ErrorDialog;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;

public abstract class BaseCallback implements UiEngine.UiCallBack {
	protected Context context;

	protected ProgressDialog mProgressDialog;

	protected String mProgressText;

	private ErrorDialog mErrorDialog;

	private NBException mException; 

	private AlertDialog mTimeOutDialog;

	/**
	 * Id of the dialog last shown through showSingleDialog; 0 means none has been shown yet.
	 */
	private int mCurrentShowing = 0;
	
	private Handler handler;
	
	protected BaseCallback(Context c, Handler h) {
		context = c;
		handler = h;
	}

	public ProgressDialog getProgressDialog() {
		// The field is cleared first, so each call builds a new dialog, and its message is taken
		// from the current mProgressText.
		mProgressDialog = null;
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setIndeterminate(true);
			// Back does not dismiss the dialog; the key listener below turns a Back press into a
			// cancel request and returns false, leaving the key to default handling.
			mProgressDialog.setCancelable(false);
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						prepareCancel();
					}
					return false;
				}
			});
		}

		Nimlog.i(this, "progress text : " + mProgressText);
		mProgressDialog.setMessage(mProgressText);
		return mProgressDialog;
	}

	public ErrorDialog getErrorDialog() {
		mErrorDialog = null;
		if (mErrorDialog == null)
			mErrorDialog = new ErrorDialog(context, null,
					R.string.IDS_ERROR_DOWNLOADING_RESULTS);
		// Reads the exception saved by onError, so the current error only shows if this runs after
		// that call.
		mErrorDialog.setMessage(ErrorController.getNBExceptionErrStringId(mException));
		return mErrorDialog;
	}

	public Dialog getTimeOutDialog() {

		String nbExceptionMessage = ErrorController
				.getNBExceptionErrStringId(new NBException(2002));
		// While Utilities.isCalling() is true, the default message for exception code 2002 is
		// replaced by the IDS_SERVICE_IS_NOT_AVAILABLE_DURING_A string.
		if (Utilities.isCalling()) {
			nbExceptionMessage = context
					.getString(R.string.IDS_SERVICE_IS_NOT_AVAILABLE_DURING_A);
		}
		// The alert is built once and reused, with only its message refreshed on later calls; the
		// OK listener is empty, so the button just closes it.
		if (mTimeOutDialog == null)
			mTimeOutDialog = new AlertDialog.Builder(context)
					.setPositiveButton(context.getString(R.string.IDS_OK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();

		mTimeOutDialog.setMessage(nbExceptionMessage);

		return mTimeOutDialog;
	}

	protected void prepareCancel() {
		// Acts only while the progress dialog is on screen, so a Back press after it closes sends
		// no cancel.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressText = context.getString(R.string.IDS_CANCELING_REQUEST)
					+ context.getString(R.string.IDS_ELLIPSIS);
			mProgressDialog.setMessage(mProgressText);

			cancelRequest();
		}
	}

	/**
	 * MUST override with search tasks to cancel the request
	 */
	protected abstract void cancelRequest();

	/**
	 * With 42, the text becomes the downloading string, the ellipsis string and "42%"; nothing
	 * changes before a progress dialog exists.
	 */
	protected void changeProgressMessage(int precentage) {
		if (mProgressDialog != null) {
			mProgressText = context.getString(R.string.IDS_DOWNLOADING_RESULTS)
					+ context.getString(R.string.IDS_ELLIPSIS) + precentage
					+ "%";
			mProgressDialog.setMessage(mProgressText);
		}
	}

	protected void dismissProgressDialog() {
		// 3927451 is the progress dialog id
		dismissDemandDialog(3927451);
	}

	protected abstract void dismissDemandDialog(int stringId);

	protected void onComplete() {
		dismissProgressDialog();
	}

	protected void onStart() {
		mProgressText = context.getString(R.string.IDS_DOWNLOADING_RESULTS)
				+ context.getString(R.string.IDS_ELLIPSIS);
		// On the first start the dialog may not exist yet; showSingleDialog then has the activity
		// build it, and getProgressDialog reads the text set above.
		if (mProgressDialog != null)
			mProgressDialog.setMessage(mProgressText);
      
		showSingleDialog(3927451);
	}

	public void onStatusChanged(final int cmd, final int status,
			final Object[] result) {
		
		try {
			// Posting runs every status step on the Handler's thread; the catch covers only the
			// post, not exceptions thrown later inside run.
			handler.post(new Runnable(){

				public void run() {
					
					switch (status) {
						
					case 0:
						Nimlog.i(this, "cancle ");
						onCancel();
						break;
						
					case 1:
						Nimlog.i(this, "complete");
					    onComplete();
						break;
						
					case 2:
						Nimlog.i(this, "progress " + (Integer)result[0]);
						changeProgressMessage((Integer) result[0]);
						break;
						
					case 3:
						Nimlog.i(this, "error");
						onError(result);
						break;
						
					case 4:
						Nimlog.i(this, "start");
						onStart();
						break;
						
					case 5:
						Nimlog.i(this, "time out");
						onTimeout();
						break;
					case 6:
						Nimlog.i(this, "result");
						// The progress status needs an Integer in result[0], while the result
						// status needs the reply in result[1].
						ISdkReply reply = (ISdkReply) result[1];
						OnResult(cmd,reply);
						break;
					default:
						Nimlog.e(this, "Undefined switch case.");
					}
				}
			});

		} catch (Exception e) {
			Nimlog.e(this, e.toString());
		}
	}

	/**
	 * show progress engine, and dismiss current showing one
	 * 
	 * @param stringId -
	 *            id of the dialog wants to be shown
	 */
	protected void showSingleDialog(int stringId) {
		// Dismisses the previous dialog first so one tracked dialog shows at a time; a timeout
		// during progress 3927451 dismisses it before showing 3927452.
		if (mCurrentShowing != 0) {
			dismissDemandDialog(mCurrentShowing);
		}
		mCurrentShowing = stringId;
		showDemandDialog(stringId);
	}

	/**
	 * @param stringId - id of dialog to be shown
	 */
	protected abstract void showDemandDialog(int stringId);

	/**
	 * Fetch result
	 * @param cmd
	 * @param reply
	 */
	protected abstract void OnResult(int cmd, ISdkReply reply);

	/**
	 * judge if the dialog being shown
	 */
	public boolean isProcessingRequest() {
		return mProgressDialog == null ? false : mProgressDialog.isShowing();
	}

	protected void onCancel() {
		dismissProgressDialog();
		Utilities.showToast(
				context,
				context
						.getString(R.string.IDS_REQUEST_CANCELED));
	}

	protected void onError(Object[] result) {
		// The cast requires result[1] to be a NimExceptionReply.
		mException = ((NimExceptionReply) result[1]).getException();
		showSingleDialog(3927453);
	}

	protected void onTimeout() {
		showSingleDialog(3927452);
	}
}
