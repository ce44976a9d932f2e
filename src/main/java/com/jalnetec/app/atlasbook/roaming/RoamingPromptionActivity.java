/*
 * Shows one alert carrying the in-roaming-area message. Its OK button closes the activity. When
 * the launching intent marks an app-to-app start, OK also forwards that intent's "context" string,
 * split on '&', to the app invocation controller.
 */
package com.jalnetec.app.atlasbook.roaming;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.util.StringUtil;

public class RoamingPromptionActivity extends Activity{
    private boolean isFromApp2App = false;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showDialog(0) runs before isFromApp2App is read; that order works because the flag is
        // only checked later, when OK is clicked.
        showDialog(0);
        isFromApp2App = getIntent().getBooleanExtra("app2app_start_startupscreen", false);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The builder is made non-cancelable below, so Back cannot close the dialog and OK is the
        // only way out.
        builder.setMessage(R.string.IDS_IN_ROAMING_AREA_ROAMING_SETTINGS)
               .setPositiveButton(R.string.IDS_OK, new DialogInterface.OnClickListener(){
                   public void onClick(DialogInterface dialog, int which) {
                       // finish() only marks the activity to close, so the forwarding below still
                       // runs within this click.
                       finish();
                       // The flag itself comes from the intent extras, so when it is true
                       // getExtras() is non-null; the "context" string may still be absent, and
                       // then nothing is forwarded.
                       if (isFromApp2App) {
                           String appcommand = getIntent().getExtras().getString("context");
                           if(appcommand != null){
                               UiEngine.getInstance(getApplicationContext()).
                               getAppInvocationController().
                               handleAppCommands(StringUtil.split(appcommand,
                                                                  '&', true));
                           }
                       }
                   }})
               .setCancelable(false);
        return builder.create();
    }
    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        LanguageUtil.updateLocaleInfo(this);
    }
    
    @Override
    public Resources getResources(){
        LanguageUtil.updateLocaleInfo(this);
        return super.getResources();
    }
}
