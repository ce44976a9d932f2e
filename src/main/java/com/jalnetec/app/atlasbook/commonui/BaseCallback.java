/*
 * Base for request callbacks that turns engine status updates into progress, error and timeout
 * dialogs. onStatusChanged posts each update to the handler, switches on the status code and calls
 * one of the protected hooks, which subclasses may override. Only one of the three dialogs is up
 * at a time: showSingleDialog records which one is showing and leaves the actual showing and
 * dismissing to the subclass's showDemandDialog and dismissDemandDialog. A small state field
 * follows the progress dialog, so a first BACK press requests a cancel and a second one forces it.
 */
package com.jalnetec.app.atlasbook.commonui;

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
	/**
	 * Dialog IDs passed to showSingleDialog and the subclass hooks; mCurrentShowing holds one of
	 * them, or 0 before any dialog was shown.
	 */
	public static final int PROGRESS_DIALOG_ID = 3927451;
	public static final int TIMEOUT_DIALOG_ID = 3927452;
	public static final int ERROR_DIALOG_ID = 3927453;
	/**
	 * Progress-dialog state: NOT_START until the progress dialog is shown, START while it shows,
	 * CANCELING after prepareCancel accepted the first BACK press.
	 */
	private static final byte PROGRESS_STATE_NOT_START = -1;
	private static final byte PROGRESS_STATE_START = 0;
	private static final byte PROGRESS_STATE_CANCELING = 1;
	protected Context context;
	protected NBException mException;
	private Handler handler;
	private int mCurrentShowing = 0;
	private String mName = "";
	private byte mProgressState = PROGRESS_STATE_NOT_START;
	protected String mProgressText;
	protected ProgressDialog mProgressDialog;
	private ErrorDialog mErrorDialog;
	private AlertDialog mTimeOutDialog;

	public BaseCallback(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public BaseCallback(Context context, Handler handler, String name) {
		this(context, handler);
		mName = name;
	}

	/**
	 * Builds a new indeterminate, non-cancelable progress dialog on each call and sets its message
	 * to mProgressText, so it shows the latest text from onStart or changeProgressMessage.
	 */
	public ProgressDialog getProgressDialog() {
		mProgressDialog = null;
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);

			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// first BACK press requests a cancel, a second one forces it
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_DOWN) {

						// In START the first BACK goes to prepareCancel; in CANCELING a second
						// BACK calls forceCancel, which closes the dialog without waiting for the
						// cancel status.
						if (mProgressState == PROGRESS_STATE_START) {
							if (prepareCancel()) {
								mProgressState = PROGRESS_STATE_CANCELING;
							}
						} else if (mProgressState == PROGRESS_STATE_CANCELING) {
							forceCancel();
						}
					}
					// Returning false leaves the key to the dialog's default handling, which does
					// not close it because it is non-cancelable.
					return false;
				}

			});
		}
		Nimlog.i(this, "progress text : " + mProgressText);
		mProgressDialog.setMessage(mProgressText);
		return mProgressDialog;
	}

	/**
	 * Puts the canceling text in the open progress dialog and asks the subclass to cancel; this
	 * version returns true whether or not a dialog is showing, so the key listener moves to
	 * CANCELING.
	 */
	protected boolean prepareCancel() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressText = context.getString(R.string.IDS_CANCELING_REQUEST)
					+ context.getString(R.string.IDS_ELLIPSIS);
			mProgressDialog.setMessage(mProgressText);
			Nimlog.i("BC", "Cancel Request!");
			cancelRequest();
		}
		return true;
	}

	protected boolean isProcessingRequest() {
		return mProgressDialog == null ? false : mProgressDialog.isShowing();
	}

	protected void forceCancel() {
		dismissProgressDialog();
	}

	/**
	 * The text is set before showSingleDialog so the dialog opens with the starting message;
	 * percentage 0 gives the text without a number.
	 */
	protected void onStart(int processing) {
		mProgressText = getProgressMessage(processing, 0);
		if (mProgressDialog != null) {
			mProgressDialog.setMessage(mProgressText);
		}
		showSingleDialog(PROGRESS_DIALOG_ID);

	}

	/**
	 * processing is not read here. Example: percentage 40 gives the downloading text, the ellipsis
	 * text, then 40%; 0 or a negative value leaves the number out.
	 */
	protected String getProgressMessage(int processing, int percentage) {
		String text = null;
		if (percentage <= 0) {
			text = context.getString(R.string.IDS_DOWNLOADING_RESULTS)
					+ context.getString(R.string.IDS_ELLIPSIS);
		} else {
			text = context.getString(R.string.IDS_DOWNLOADING_RESULTS)
					+ context.getString(R.string.IDS_ELLIPSIS) + percentage
					+ "%";
		}
		return text;
	}

	/**
	 * Does nothing until a progress dialog exists; otherwise it also updates mProgressText so a
	 * later getProgressDialog keeps the new text.
	 */
	protected void changeProgressMessage(int processing, int percentage) {
		if (mProgressDialog != null) {
			mProgressText = getProgressMessage(processing, percentage);
			mProgressDialog.setMessage(mProgressText);
		}
	}

	protected void onComplete(int processing) {
		dismissProgressDialog();
	}

	protected void dismissProgressDialog() {
		dismissDemandDialog(PROGRESS_DIALOG_ID);
		// The state is reset only when the progress dialog is the one recorded as showing.
		if (mCurrentShowing == PROGRESS_DIALOG_ID) {
			mProgressState = PROGRESS_STATE_NOT_START;
		}
	}

	/**
	 * Makes a new ErrorDialog each call with the message from mException, so mException must be
	 * set first by showErrorDialog or the error status.
	 */
	public ErrorDialog getErrorDialog() {
		mErrorDialog = null;
		if (mErrorDialog == null) {

			mErrorDialog = new ErrorDialog(context, null,
					R.string.IDS_ERROR_DOWNLOADING_RESULTS);

		}

		mErrorDialog.setMessage(getExceptionMsg());
		return mErrorDialog;
	}

	public String getExceptionMsg() {
		return ErrorController.getNBExceptionErrStringId(mException);
	}

	/**
	 * The timeout dialog is built once and reused, and only its message is refreshed; while
	 * Utilities.isCalling() is true the message is the IDS_SERVICE_IS_NOT_AVAILABLE_DURING_A text.
	 */
	public Dialog getTimeOutDialog() {
		String msg = ErrorController.getNBExceptionErrStringId(new NBException(
				2002));
		if (Utilities.isCalling()) {
			msg = context
					.getString(R.string.IDS_SERVICE_IS_NOT_AVAILABLE_DURING_A);
		}
		if (mTimeOutDialog == null) {
			mTimeOutDialog = new AlertDialog.Builder(context)
					.setPositiveButton(context.getString(R.string.IDS_OK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
		}
		mTimeOutDialog.setMessage(msg);
		return mTimeOutDialog;
	}

	/**
	 * Ignores ex and relies on mException, which the error branch of onStatusChanged sets before
	 * calling this.
	 */
	protected void onError(NBException ex) {
		showSingleDialog(ERROR_DIALOG_ID);

	}

	public void showErrorDialog(NBException ex) {
		// A null exception shows nothing and keeps the previous mException.
		if (ex != null) {
			Nimlog.i("BC", "show Error" + ex.getErrorCode());
			mException = ex;
			showSingleDialog(ERROR_DIALOG_ID);
		}
	}

	protected void onFinishCancel() {
		Utilities.showToast(context,
				context.getString(R.string.IDS_REQUEST_CANCELED));
	}

	protected void onTimeOut(int processing) {
		Nimlog.i(this, mName + " time out , + processing" + processing);
		showSingleDialog(TIMEOUT_DIALOG_ID);

	}

	/**
	 * May be called from any thread; the work is posted to handler, so the hooks and dialogs run
	 * on that handler's thread in posting order.
	 */
	public void onStatusChanged(final int cmd, final int status,
			final Object[] result) {
		handler.post(new Runnable() {

			public void run() {
				// An exception from a hook or a malformed result, such as a non-Integer result[0]
				// in the progress branch or a null result in the result or error branch, is logged
				// and dropped.
				try {
					int infoCom;
					int info;
					int infoTo;
					switch (status) {
					case 1:
						Nimlog.i(this, mName + " complete");
						infoCom = -1;
						if (result != null && result[0] != null
								&& result[0] instanceof Integer) {
							infoCom = ((Integer) result[0]).intValue();
						}
						onComplete(infoCom);
						break;
					case 4:
						Nimlog.i(this, mName + " start");
						info = -1;
						if (result != null && result[0] != null
								&& result[0] instanceof Integer) {
							info = ((Integer) result[0]).intValue();
						}
						onStart(info);
						break;
					case 2:
						if (result != null) {
							Nimlog.i(this, mName + " progress "
									+ ((Integer) result[0]).intValue());
							// result[0] is the percentage and result[1], when present and an
							// Integer, the processing value: {40, 7} calls
							// changeProgressMessage(7, 40), {40} calls changeProgressMessage(-1,
							// 40).
							if (result.length > 1) {
								if (result[1] != null
										&& result[1] instanceof Integer) {
									changeProgressMessage(
											((Integer) result[1]).intValue(),
											((Integer) result[0]).intValue());
								} else {
									changeProgressMessage(-1,
											((Integer) result[0]).intValue());
								}
							} else {
								changeProgressMessage(-1,
										((Integer) result[0]).intValue());
							}

						}

						break;
					case 6:
						Nimlog.i(this, mName + " result");
						// result[1] must be an ISdkReply; result[0] is not read here.
						ISdkReply reply = (ISdkReply) result[1];
						OnResult(cmd, reply);

						break;
					case 3:
						Nimlog.i(this, mName + " error");
						mException = ((NimExceptionReply) result[1])
								.getException();
						onError(mException);

						break;
					case 0:
						Nimlog.i(this, mName + " cancle");
						// Dismissing also resets the progress state, which ends the BACK-press
						// cancel sequence.
						dismissProgressDialog();
						onFinishCancel();
						break;
					case 5:
						infoTo = -1;

						if (result != null && result[0] != null
								&& result[0] instanceof Integer) {
							infoTo = ((Integer) result[0]).intValue();
						}
						onTimeOut(infoTo);
						break;
					default:
						Nimlog.e(this, "Undefined switch case.");
					}

				} catch (Exception ex) {
					Nimlog.d(this,
							"Error occur when handle call back. "
									+ ex.toString());
					ex.printStackTrace();
				}

			}
		});
	}

	/**
	 * The dialog recorded in mCurrentShowing is dismissed first, and if it was the progress dialog
	 * its state is reset; START is set only after the new progress dialog is shown.
	 */
	protected void showSingleDialog(int dialogID) {
		if (mCurrentShowing != 0) {
			dismissDemandDialog(mCurrentShowing);
			if (mCurrentShowing == PROGRESS_DIALOG_ID) {
				mProgressState = PROGRESS_STATE_NOT_START;
			}
		}
		mCurrentShowing = dialogID;
		showDemandDialog(dialogID);
		if (mCurrentShowing == PROGRESS_DIALOG_ID) {
			mProgressState = PROGRESS_STATE_START;
		}
	}

	/**
	 * Called from prepareCancel when the first BACK press reaches a showing progress dialog.
	 */
	protected abstract void cancelRequest();

	protected abstract void showDemandDialog(int dialogID);

	protected abstract void dismissDemandDialog(int dialogID);

	protected abstract void OnResult(int cmd, ISdkReply reply);
}
