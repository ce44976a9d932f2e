/*
 * Shows a horizontal progress dialog running from 0 to 100 as soon as the activity is created,
 * with its message taken from the content_text intent extra. onCreate registers the activity with
 * DialogActivityHelper and shows the dialog, which onCreateDialog builds and keeps in progress.
 * Later setDialogProgress and setMessage calls update both the base class and that dialog.
 * Cancelling notifies the inherited listener if one is set, and every resource lookup first
 * refreshes locale info.
 */
package com.jalnetec.app.atlasbook.commonui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.LanguageUtil;

public class ProgressBarDialogActivity extends BaseDialogActivity {
    /**
     * Set only when onCreateDialog builds the dialog; setDialogProgress uses it without a null
     * check, so the dialog must have been shown first.
     */
    private PercentageProgressDialog progress;

    private final int PROGRESS_DIALOG = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogActivityHelper.setActivity(this);
        UiEngine.getInstance(this);
        showDialog(PROGRESS_DIALOG);
    }

    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case PROGRESS_DIALOG:
                progress = new PercentageProgressDialog(this);
                progress.setProgress(0);
                progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progress.setMessage(this.getIntent().getStringExtra("content_text"));
                // A maximum of 100 makes setDialogProgress values act as percentages, e.g. 45
                // fills 45 percent of the bar.
                progress.setMax(100);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    // Unlike ProgressDialogActivity, cancelling here does not finish the activity.
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onCancel();
                        }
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
    public void setDialogProgress(int progress) {
        super.setDialogProgress(progress);
        this.progress.setProgress(progress);
    }

    @Override
    public void setMessage(String msg) {
        super.setMessage(msg);
        if(progress != null)
            progress.setMessage(msg);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageUtil.updateLocaleInfo(this);
    }

    @Override
    public Resources getResources() {
        // Refreshed before every lookup so resources are resolved with the locale info
        // LanguageUtil sets.
        LanguageUtil.updateLocaleInfo(this);
        return super.getResources();
    }
}
