/*
 * Runs the main settings screen. It loads the preferences from XML. In debug builds it wires
 * developer tools for QA logging, heap dumps, server switching and GPS source choice; other builds
 * turn QA logging off and remove the DevTools group. A change to the QA log checkbox only sets a
 * flag, and onPause acts on that flag. The options menu offers exit, home and a master clear. When
 * not roaming, master clear asks for confirmation, then deletes filesets, database rows and
 * preference files and restarts MainViewActivity with shutdown extras.
 */
package com.jalnetec.app.atlasbook.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Debug;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import com.jalnetec.ab.fileset.FilesetException;
import com.jalnetec.ab.fileset.FilesetProperty;
import com.jalnetec.app.atlasbook.AppBuildConfig;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.DialogActivityHelper;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.mainmenu.MainViewActivity;
import com.jalnetec.app.atlasbook.navigation.TripUtils;
import com.jalnetec.app.util.ErrorDialog;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.app.util.log.QALogUtility;

import java.io.IOException;
import java.util.ArrayList;

public class AppPreferences extends PreferenceActivity {

    private CheckBoxPreference qalogPreference;

    private ListPreference listPreferenceGpsChooser;

    private ListPreference listServerChooser;
    /**
     * Set by the QA log checkbox listener and read and cleared in onPause, so the log is started
     * or stopped once per visit that had a change, not on each toggle.
     */
    private boolean updateQAlog;

    private Preference copyQalogButton;

    private Preference uploadQalogButton;

    private Preference dumpHeapButton;

    /**
     * Static, so the count carries across instances in the same process; each heap dump gets the
     * next number: 0, then 1, then 2.
     */
    private static int num = 0;

    /**
     * Together with dialogTitle, declared further down, this feeds the START_EULA_RESULT dialog;
     * set both before it is first shown, because the Activity reuses a dialog once built.
     */
    public String dialogMessage;


    /**
     * Same ids and values as in AdvancedPreferenceScreen; in this class DIALOG_MASTER_CLEAR also
     * has its own dialog in onCreateDialog.
     */
    public static final int PROGRESS_CONNECT_WAIT = 10;

    public static final int START_EULA_RESULT = 11;

    public static final int DIALOG_ERROR = 12;

    public static final int DIALOG_MASTER_CLEAR = 13;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // hide title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        // Overwritten on every create, so it refers to the newest instance; onDestroy clears it
        // only while it still points here.
        PrivacySettingActivity.store_AppPreferences_activity = this;
        addPreferencesFromResource(R.xml.preference);

        // Debug builds wire all four developer tools. Other builds force the QA log setting off
        // and remove the DevTools preference, so none of the setup methods run.
        if(AppBuildConfig.isDebugMode()){
        	   setupQAlogSetting();
	           setupDumpHeap();
	           setupServerSwitching();
	           setupGpsSelectorSetting();
	        } else {
	        	PreferenceEngine.getInstance(this).setQALogEnabled(false);
	            Preference devtools = (Preference) findPreference("DevTools");
	            getPreferenceScreen().removePreference(devtools);
	        }    
        }

    /**
     * Fills the GPS chooser with the real-GPS label at index 0, "Standalone GPS" at index 1, and
     * then each .gps asset path. Entries and values are the same strings, so the stored value is
     * the shown text. With assets a.gps and b.gps the list becomes [REAL_GPS text, Standalone GPS,
     * data/a.gps, data/b.gps].
     */
    private void setupGpsSelectorSetting() {
        listPreferenceGpsChooser = (ListPreference) findPreference(getString(R.string.GPS_CHOOSER));
        ArrayList<String> gpsFileList = getGpsFiles();
        gpsFileList.add(0, getString(R.string.REAL_GPS));
        gpsFileList.add(1, "Standalone GPS");
        gpsFileList.trimToSize();
        int size = gpsFileList.size();
        String[] strArr = new String[size];
        String[] strArr1 = gpsFileList.toArray(strArr);
        listPreferenceGpsChooser.setEntries(strArr1);
        listPreferenceGpsChooser.setEntryValues(strArr1);
        listPreferenceGpsChooser.setDefaultValue(0);
    }

    /**
     * Wires the QA log checkbox and the copy and upload buttons; the buttons are wired only when
     * their keys exist in the XML.
     */
    private void setupQAlogSetting() {
        qalogPreference = (CheckBoxPreference) findPreference("checkbox_usingqalog");
        if (qalogPreference != null) {
            qalogPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

                // Returning true lets the new checked state be saved; starting or stopping the log
                // waits until onPause.
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    updateQAlog = true;
                    return true;
                }
            });
        }

        // Sets the checkbox from PreferenceEngine's QA log setting each time the screen is
        // created.
        qalogPreference.setChecked(PreferenceEngine.getInstance(this).isQALogEnabled());

        copyQalogButton = findPreference("button_copyqalog");
        if (copyQalogButton != null) {
            copyQalogButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {

                public boolean onPreferenceClick(Preference preference) {
                    // The boolean from SaveQALog picks the toast: true for a completed save, false
                    // when saving failed or no log existed.
                    if (QALogUtility.SaveQALog()) {
                        Toast.makeText(AppPreferences.this, "Save complete", Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(AppPreferences.this, "Can't save or no log exist", Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
            });
        }

        uploadQalogButton = findPreference("button_uploadqalog");
        if (uploadQalogButton != null) {
            uploadQalogButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {

                public boolean onPreferenceClick(Preference preference) {
                    // A toast appears only when uploadQALog returns false.
                    if (!QALogUtility.uploadQALog(AppPreferences.this)) {
                        Toast.makeText(AppPreferences.this, "QA log doesn't exist", Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
            });
        }
    }

    private void setupDumpHeap() {
        dumpHeapButton = findPreference("button_dumpheap");
        if (dumpHeapButton != null) {
            dumpHeapButton.setOnPreferenceClickListener(new OnPreferenceClickListener() {

                public boolean onPreferenceClick(Preference preference) {
                    // Logs the global allocation figures to the log, then records the heap dump
                    // under the current counter and advances the counter.
                    Nimlog.w(this, "memory usage:(currently)");
                    Nimlog.w(this, "Globle\t\tNative\t External");
                    Nimlog.w(this, Debug.getGlobalAllocSize() + "\t\t" + Debug.getGlobalExternalAllocSize() + "\t\t" + Debug.getGlobalExternalFreedSize());
                    // Postfix increment: the first dump in the process is recorded with 0, and the
                    // field then holds 1.
                    TripUtils.recordHprof(num++);
                    Toast.makeText(AppPreferences.this, "Dump complete", Toast.LENGTH_LONG).show();
                    return true;
                }
            });
        }
    }

    /**
     * Lists the assets under "data" and keeps each name whose text after the last dot equals "gps"
     * without regard to case, adding the "data/" prefix. For example, "route.GPS" becomes
     * "data/route.GPS", while "notes.txt" and "README" are skipped. If listing throws, the error
     * is logged and an empty list is returned.
     */
    private ArrayList<String> getGpsFiles() {
        ArrayList<String> gpsFileList = new ArrayList<String>();
        String[] gpsFileNames = null;
        AssetManager assets = getAssets();
        try {
            gpsFileNames = assets.list("data");
        }
        catch (IOException e) {
            Nimlog.v(this, e.toString());
        }
        if (gpsFileNames != null) {
            if (gpsFileNames.length > 0) {
                for (String fileName : gpsFileNames) {
                    int index = fileName.lastIndexOf(".");
                    if (index != -1) {
                        String tmp = fileName.substring(index + 1);
                        if (tmp != null && tmp.length() > 0 && tmp.equalsIgnoreCase("gps")) {
                            gpsFileList.add("data/" + fileName);
                        }
                    }
                }
            }
        }
        return gpsFileList;
    }

    // setup Server Switching
    private void setupServerSwitching() {
        // Splits a comma-separated list into server names. With two or more names, the names
        // become both entries and values, the current server from the config engine is
        // preselected, and choosing one calls switchServer at once. With fewer than two names, the
        // chooser is removed from the DevTools group.
        listServerChooser = (ListPreference) findPreference(getString(R.string.SWITCH_SERVER));
        String serverList = "qa8a,cs8a";
        String[] servers = serverList.split(",");
        if(servers.length > 1){
            listServerChooser.setEntries(servers);
            listServerChooser.setEntryValues(servers);
            listServerChooser.setValue(UiEngine.getInstance(AppPreferences.this).getConfigEngine().getServerName());
            listServerChooser.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Returning true lets the chosen name be stored as the preference value after
                    // the switch call.
                    UiEngine.getInstance(preference.getContext()).getConfigEngine().switchServer((String)newValue);
                        return true;
                }
            });
        }
        else{
            PreferenceScreen dev = (PreferenceScreen) getPreferenceScreen().findPreference("DevTools");
            dev.removePreference(listServerChooser);
        }
    }

    /**
     * QA log state is applied only when the user leaves the screen, and only if the checkbox
     * changed since the last pause. resetPal runs first, and then the setting read from
     * PreferenceEngine picks start or stop.
     */
    protected void onPause() {
        super.onPause();

        if (updateQAlog) {
            UiEngine.getInstance(AppPreferences.this).getConfigEngine().resetPal();
            boolean isEnable = PreferenceEngine.getInstance(this).isQALogEnabled();
            if (isEnable) {
                QALogUtility.QALogStart();
            }
            else {
                QALogUtility.StopQALog();
            }

        }
        // Cleared on every pause, so a later pause with no change does nothing.
        updateQAlog = false;
    }

    @Override
    protected void onDestroy() {
        // Compare before clearing so that destroying an older instance does not wipe a newer
        // instance's reference.
        if (PrivacySettingActivity.store_AppPreferences_activity == this) {
            PrivacySettingActivity.store_AppPreferences_activity = null;
        }
        super.onDestroy();
    }

    /* Creates the menu items */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.preference_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Opens or creates the ABV4 database and deletes every row, with a null where clause, from
     * five tables. Each delete has its own catch, so a missing table is logged and the remaining
     * tables are still cleared. The database is closed in the finally of the last block.
     */
    private void clearAppData() {
        SQLiteDatabase db = openOrCreateDatabase("ABV4", Activity.MODE_PRIVATE, null);
        try {
            db.delete("MapCache", null, null);
        }
        catch (SQLiteException e) {
            Nimlog.d(this, "there is no the table in db");
        }
        try {
            db.delete("PlaceMsg", null, null);
        }
        catch (SQLiteException e) {
            Nimlog.d(this, "there is no the table in db");
        }
        try {
            db.delete("Recents", null, null);
        }
        catch (SQLiteException e) {
            Nimlog.d(this, "there is no the table in db");
        }
        try {
            db.delete("search_history", null, null);
        }
        catch (SQLiteException e) {
            Nimlog.d(this, "there is no the table in db");
        }
        try {
            db.delete("Favorites", null, null);
        }
        catch (SQLiteException e) {
            Nimlog.d(this, "there is no the table in db");
        } finally {
            db.close();
        }
    }

    /**
     * Clears five named SharedPreferences files in turn. commit writes synchronously, so the files
     * are already empty when the master clear goes on to restart the app.
     */
    private void restoreAppPreference() {
        SharedPreferences share = getSharedPreferences("com.alvedor.ADR6300_preferences", Activity.MODE_PRIVATE);
        share.edit().clear().commit();

        share = getSharedPreferences("StartupController", Activity.MODE_PRIVATE);
        share.edit().clear().commit();

        share = getSharedPreferences("PREFERENCES", Activity.MODE_PRIVATE);
        share.edit().clear().commit();

        share = getSharedPreferences("sync_place_inbox", Activity.MODE_PRIVATE);
        share.edit().clear().commit();

        share = getSharedPreferences("com.alvedor.ADR6300.NAV_PREFER", Activity.MODE_PRIVATE);
        share.edit().clear().commit();
    }

    /**
     * Builds the list of filesets to delete. It holds the name for index 0 without a language,
     * then the name for each index from 0 to 8 in each supported language, giving 1 + 9 ×
     * languages entries; with two languages that is 19. Each fileset is deleted on its own, and a
     * FilesetException is logged without stopping the rest.
     */
    private void clearFileset() {
        String[] lang = UiEngine.getInstance().getResourceEngine().getSupportLanguage();
        ArrayList<FilesetProperty> fileList = new ArrayList<FilesetProperty>();
        fileList.add(new FilesetProperty(UiEngine.getInstance().getConfigEngine().getFilesetName(0)));
        for (int i = 0; i <= 8; i++) {
            for(int j = 0; j<lang.length; j++){
                fileList.add(new FilesetProperty(UiEngine.getInstance().getConfigEngine().getFilesetName(i, lang[j])));
            }
        }

        for (FilesetProperty fp : fileList) {
            try {
                UiEngine.getInstance().getFilesetController().getFilesetHandler().getFileset(fp).delete();
            }
            catch (FilesetException e) {
                Nimlog.e(this, "error with removing fileset " + fp.getName());
            }
        }
    }

    /* Handles item selections */
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Every branch ends by calling super, so the framework still sees each selection after it
        // is handled here.
        switch (item.getItemId()) {
            case R.id.menu_exit:
                showDialog(3927450);
                break;

            case R.id.gohome:
                MenuHelper.homeMenuPressed(this);
                break;

            case R.id.master_clear:
                // When roaming, master clear is refused with an error dialog in place of the
                // confirmation; onPrepareOptionsMenu also disables the item in that state.
                if (isRoaming()) {
                    DialogActivityHelper.showErrorDialog(0, null);
                }
                else {
                    showDialog(DIALOG_MASTER_CLEAR);
                }
                break;

            default:
                break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    public CharSequence dialogTitle;

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;

        switch (id) {
            case PROGRESS_CONNECT_WAIT: {
                ProgressDialog wait_progress = new ProgressDialog(AppPreferences.this);
                wait_progress.setMessage(getString(R.string.IDS_DOWNLOADING_RESULTS) + getString(R.string.IDS_ELLIPSIS));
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
            // exit confirmation
            case 3927450:
                result = UiUtilities.getExitConfirmDialog(this);
                break;

            case START_EULA_RESULT:
                AlertDialog.Builder builder = new AlertDialog.Builder(AppPreferences.this);

                builder.setTitle(dialogTitle);
                builder.setMessage(Html.fromHtml(dialogMessage)).setCancelable(false).setPositiveButton(R.string.IDS_OK,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                result = builder.create();
                break;

            case DIALOG_ERROR:
                result = new ErrorDialog(AppPreferences.this, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST);
                break;

            // The Yes button deletes filesets, database rows and preference files in that order,
            // then starts MainViewActivity. CLEAR_TOP removes the activities above an existing
            // instance in the task, and the two boolean extras are passed for MainViewActivity to
            // read.
            case DIALOG_MASTER_CLEAR:
                result = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.IDS_WARNING))
                        .setMessage(getString(R.string.IDS_THIS_WILL_DELETE_ALL_PRODNAME)).setPositiveButton(R.string.IDS_YES, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                clearFileset();
                                clearAppData();
                                restoreAppPreference();
                                Intent i = new Intent(AppPreferences.this, MainViewActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.putExtra("SHUTDOWN_APP", Boolean.TRUE);
                                i.putExtra("SHUTDOWN_APP_FROM_MASTERCLEAR", Boolean.TRUE);
                                startActivity(i);
                            }
                        }).setNegativeButton(R.string.IDS_NO, new DialogInterface.OnClickListener() {
                            // No does nothing beyond the default dismiss of the dialog.
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).create();
                break;

            default:
                result = super.onCreateDialog(id);
                break;
        }

        return result;
    }

    // Preparing options menu
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is about to show, so the item's enabled state follows the
        // current roaming state.
        if (isRoaming()) {
            menu.findItem(R.id.master_clear).setEnabled(false);
        }
        else {
            menu.findItem(R.id.master_clear).setEnabled(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * True only when the device monitor reports roaming and the stored roaming setting is exactly
     * "0"; a roaming device with any other setting counts as not roaming here.
     */
    private boolean isRoaming() {
        return UiEngine.getInstance(this).getDeviceMonitorEngine().isRoamingState() && PreferenceEngine.getInstance(this).getRoamingSetting().equals("0");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageUtil.updateLocaleInfo(this);
    }

    @Override
    public Resources getResources() {
        // Updates the locale info on every resource lookup, so strings fetched by this activity
        // reflect it even without a configuration change.
        LanguageUtil.updateLocaleInfo(this);
        return super.getResources();
    }

}
