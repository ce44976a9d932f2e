/*
 * Shows the advanced settings screen from an XML resource, keeps the privacy preference's summary
 * in step with the stored privacy mode, and builds the dialogs requested by id. onCreate records
 * this instance in a static field of PrivacySettingActivity, loads the preferences, looks up the
 * privacy preference and wires the EULA button. onResume refreshes the privacy summary, and
 * onDestroy clears the static field. The EULA button hands this activity to UiEngine command 4022.
 * The EULA dialog reads dialogTitle and dialogMessage, so both must be set before that dialog is
 * first shown.
 */
package com.jalnetec.app.atlasbook.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.Html;
import android.view.Window;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.ErrorDialog;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.UiUtilities;

public class AdvancedPreferenceScreen extends PreferenceActivity {
    private Preference eulaButton;
    private ChildPreference privacyPref;

    /**
     * Dialog ids matched in onCreateDialog; they are public, so other classes can pass them to
     * showDialog on this activity.
     */
    public static final int PROGRESS_CONNECT_WAIT = 10;

    public static final int START_EULA_RESULT = 11;

    public static final int DIALOG_ERROR = 12;

    public static final int DIALOG_MASTER_CLEAR = 13;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // hide title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The no-title feature is requested above this call because window features must be
        // requested before any content is added, which addPreferencesFromResource does below.
        super.onCreate(savedInstanceState);
        // Every create overwrites this static field, so it points at the most recently created
        // instance of this screen until that instance is destroyed.
        PrivacySettingActivity.store_AdvancedPreferenceScreen_activity = this;
        addPreferencesFromResource(R.xml.advanced);

        // Looked up by the key text from resources; if the XML has no such key this is null, and
        // showPrivacySummary then does nothing.
        privacyPref = (ChildPreference) findPreference(getText(R.string.privacy_type));

        setupAdvanced();
    }

    private void setupAdvanced() {
        eulaButton = findPreference("button_eula");
        eulaButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            // Returning false leaves the click unhandled, so the framework's default preference
            // click handling still runs after the command is sent.
            public boolean onPreferenceClick(Preference preference) {
                // query the EULA
                UiEngine.getInstance().handleUiCmd(4022, new Object[] { AdvancedPreferenceScreen.this }, null);
                return false;
            }
        });
    }

    protected void onResume() {
        super.onResume();
        showPrivacySummary();
    }

    @Override
    protected void onDestroy() {
        // Compare before clearing so that destroying an older instance does not wipe the reference
        // to a newer one.
        if (PrivacySettingActivity.store_AdvancedPreferenceScreen_activity == this) {
            PrivacySettingActivity.store_AdvancedPreferenceScreen_activity = null;
        }
        super.onDestroy();
    }

    /**
     * Maps the stored privacy mode, compared without case, to a localized label; for example
     * "deny" shows IDS_DENY. Any value other than the three modes leaves an empty summary. Runs
     * from onResume, so the label is refreshed whenever the screen returns to the front.
     */
    public void showPrivacySummary() {
        String ss = "";
        if (privacyPref != null) {
            String modeString = PreferenceEngine.getInstance(this).getPrivacyPreference2();
            if (modeString.equalsIgnoreCase("Ask")) {
                ss = getString(R.string.IDS_ASK);
            }
            else if (modeString.equalsIgnoreCase("Deny")) {
                ss = getString(R.string.IDS_DENY);
            }
            else if (modeString.equalsIgnoreCase("Allow")) {
                ss = getString(R.string.IDS_ALLOW);
            }
            privacyPref.setSummary(ss);
        }
    }

    /**
     * Title and HTML message for the START_EULA_RESULT dialog; set them before showDialog, since
     * the Activity builds each dialog id once and reuses it on later shows.
     */
    public CharSequence dialogTitle;

    public String dialogMessage;

    /**
     * The Activity calls this only the first time an id is shown and keeps the result, so later
     * changes to the fields read here do not reach a dialog that already exists.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;

        switch (id) {
            // exit confirmation
            case 3927450:
                result = UiUtilities.getExitConfirmDialog(this);
                break;
            case PROGRESS_CONNECT_WAIT: {
                ProgressDialog wait_progress = new ProgressDialog(AdvancedPreferenceScreen.this);
                wait_progress.setMessage(getString(R.string.IDS_DOWNLOADING_RESULTS) + getString(R.string.IDS_ELLIPSIS));
                // Runs when the user cancels the wait dialog, for example with the back key; the
                // dialog is dismissed before the command is issued.
                wait_progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        // cancel the pending request
                        UiEngine.getInstance().handleUiCmd(4021, null, null);
                    }
                });
                result = wait_progress;
                break;
            }
            case START_EULA_RESULT:
                AlertDialog.Builder builder = new AlertDialog.Builder(AdvancedPreferenceScreen.this);

                builder.setTitle(dialogTitle);
                // The message is parsed as HTML, and setCancelable(false) means only the OK button
                // closes the dialog.
                builder.setMessage(Html.fromHtml(dialogMessage)).setCancelable(false).setPositiveButton(R.string.IDS_OK,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                result = builder.create();
                break;
            case DIALOG_ERROR:
                // Pressing the error dialog's button finishes the whole screen, not just the
                // dialog.
                result = new ErrorDialog(AdvancedPreferenceScreen.this, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST);
                break;
            default:
                result = super.onCreateDialog(id);
                break;
        }

        return result;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Has LanguageUtil update the locale info after the configuration change, so later
        // resource lookups in this activity use it.
        LanguageUtil.updateLocaleInfo(this);
    }
}
