/*
 * Shows the regional settings screen loaded from R.xml.regional. onCreate sets the list summaries,
 * cuts the distance choices down to two, and removes the country and roaming entries from the
 * screen. onResume refreshes the language, country and roaming summaries, and enables the language
 * entry only when the device is not treated as roaming.
 */
package com.jalnetec.app.atlasbook.preference;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Window;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.LanguageUtil;

import java.util.Map;

public class RegionalPreferenceScreen extends PreferenceActivity {
    private ChildPreference language_screen;

    private ChildPreference country_screen;

    private ChildPreference roaming_screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content is set up, so this call comes
        // before super.onCreate and the preference inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.regional);
        showSummary(R.string.general_distance);
        showSummary(R.string.general_temperature);
        language_screen = (ChildPreference) findPreference(getText(R.string.preference_language));
        country_screen = (ChildPreference) findPreference(getText(R.string.preference_country));
        if (UiEngine.getInstance().getConfigEngine().getSupportedCountryTable().size() > 1) {
            // the country option stays disabled even with several supported countries
        }
        country_screen.setEnabled(false);

        roaming_screen = (ChildPreference) findPreference(getText(R.string.GENERAL_ROAMING));
        roaming_screen.setEnabled(false); // the roaming option is disabled
        ListPreference distance_screen = (ListPreference) findPreference(getText(R.string.general_distance));
        CharSequence[] defaultEntries = distance_screen.getEntries();
        // Keeps only the first two distance labels, so the resource must define at least two. The
        // entry values are not changed.
        CharSequence revisedEntries[] = new CharSequence[2];
        revisedEntries[0] = defaultEntries[0];
        revisedEntries[1] = defaultEntries[1];
        distance_screen.setEntries(revisedEntries);
        // The fields still hold the removed preferences, so onResume keeps writing summaries to
        // them even though they are no longer on screen.
        getPreferenceScreen().removePreference(roaming_screen);
        getPreferenceScreen().removePreference(country_screen);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String summary;
        if (language_screen != null) {
            String langCode = PreferenceEngine.getInstance(this).getLanguagePreference();
            summary = LanguageUtil.getLanguageResourceIDByCode(this, langCode);
            language_screen.setSummary(summary);
        }
        if (country_screen != null) {

            Map<String, String> mapSupportedCountryTable = UiEngine.getInstance(this).getConfigEngine().getSupportedCountryTable();
            String strKey = PreferenceEngine.getInstance(this).getPreferenceCountryCode();
            String s = "";
            if (mapSupportedCountryTable != null) {
                // If the map has no entry for the key, the summary becomes null. If there is no
                // map, it stays empty.
                s = mapSupportedCountryTable.get(strKey);
            }
            country_screen.setSummary(s);
        }
        showRoamingSummary();

        if (!isRoaming()) {
            this.findPreference(getText(R.string.preference_language)).setEnabled(true);
        }
        else {
            this.findPreference(getText(R.string.preference_language)).setEnabled(false);
        }
    }

    private void showSummary(int keyId) {
        final ListPreference preference = (ListPreference) findPreference(getText(keyId));
        // The summary starts at the current entry's label. The listener maps each new value to its
        // label (a value at index 1 shows entries[1]) and returns true so the change is kept.
        preference.setSummary(preference.getEntry());
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference arg0, Object arg1) {
                ListPreference lp = (ListPreference) arg0;
                CharSequence value = lp.getEntries()[lp.findIndexOfValue(arg1.toString())];
                lp.setSummary(value);
                return true;
            }
        });

    }

    private boolean isRoaming() {
        // True only when the device reports roaming and the stored roaming setting is exactly "0".
        // If either part is false, the language entry is enabled.
        return UiEngine.getInstance(this).getDeviceMonitorEngine().isRoamingState() && PreferenceEngine.getInstance(this).getRoamingSetting().equals("0");
    }

    private void showRoamingSummary() {
        String value = PreferenceEngine.getInstance(this).getRoamingSetting();
        String[] roamingVal = getResources().getStringArray(R.array.entryvalue_roaming_type);
        String[] roamingState = getResources().getStringArray(R.array.entry_roaming_type);
        // The value and label arrays are parallel. The first matching value picks the label at the
        // same index, and no match leaves the summary unchanged.
        for (int i = 0; i < roamingVal.length; i++) {
            if (roamingVal[i].equals(value)) {
                this.roaming_screen.setSummary(roamingState[i]);
                break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After the framework applies the new configuration, LanguageUtil sets the app's locale
        // again.
        LanguageUtil.updateLocaleInfo(this);
    }
}
