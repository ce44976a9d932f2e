/*
 * Lets the user pick a navigation volume level from a single-choice list and stores it through
 * PreferenceEngine. Display names and stored values come from two parallel string arrays that
 * match by position. The stored value is checked when the screen opens. Choosing an item saves it
 * and finishes, Cancel finishes without saving, and the hardware volume keys are consumed while
 * the screen is in front.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.log.Nimlog;

public class VolumePreferenceActivity extends Activity {

    /**
     * Parallel arrays: name i labels value i.
     */
    private String[] volumeName;
    private String[] volumeValue;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout must be set before the init methods look up their views.
        setContentView(R.layout.navigation_volume);
        initListView();
        initCancelButton();
    }

    private void initCancelButton(){
        Button btn = (Button) findViewById(R.id.cancel_btn);
        btn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                VolumePreferenceActivity.this.finish();
            }
        });
    }
    
    private void initListView(){
        final ListView myList = (ListView) findViewById(R.id.volume_list);
        myList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent,
                    View view, int position, long id) {
                // A position past the end of the value array is logged and not saved, but the
                // screen still finishes.
                if(position < volumeValue.length){
                    PreferenceEngine.getInstance(VolumePreferenceActivity.this).
                            saveVolume(volumeValue[position]);
                }else{
                    Nimlog.e(this, "Invalid position of selected item:" + position);
                }
                VolumePreferenceActivity.this.finish();
            }
        });
        // Both arrays are loaded before the adapter is set, so they are ready before any click can
        // arrive.
        volumeName = getResources().getStringArray(R.array.entry_navvol_type);
        volumeValue = getResources().getStringArray(R.array.entryvalue_navvol_type);
        myList.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_single_choice, volumeName));
        myList.setItemsCanFocus(false);
        // Single-choice mode lets setItemChecked show the radio mark on the stored level.
        myList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        initSelectedItem(myList);    
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        switch(keyCode){
            // Returning true marks the key as handled, so the default volume adjustment does not
            // run.
            case KeyEvent.KEYCODE_VOLUME_UP:
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
            
    }
    
    private void initSelectedItem(ListView myList){
        String currentVolume = PreferenceEngine.getInstance(VolumePreferenceActivity.this).
                getVolume();
        // Stays -1 when the stored value matches no entry, including when it is null; in that case
        // no item is checked.
        int index = -1;
        for(int i = 0; i < volumeValue.length; i++){
            if(volumeValue[i].equals(currentVolume)){
                index = i;
                break;
            }
        }
        if(index != -1){
            myList.setItemChecked(index, true);            
        }
    }
    
    @Override
    public void onConfigurationChanged(
            Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageUtil.updateLocaleInfo(this);
    }

    @Override
    public Resources getResources(){
        // Reapplies the locale so the array labels load in the language LanguageUtil selects.
        LanguageUtil.updateLocaleInfo(this);
        return super.getResources();
    }
}
