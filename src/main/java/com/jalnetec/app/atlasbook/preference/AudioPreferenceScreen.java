/*
 * Shows the audio settings from XML and keeps each summary in step with its value. The volume and
 * audio list preferences show their current entry and update it when changed. The voice
 * preference's summary is recomputed on each resume from the resource engine's voice styles and
 * the stored voice fileset.
 */
package com.jalnetec.app.atlasbook.preference;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.view.Window;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.fileset.VoiceConfigReader;
import com.jalnetec.app.util.LanguageUtil;

public class AudioPreferenceScreen extends PreferenceActivity {

    private ChildPreference voicePref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // hide title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.audio);

        // Must come after addPreferencesFromResource, since findPreference can only find
        // preferences that are already loaded.
        showSummary(R.string.navigator_volume);
        showSummary(R.string.navigator_audio);

        voicePref = (ChildPreference) findPreference(getText(R.string.voice_type));
    }

    /**
     * Shows the entry text matching the current value, then installs a listener for changes. On
     * change the listener finds the new value's index in the values array and shows the entry at
     * that index; for example, a value at index 2 shows entries[2]. Returning true lets the value
     * be saved.
     */
    private void showSummary(int id) {
        ListPreference lp = (ListPreference) findPreference(getText(id));
        lp.setSummary(lp.getEntry());
        lp.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

            public boolean onPreferenceChange(Preference preference, Object newValue) {
                ListPreference listPref = (ListPreference) preference;
                CharSequence[] c = listPref.getEntries();
                int index = listPref.findIndexOfValue(newValue.toString());
                listPref.setSummary(c[index]);
                return true;
            }
        });
    }

    protected void onResume() {
        super.onResume();
        // Recomputed on every resume, so a change to the stored voice preference made while away
        // is shown on return.
        showVoiceSummary();
    }

    /**
     * Builds parallel arrays of display names and fileset names from the voice style list. It
     * shows the display name of the first style whose fileset equals the stored voice preference;
     * no match gives an empty summary, and a null config leaves the summary unchanged.
     */
    private void showVoiceSummary() {
        if (voicePref != null) {

            VoiceConfigReader.VoiceConfig voiceConfig = UiEngine.getInstance(this).getResourceEngine().getVoiceConfig();

            if (voiceConfig != null) {
                String[] voiceName = new String[voiceConfig.getVoiceStyleList().size()];
                String[] voiceFileSet = new String[voiceConfig.getVoiceStyleList().size()];

                for (int i = 0; i < voiceName.length; i++) {
                    voiceName[i] = ((VoiceConfigReader.VoiceStyle) voiceConfig.getVoiceStyleList().get(i)).getDisplayName();
                    voiceFileSet[i] = ((VoiceConfigReader.VoiceStyle) voiceConfig.getVoiceStyleList().get(i)).getFileSetName();
                }

                String voiceFileset = PreferenceEngine.getInstance(this).getVoicePreference();
                String ss = "";
                for (int i = 0; i < voiceFileSet.length; i++) {
                    if (voiceFileset.equals(voiceFileSet[i])) {
                        ss = voiceName[i];
                        break;
                    }
                }
                voicePref.setSummary(ss);
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Has LanguageUtil update the locale info after the configuration change.
        LanguageUtil.updateLocaleInfo(this);
    }

}
