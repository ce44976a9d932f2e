/*
 * Base activity for map screens that show a download progress bar and an error dialog. Download
 * callbacks move the progress bar and post enableMap and dialog work to the UI thread, while
 * showProgressDialog(0) resets the bar and disables the map. The exception field carries a failure
 * from downloadFail into the dialog callbacks. The downloadComplete flag decides whether
 * dismissing the error or pressing Back also finishes the activity. createProgressBar must have
 * run before the progress methods, because they use progressBar without a null check.
 */
package com.jalnetec.ui.map.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.core.ErrorController;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.ErrorDialog;
import com.jalnetec.nb.NBException;
import com.alvedor.ADR6300.R;

public abstract class MapBaseActivity extends Activity implements
		MapLayer.IMapActivity {
	protected final int DIALOG_PROGRESS = 1;
	protected final int DIALOG_SHOWERROR = 2;
	protected ProgressBar progressBar;
	protected TextView downloadText;
	protected static final int MAX_PROGRESS = 100;
	protected boolean isMapEnable;
	protected NBException exception;
	private Dialog errorDialog;
	private boolean downloadComplete = false;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_SHOWERROR:
			// Android's managed dialogs create this once per id and then reuse it; the message is
			// refreshed in onPrepareDialog. The click listener finishes the activity only when no
			// download has completed.
			errorDialog = new ErrorDialog(this,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (!downloadComplete) {
								MapBaseActivity.this.finish();
							}
						}
					}, ErrorController.getNBExceptionErrStringId(exception));
			dialog = errorDialog;
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		if (id == DIALOG_SHOWERROR && exception != null) {
			// Custom data, when present, replaces the mapped string id as the message. exception
			// is then cleared, so a later showing with no new failure keeps the old message.
			if (exception.getCustomData() != null) {
				((ErrorDialog) dialog).setMessage((String) exception
						.getCustomData());
			} else {
				((ErrorDialog) dialog)
						.setMessage(ErrorController
								.getNBExceptionErrStringId(exception));
			}
			exception = null;
			errorDialog = dialog;
		}

		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Finish all progress animation immediately
	 */
	public void dismissProgress() {
		progressBar.setProgress(MAX_PROGRESS);
		runOnUiThread(new Runnable() {
			public void run() {
				enableMap();
			}
		});
	}

	public void downloadFail(final NBException e) {
		exception = e;

		// exception is stored before posting so that onPrepareDialog, reached through showDialog
		// on the UI thread, can read it.
		progressBar.setProgress(MAX_PROGRESS);
		runOnUiThread(new Runnable() {
			public void run() {
				enableMap();
				showDialog(DIALOG_SHOWERROR);
			}
		});

	}

	public void setDownloadProgress(int percentage) {
		progressBar.setProgress(percentage);
	}

	public void showProgressDialog(int id) {
		// Only id 0 has any effect: on the UI thread it dismisses a showing error dialog, resets
		// the progress bar and disables the map.
		if (id == 0) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (null != errorDialog && errorDialog.isShowing()) {
						dismissDialog(DIALOG_SHOWERROR);
					}

					createProgressBar();
					disableMap();
				}
			});
		}
	}

	public abstract void enableMap();

	public abstract void disableMap();

	public void checkZoomWidget(boolean[] btnState) {
	}

	public void downloadComplete() {
		downloadComplete = true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) // Back.
		{
			// If the map is in the downloading process, the progressBar is
			// visible.
			if (progressBar.getVisibility() == View.VISIBLE
					&& progressBar.getProgress() < MAX_PROGRESS) {
				// cancel the download request
				UiEngine
						.getInstance()
						.handleUiCmd(104, null,
								null);

				// This text stays visible only when the activity is not finished, which is when
				// downloadComplete is already true.
				downloadText
						.setText(getString(R.string.IDS_CANCELING_REQUEST)
								+ getString(R.string.IDS_ELLIPSIS));

				// Leave this activity unless the download has already
				// completed.
				if (!downloadComplete) {
					this.finish();
				}
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) // Menu.
		{
			// Disable the menu selection while the map is disabled.
			if (!isMapEnable) {
				// Consuming the key keeps the options menu from opening. isMapEnable starts false
				// and is not set in this class, so subclasses must maintain it.
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	protected void createProgressBar() {

		// Finds views by id, so the layout holding them must already be set as content.
		progressBar = (ProgressBar) findViewById(R.id.nav_recalc_progress);
		downloadText = (TextView) findViewById(R.id.map_download_title);
		downloadText.setText(R.string.IDS_DOWNLOADING_DATA);
		progressBar.setProgress(0);
	}
}
