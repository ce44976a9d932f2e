/*
 * Preference screen inflated from `R.xml.display` with no title bar, which reapplies locale info
 * whenever the configuration changes.
 */
package com.jalnetec.app.atlasbook.preference;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Window;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.util.LanguageUtil;

public class DisplayPreferenceScreen extends PreferenceActivity
{ 
    protected void onCreate(Bundle savedInstanceState)
    {
    	// Window features must be requested before content is set, which
    	// `addPreferencesFromResource` does, so this line has to come first.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.display);
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        LanguageUtil.updateLocaleInfo(this);
    }
}
