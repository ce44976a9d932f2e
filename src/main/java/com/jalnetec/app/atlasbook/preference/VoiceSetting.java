/*
 * Lists the voice styles from the resource engine's voice config and switches the saved voice
 * preference to the tapped one. Tapping the current voice just closes. Tapping another records its
 * index and asks the download superclass to fetch its fileset, which the superclass gets from
 * getDownloadFileset. When the download finishes, downloadFinished deletes the previous fileset if
 * it differs, saves the new preference and closes.
 */
package com.jalnetec.app.atlasbook.preference;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalnetec.ab.fileset.FilesetProperty;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.fileset.VoiceConfigReader;
import com.jalnetec.app.util.LanguageUtil;

public class VoiceSetting extends DownloadFilesetPreferenceActivity {

    /**
     * Parallel arrays filled by readVoiceInfoFromFileset: index i of each describes the same voice
     * style. Both stay null when there is no voice config, and then no adapter is set.
     */
    private String[] voiceName;
    private String[] voiceFileSet;

    /**
     * Index of the last tapped row; getDownloadFileset and downloadFinished both read it, so it
     * has to be set by a click before a download starts.
     */
    private int selectedIndex;
    private FakeTitleMaker titleMaker = new FakeTitleMaker(this, R.layout.pref_fake_title_with_separator);

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        titleMaker.customizeTitle();
        readVoiceInfoFromFileset();
        if (voiceName != null) {
            setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, voiceName));
        }
        titleMaker.initFakeTitle(getResources().getString(R.string.IDS_NAVIGATION_VOICES));
    }

    private void readVoiceInfoFromFileset() {
        VoiceConfigReader.VoiceConfig config = UiEngine.getInstance(this).
                             getResourceEngine().getVoiceConfig();
        if (config != null) {
            int size = config.getVoiceStyleList().size();
            voiceName = new String[size];
            voiceFileSet = new String[size];
            // Each list entry is cast to VoiceStyle, so the config's list must hold only that
            // type.
            for(int i=0;i<size;i++){
                voiceName[i] = ((VoiceConfigReader.VoiceStyle) config.getVoiceStyleList().get(i)).getDisplayName();
                voiceFileSet[i] = ((VoiceConfigReader.VoiceStyle) config.getVoiceStyleList().get(i)).getFileSetName();
            }
            
        }
    }

    @Override
    protected boolean downloadFinished() {
        // Compared ignoring case, so an old preference that differs from the new fileset only in
        // letter case is kept rather than deleted.
        if (!PreferenceEngine.getInstance(this).getVoicePreference().equalsIgnoreCase(voiceFileSet[selectedIndex])) {
            deleteFileset(PreferenceEngine.getInstance(this).getVoicePreference());
        }
        // Saved only after the delete check, because that check reads the preference while it
        // still names the old fileset.
        PreferenceEngine.getInstance(this).saveVoicePreference(voiceFileSet[selectedIndex]);
        finish();
        return true;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        selectedIndex = position;
        // Case-sensitive match against the saved preference; choosing the current voice closes
        // without downloading.
        if (voiceFileSet[selectedIndex].equals(PreferenceEngine.getInstance(this).getVoicePreference())) {
            finish();
        }
        else {
            downloadFileSetIfNeeded();
        }
    }

    @Override
    protected FilesetProperty[] getDownloadFileset() {
        // A single fileset, built from the row chosen in onListItemClick.
        FilesetProperty[] filesets = { 
            new FilesetProperty(voiceFileSet[selectedIndex]) 
        };
        return filesets;
    }

    @Override
    protected int downloadDialogTextId() {
        return R.string.IDS_DOWNLOADING_DATA;
    }

    @Override
    protected void handleCancel() {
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
