/*
 * List screen of supported countries that saves the tapped one's key as the preferred country code
 * and closes. On every resume the supported-country map is split into two arrays in one pass,
 * names in `mStringValuss` and keys in `mStringKeys`. Equal indexes therefore refer to the same
 * entry, and the list shows the names in the map's iteration order. A tap maps the shown name back
 * to its index and saves the key at that index.
 */
package com.jalnetec.app.atlasbook.preference;

import android.app.ListActivity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.LanguageUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class CountrySetting extends ListActivity{
    private String [] mStringValuss;
    /*
     * Keys and values of the supported country table, kept at matching indexes
     */
    private String [] mStringKeys;
    private Map<String, String> mapSupportedCountryTable;
    private FakeTitleMaker titleMaker = new FakeTitleMaker(this, R.layout.pref_fake_title_with_separator);

    
    
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        titleMaker.customizeTitle();
    }
    
    public void onResume()
    {
        super.onResume();
        // Re-read on each resume, so the arrays and adapter always reflect the current table.
        mapSupportedCountryTable = UiEngine.getInstance(this).getConfigEngine().getSupportedCountryTable();
        Set<Map.Entry<String, String>> set = mapSupportedCountryTable.entrySet();
        Iterator<Map.Entry<String, String>> iterator = set.iterator();
        Vector<String> vecValues = new Vector<String>();
        Vector<String> vecKeys = new Vector<String>();
        while (iterator.hasNext())
        {
            Map.Entry<String, String> entry = iterator.next();
            String strValue = entry.getValue();
            vecValues.add(strValue);

            String strkey = entry.getKey();
            vecKeys.add(strkey); 
        }
        // Both arrays come from the same iteration, which keeps name i paired with key i.
        mStringValuss = new String[vecValues.size()];
        vecValues.toArray(mStringValuss);

        mStringKeys = new String[vecKeys.size()];
        vecKeys.toArray(mStringKeys);
        
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mStringValuss));
        titleMaker.initFakeTitle(getResources().getString(R.string.IDS_COUNTRY));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        String str = l.getAdapter().getItem(position).toString();
        // If no name matches, index stays 0 and the first key is saved.
        int index = 0;
        for (int i = 0; i < mStringValuss.length; i ++)
        {
            // Case-insensitive, first match wins. Two names differing only in case would both save
            // the earlier entry's key.
            if (str.equalsIgnoreCase(mStringValuss[i]))
            {
                index = i;
                break;
            }
         }
        //Save the chosen country code
        PreferenceEngine.getInstance(this).savePreferenceCountryCode(mStringKeys[index]);
        this.finish();
    }
    
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        LanguageUtil.updateLocaleInfo(this);
    }
    
    @Override
    public Resources getResources()
    {
        LanguageUtil.updateLocaleInfo(this);
        return super.getResources();
    }

}
