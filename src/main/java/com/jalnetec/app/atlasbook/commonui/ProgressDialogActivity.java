/*
 * Shows an indeterminate progress dialog, with its message from the content_text intent extra, as
 * soon as the activity is created. The activity closes when the dialog is cancelled or when the
 * activity stops. The dialog is built in onCreateDialog by id; cancelling notifies the inherited
 * listener before finishing.
 */
package com.jalnetec.app.atlasbook.commonui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;

import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.LanguageUtil;

public class ProgressDialogActivity extends BaseDialogActivity {
    private final int PROGRESS_DIALOG = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogActivityHelper.setActivity(this);
        UiEngine.getInstance(this);
        showDialog(PROGRESS_DIALOG);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        if(!isFinishing()) {
            finish();
        }
    }

    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case PROGRESS_DIALOG:
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(this.getIntent().getStringExtra("content_text"));
                // Indeterminate mode shows motion without a percentage, so no progress values are
                // fed to this dialog.
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                        // Runs whether or not a listener is set, so a cancelled dialog never
                        // leaves the activity open behind it.
                        finish();
                    }
                });
                dialog = progress;
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refreshes locale info after rotation or another configuration change.
        LanguageUtil.updateLocaleInfo(this);
    }
}
