/*
 * Reuses `MapTraySetting` with six `CarouselSpinner` rows, reading and writing the carousel
 * preference instead. After the parent's `onCreate`, the first spinner is disabled and loses its
 * observers. Each other spinner stops observing it, drops the entry at index 1 and rebuilds its
 * adapter.
 */
package com.jalnetec.app.atlasbook.preference;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.util.LanguageUtil;

public class CarouselSetting extends MapTraySetting
{
    public CarouselSetting()
    {
        // Assigned in the constructor, so the values are in place before `onCreate` runs.
        SPINNER_COUNT = 6;
        SPINNER_CLASS_NAME = "com.jalnetec.app.atlasbook.preference.CarouselSpinner";
    }

    protected int constructTitleTxt()
    {
        return R.string.IDS_CONTENT_CAROUSEL;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        reInitSpinners();        
    }

    private void reInitSpinners()
    {
        // Spinner 0 is disabled and observes nothing, so selections elsewhere never reset it.
        spinners[0].setEnabled(false);
        spinners[0].removeAllObs();
        for(int i = 1; i < SPINNER_COUNT; i++)
        {
            spinners[i].removeObserver(spinners[0]);
            // Index 1 is the first real item after the "none" placeholder; for `CarouselSpinner`
            // that is the first config option. `reInitSpinner` then re-resolves the default code,
            // which falls back to position 0 if it named the removed item.
            spinners[i].items.remove(1);
            spinners[i].reInitSpinner();
        }
    }

    protected String[] getPrefs()
    {
        String[] prefs = new String[SPINNER_COUNT];
        int i;
        for(i = 0; i < SPINNER_COUNT; i++)
        {
            prefs[i] = null;
        }
        // Only reads the stored carousel values when `getCategoryInMap` is non-null. Slots past
        // the stored array's length stay null, and the stored array must hold at most six entries.
        if(PreferenceEngine.getInstance(this).getCategoryInMap() != null)
        {
            String[] tmp = PreferenceEngine.getInstance(this).getCarouselPreference();
            for(i = 0; i < tmp.length; i++)
            {
                prefs[i] = tmp[i];
            }
        }

        return prefs;
    }

    protected void savePrefs(String selectedCodes)
    {
        // Stores the given string as a one-element array, exactly as passed.
        PreferenceEngine.getInstance(this).saveCarouselPreference(new String[] {selectedCodes});
    }   
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        LanguageUtil.updateLocaleInfo(this);
    }
    
    @Override
    public Resources getResources()
    {
        // Locale info is refreshed on every resource lookup, not only on configuration changes.
        LanguageUtil.updateLocaleInfo(this);
        return super.getResources();
    }   
}
