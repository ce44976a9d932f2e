/*
 * Shows one error dialog and closes when its button is clicked. onCreate registers the activity
 * with DialogActivityHelper, which finishes any dialog activity already registered and keeps the
 * pending listener, then shows the dialog.
 */
package com.jalnetec.app.atlasbook.commonui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.util.ErrorDialog;
import com.jalnetec.app.util.LanguageUtil;

public class ErrorDialogActivity extends BaseDialogActivity {

	private final int ERROR_DIALOG = 0;
	
	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DialogActivityHelper.setActivity(this);
		showDialog(ERROR_DIALOG);
	}

	/** {@inheritDoc} */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case ERROR_DIALOG:
			// The message resource comes from the content_resid extra, falling back to
			// IDS_COULD_NOT_PROCESS_YOUR_REQUEST when the extra is absent.
			Dialog dlg = new ErrorDialog(this, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}, 
					 getIntent().getIntExtra("content_resid", 
							 R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST));
			return dlg;
		default:
			return super.onCreateDialog(id);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LanguageUtil.updateLocaleInfo(this);
	}

}
