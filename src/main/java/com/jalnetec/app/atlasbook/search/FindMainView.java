/*
 * Shows the top-level search menu as a list of icon-and-label rows and starts the matching search
 * screen when a row is tapped. On each onResume it reads the launching Intent's extras. Unless the
 * Intent is flagged as coming from navigation or nearby search, it resets the location wizard's
 * navigation status, its stored layout and the non-main-view cache. The navigation flag also
 * decides whether the list has three rows or five, and mIsNotFromNav keeps that flag so the click
 * handler maps positions to the right screens.
 */
package com.jalnetec.app.atlasbook.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.LocWizardChooseListActivity;
import com.jalnetec.app.atlasbook.commonui.LocWizardDropDownBtn;
import com.jalnetec.app.atlasbook.commonui.LocWizardResultHelper;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.UiUtilities;

import java.util.ArrayList;
import java.util.Hashtable;

public class FindMainView extends Activity {

    private ListView mList;

    /**
     * True when the Intent lacked FROM_NAV. It is set in onResume right after the list is rebuilt,
     * so it matches how many rows are shown.
     */
    private boolean mIsNotFromNav;

    /**
     * Map keys that bind each row's icon (r1) and label (r2) to the SimpleAdapter's target views.
     */
    private static final String KEY_R1 = "r1";

    private static final String KEY_R2 = "r2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.find_mainview);

        mList = (ListView)this.findViewById(R.id.find_chose_list);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Positions follow the row order in populateView: 0 Places, 1 Movies, 2 Events,
                // and in the five-row list 3 Address and 4 Airport.
                switch (position) {
                    case 0:
                        busnessSearch();
                        break;
                    case 1:
                        movieSearch();
                        break;
                    case 2:
                        eventSearch();
                        break;
                    case 3:
                        if(mIsNotFromNav){
                            addressSearch();
                        }else{
                            airPortSearch();
                        } 
                        break;
                    case 4:
                        airPortSearch();
                        break;
                    default:
                        break;
                }

            }

        });
    }

    /**
     * Runs on every resume, not only after creation, so the flags are re-read and the list is
     * rebuilt each time this screen returns to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        
        boolean isFromNav = false;
        boolean isFromSearchNearBy = false;
        // With no extras, both flags stay false and the reset below runs. FROM_NEARBY is read
        // through getBooleanExtra with a false default.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){ 
            isFromNav = bundle.getBoolean("FROM_NAV");
            isFromSearchNearBy = getIntent().getBooleanExtra("FROM_NEARBY", false);
        }

        // Only an entry without either flag clears the location wizard state and cached results.
        // Entries from navigation or nearby search keep them.
        if(!isFromNav && !isFromSearchNearBy){
            LocWizardDropDownBtn.setNavigationStatus((byte) 0);
            
            LocWizardResultHelper helper = LocWizardResultHelper.getInstance(this, (byte) 1);
            helper.storeLayout(0, null);
            
            UiEngine.getInstance(this).getCacheManager().clearNonMainViewCache();
        }
        
        // When opened from navigation, the list is built without the Address and Airport rows.
        populateView(!isFromNav);
        
        mIsNotFromNav = !isFromNav;

    }

    /**
     * Builds one Hashtable per row, holding an icon resource under r1 and a localized label under
     * r2. The Address and Airport rows are appended only when withLocationItem is true, giving 5
     * rows instead of 3.
     */
    private void populateView(boolean withLocationItem) {
        Hashtable<String, Object> hasht1 = new Hashtable<String, Object>();
        hasht1.put(KEY_R1, R.drawable.nearme_icon);
        hasht1.put(KEY_R2, getString(R.string.IDS_PLACES));

        Hashtable<String, Object> hasht2 = new Hashtable<String, Object>();
        hasht2.put(KEY_R1, R.drawable.movies_icon);
        hasht2.put(KEY_R2, getString(R.string.IDS_MOVIES));

        Hashtable<String, Object> hasht3 = new Hashtable<String, Object>();
        hasht3.put(KEY_R1, R.drawable.events_icon);
        hasht3.put(KEY_R2, getString(R.string.IDS_EVENTS));
        
        Hashtable<String, Object> hasht4 = new Hashtable<String, Object>();
        hasht4.put(KEY_R1, R.drawable.mainview_address);
        hasht4.put(KEY_R2, getString(R.string.IDS_ADDRESS));
        
        Hashtable<String, Object> hasht5 = new Hashtable<String, Object>();
        hasht5.put(KEY_R1, R.drawable.home_icon);
        hasht5.put(KEY_R2, getString(R.string.IDS_AIRPORT));

        ArrayList<Hashtable<String, Object>> hashtList = new ArrayList<Hashtable<String, Object>>();
        hashtList.add(hasht1);
        hashtList.add(hasht2);
        hashtList.add(hasht3);

        if (withLocationItem) {
            hashtList.add(hasht4);
            hashtList.add(hasht5);
        }

        // The from and to arrays pair by index, so r1 fills fl_icon and r2 fills fl_text.
        // Reordering one array without the other would swap the bindings.
        SimpleAdapter adapter = new SimpleAdapter(this, hashtList, R.layout.find_list_item, new String[] { KEY_R1,
                                                      KEY_R2 }, new int[] { R.id.fl_icon, R.id.fl_text });

        mList.setAdapter(adapter);
    }

    protected void addressSearch() {
        Intent i = new Intent(this, FindAddressView.class);
        startActivity(i);
    }

    protected void eventSearch() {
        Intent i = new Intent(this, FindEventsView.class);
        startActivity(i);
    }

    protected void movieSearch() {
        Intent i = new Intent(this, FindMoviesView.class);
        startActivity(i);
    }

    protected void busnessSearch() {
        Intent i = new Intent(this, FindBusinessView.class);
        startActivity(i);
    }
    
    /**
     * Opens the location wizard chooser with SEARCH_ADDRESS_PLACE_MODE set and 4 passed as the
     * selected position.
     */
    private void airPortSearch() {
        Intent intent = new Intent(this, LocWizardChooseListActivity.class);
        intent.putExtra("SEARCH_ADDRESS_PLACE_MODE", true);
        intent.putExtra("LOC_WIZARD_SELECTED_POSITION", 4);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.basic_option_menu, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {

            case R.id.menu_home:
                MenuHelper.homeMenuPressed(this);
                returnValue = true;
                break;
 
            case R.id.menu_exit:
                showDialog(3927450);
                returnValue = true;
                break;
 
            default:
                returnValue = false;
                break;
            }
        return returnValue;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only the exit confirmation is built here; every other ID goes to the default
        // implementation.
        return id == 3927450 ? UiUtilities.getExitConfirmDialog(this)
                : super.onCreateDialog(id);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageUtil.updateLocaleInfo(this);
    }

    @Override
    public Resources getResources() {
        // Runs LanguageUtil.updateLocaleInfo before every resource lookup, including the getString
        // calls in populateView.
        LanguageUtil.updateLocaleInfo(this);
        return super.getResources();
    }
}
