/*
 * Shows a non-cancelable alert whose message comes from the intent's "message" extra and whose up
 * to two button labels come from string resource ids in "btn1" and "btn2". Each button first calls
 * the inherited listener's onYesClick or onNoClick when it is set, then finishes the activity.
 */
package com.jalnetec.app.atlasbook.commonui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.jalnetec.app.util.LanguageUtil;

public class AlertDialogActivity extends BaseDialogActivity {
	final private int ALERT_DIALOG = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DialogActivityHelper.setActivity(this);
		// showDialog reaches onCreateDialog only on the first request for this id, and later
		// requests reuse that dialog.
		showDialog(ALERT_DIALOG);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
        if (id == ALERT_DIALOG) {
            final AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(getIntent().getStringExtra("message"))
                    .setCancelable(false).create();
            // An extra that is absent defaults to 0, which is never a valid resource id, so the
            // button is simply not added.
            if(getIntent().getIntExtra("btn1", 0) != 0){
                alertDialog.setButton(getResources().getString((getIntent().getIntExtra("btn1", 0))),
                        new Dialog.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                    final int which) {
                                if(listener != null){
                                    listener.onYesClick();
                                }
                                finish();
                            }
                        });
            }
            if(getIntent().getIntExtra("btn2", 0) != 0){
                alertDialog.setButton2(getResources().getString((getIntent().getIntExtra("btn2", 0))),
                        new Dialog.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                    final int which) {
                                if(listener != null){
                                    listener.onNoClick();
                                }
                                finish();
                            }
                        });
            }
            dialog = alertDialog;
        } else {
            // Other ids are left to the base class.
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LanguageUtil.updateLocaleInfo(this);
	}
	
	@Override
	public Resources getResources() {
		// Updates the locale before returning resources, so button labels resolve in the chosen
		// language.
		LanguageUtil.updateLocaleInfo(this);
		return super.getResources();
	}
}
