/*
 * Lists roaming choices from two parallel string arrays, display names and stored values, and
 * checks the row whose value is currently saved. A tap saves the chosen value, then starts or
 * stops the device monitor, and closes the screen. onCreate builds the list before wiring the
 * cancel button. The getResources and onConfigurationChanged overrides refresh locale info first,
 * so resources load through LanguageUtil's locale update.
 */
package com.jalnetec.app.atlasbook.preference;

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
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.log.Nimlog;

public class RoamingSetting extends Activity {

    /**
     * Stored values, matched to roamingName by index; loaded in initListView before the adapter is
     * set, so they are present by the time any row can be tapped.
     */
    private String[] roamingValue;
    private String[] roamingName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.preference_roaming);
        initListView();
        initCancelButton();
    }

    private void initCancelButton() {
        Button btn = (Button)findViewById(R.id.cancel_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    /**
     * The click listener is attached before the arrays are loaded; that works because it only runs
     * on a later tap.
     */
    private void initListView(){
        ListView myList = (ListView) findViewById(R.id.roaming_list);
        myList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is built from roamingName, so a row index can fall outside
                // roamingValue if the two arrays differ in length; such taps are only logged.
                if(position < roamingValue.length){
                    String value = roamingValue[position];
                    PreferenceEngine.getInstance(RoamingSetting.this).
                                     saveRoamingSetting(roamingValue[position]);
                    // Value "0" starts the device monitor; any other value first clears its
                    // roaming state and then stops it.
                    if(value.equals("0")){
                        UiEngine.getInstance(RoamingSetting.this).
                                getDeviceMonitorEngine().start();
                    }else{
                        UiEngine.getInstance(RoamingSetting.this).
                                getDeviceMonitorEngine().setRoamingState(false);
                        UiEngine.getInstance(RoamingSetting.this).
                                getDeviceMonitorEngine().stop();
                    }
                }else{
                    Nimlog.e(this,"Invalid position of selected item:" + position);
                }
                // Runs for valid and out-of-range positions alike, so every tap closes the screen.
                RoamingSetting.this.finish();
            }
        });
        roamingName = getResources().getStringArray(R.array.entry_roaming_type);
        roamingValue = getResources().getStringArray(R.array.entryvalue_roaming_type);
        myList.setAdapter( new ArrayAdapter(this, R.layout.pref_roaming_items, roamingName));
        myList.setDivider(getResources().getDrawable(R.drawable.mainview_strip));
        myList.setDividerHeight(1);
        myList.setFocusable(true);
        // Single-choice mode lets initSelectedItem mark the saved value with setItemChecked.
        myList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        initSelectedItem(myList);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes both volume keys so they skip the default key handling; every
        // other key falls through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Linear scan for the saved value: if it sits at position 1 of roamingValue, index becomes 1
     * and that row is checked; if nothing matches, index stays -1 and no row is checked.
     */
    private void initSelectedItem(ListView myList) {
        String currentVolume = PreferenceEngine.getInstance(this).getRoamingSetting();
        int index = -1;
        for (int i = 0; i < roamingValue.length; i++) {
            if (roamingValue[i].equals(currentVolume)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            myList.setItemChecked(index, true);
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        LanguageUtil.updateLocaleInfo(this);
    }
    
    /**
     * Refreshing locale info before each lookup also covers the string arrays and divider drawable
     * read in initListView.
     */
    @Override
    public Resources getResources(){
        LanguageUtil.updateLocaleInfo(this);
        return super.getResources();
    }
}
