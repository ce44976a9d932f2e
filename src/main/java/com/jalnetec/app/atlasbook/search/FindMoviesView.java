/*
 * Builds the movie search screen on the same find_base_view layout as the event search: a title
 * field with autocomplete from history category 2, a location drop-down button and a
 * MovieWizardList of filters. The find button saves the text to history, then builds a
 * SearchCondition from the location, the text and the list's filter, and sends it through UiEngine
 * on a new thread. The inner SearchCallBack either shows a no-results alert or stores the chosen
 * play time on the cached result before forwarding its key. It also drives the progress, error and
 * time-out dialogs that onCreateDialog supplies.
 */
package com.jalnetec.app.atlasbook.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.LocWizardDropDownBtn;
import com.jalnetec.app.atlasbook.commonui.SearchAutoCompleteTextView;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.persistence.SearchHistoryMgr;
import com.jalnetec.app.atlasbook.core.sdk.EventSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.SearchCondition;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.nb.data.Location;

import java.util.Arrays;

public class FindMoviesView extends Activity {

    private SearchAutoCompleteTextView mName;
    
    private LocWizardDropDownBtn mDropDownBtn;

    private MovieWizardList mwList;
    
    private ArrayAdapter<String> adapter;
    
    /**
     * History entries behind the autocomplete; each successful addition replaces this array with a
     * larger, re-sorted copy.
     */
    private String[] strSearchResult; 
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.find_base_view);

        ((TextView) this.findViewById(R.id.fb_name)).setText(R.string.IDS_MOVIES);
        mName = (SearchAutoCompleteTextView) this.findViewById(R.id.fb_text);
        mName.setHintRes(R.string.IDS_MOVIE_TITLE_OPTIONAL);

        SearchHistoryMgr manager = UiEngine.getInstance(this).getDBEngine().getSearchHistoryMgr(); 
        
        // Category 2 is also the category addToHistory writes to, which keeps the dropdown in step
        // with what is saved.
        strSearchResult = manager.fetchByCategory(2);
        adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_dropdown_item_1line, strSearchResult);
        mName.setAdapter(adapter);

        ImageButton findBtn = (ImageButton) this.findViewById(R.id.fb_text_more);
        findBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Saving to history comes first, so the text is recorded even when the search
                // later fails or is cancelled.
                addToHistory();            
                handleSearch();
            }
            
        });
        
        LinearLayout spnrParent = (LinearLayout) this.findViewById(R.id.fb_spinner_container);
        mDropDownBtn = new LocWizardDropDownBtn(this);
        mDropDownBtn.setType((byte) 1);
        spnrParent.addView(mDropDownBtn, new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout listParent = (LinearLayout) this.findViewById(R.id.fb_list_parent);
        mwList = new MovieWizardList(this);
        listParent.addView(mwList, new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));

    }
    
    /**
     * Adds non-empty text to history and rebuilds the autocomplete when Utilities.addToHistory
     * does not return -1. For example, ["Alien","Jaws"] plus "Heat" is copied to
     * ["Alien","Jaws","Heat"], then sorted to ["Alien","Heat","Jaws"]. A new adapter is needed
     * because the old one wraps the previous array.
     */
    protected void addToHistory() { 
        
        try{
            String str = mName.getText().toString();
            if(str != null && str.length() > 0){
                if(Utilities.addToHistory(FindMoviesView.this, 2, str)!= -1){
                    String[] strAyyTmp = new String[strSearchResult.length + 1];
                    System.arraycopy(strSearchResult, 0, strAyyTmp, 0, strSearchResult.length);
                    strAyyTmp[strAyyTmp.length - 1] = str;
                    Arrays.sort(strAyyTmp);  
                    strSearchResult = strAyyTmp;
                    adapter = new ArrayAdapter<String>(
                            this, android.R.layout.simple_dropdown_item_1line, strSearchResult);
                    mName.setAdapter(adapter); 
                } 
            }
        }catch(NimAppException e ){
            // Failures from the history store are only logged, so handleSearch still runs after
            // this method.
            Log.i("AUTO_COMPLETE", e.toString());
        }
         
    }
    
    /**
     * Reads all widget values on the UI thread, then sends the request from a thread named
     * FIND_MOV_REQ.
     */
    protected void handleSearch(){
        
        final SearchCondition sc = new SearchCondition();
        
        // Location types 2 and 7 are handled the same way: both send where 2 with the selected
        // place's coordinates. Every other type becomes where 1, with no coordinates, unlike the
        // event screen, which passes the type through.
        switch (mDropDownBtn.getLocationType()) {
            case 2:{
                sc.setWhere(2);
                Location loc = mDropDownBtn.getAndUseSelectedPlace().getLocation();
                sc.setLatitude(loc.getLatitude());
                sc.setLongitude(loc.getLongitude());
                break;
            }
            case 7:{
                sc.setWhere(2);
                Location loc = mDropDownBtn.getAndUseSelectedPlace().getLocation();
                sc.setLatitude(loc.getLatitude());
                sc.setLongitude(loc.getLongitude());
                break;
            }
            default: {
                sc.setWhere(1);
            }
        }
        sc.setSearchText(mName.getText().toString());
        sc.setSearchParameters(mwList.createSearchFilter());
        sc.setCacheType((byte) 2);
        // sc is final so the anonymous thread can capture it. Command 8035 delivers its reply to
        // callback.
        new Thread("FIND_MOV_REQ") {
            public void run() {
                UiEngine.getInstance(FindMoviesView.this).handleUiCmd(8035, new Object[]{sc}, callback);
            }
        }.start();
        
    }
    
    /**
     * Created while the Activity is constructed, so it is bound to that thread's looper. It must
     * stay above callback, because field initializers run in order and SearchCallBack reads it in
     * its constructor.
     */
    private Handler handler = new Handler();
    
    private SearchCallBack callback = new SearchCallBack();
    
    class SearchCallBack extends BaseCallback {

        SearchCallBack() {
            super(FindMoviesView.this, FindMoviesView.this.handler);
        }
      
        /**
         * Expects a KeyReply. A key of -999 shows the no-results alert and stops there. Otherwise
         * the wizard list's time result is stored on the cache entry as MOVIE_PLAY_TIME before
         * command 8017 receives the same key. A null cache entry skips only that extra.
         */
        protected void OnResult(int accessCode, ISdkReply result) {
            int key = ((ISdkReply.KeyReply)result).getKey();
            if (key == -999) {
                UiUtilities.showAlertDialog(FindMoviesView.this, R.string.IDS_NO_RESULTS_FOUND, 0, R.string.IDS_OK);
                return;
            }
            CacheManager.ResultCacheInfo cache = UiEngine.getInstance(FindMoviesView.this).getCacheManager().readCache(key);
            if(cache != null){
                cache.putExtra("MOVIE_PLAY_TIME", mwList.getTimeResult());
            }
            UiEngine.getInstance(FindMoviesView.this).handleUiCmd(8017, 
                new Object[]{key}, null);

         }
        
        /**
         * Cancels with an EventSearchRequest built from 1009 and request type 3, sent through
         * command 8024 to this same callback.
         */
        protected void cancelRequest(){
            EventSearchRequest req = new EventSearchRequest(1009);
            req.setRequestType(3);
            UiEngine.getInstance(FindMoviesView.this).handleUiCmd(8024, new Object[]{req}, callback);
        }
        
        /**
         * Lets the callback open its dialogs as managed dialogs, which onCreateDialog below
         * creates.
         */
        protected void showDemandDialog(int dialog) {
            FindMoviesView.this.showDialog(dialog);
            
        }

        protected void dismissDemandDialog(int dialog) {
            FindMoviesView.this.dismissDialog(dialog); 
        }
    };
    

    /**
     * Back with non-empty title text shows a confirmation alert and returns false without calling
     * super, so the default Back handling is skipped for that press. With empty text, Back behaves
     * normally.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(mName.getText().length() > 0){
                UiUtilities.showAlertDialog(this, R.string.IDS_CHANGES_WILL_BE_LOST_CONTINUE, R.string.IDS_YES, R.string.IDS_NO);
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    };
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // IDs map to the callback's error, progress and time-out dialogs and to the menu's exit
        // confirmation. Any other ID yields null.
        switch(id){
            case 3927453:{
                return callback.getErrorDialog();
            }
            case 3927451: {
                return callback.getProgressDialog();
            }
            case 3927452: {
                return callback.getTimeOutDialog();
            }
            case 3927450: {
                return UiUtilities.getExitConfirmDialog(this);
            }
            default: return null;
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.option_menu_with_clear, menu);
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
            
            case R.id.menu_clear_all:
                clearAll();
                returnValue = true;
                break;
            default:
                returnValue = false;
                break;
            }
         return returnValue;
     }
    
     /**
      * Resets in order: the title text, the location button's defaults with its selection
      * completion and state refresh, then the movie filters. Saved history is not touched.
      */
     private void clearAll(){
         mName.setText("");
         mDropDownBtn.restoreDefaultValues();
         mDropDownBtn.OnLocSelectCompleted();
         mDropDownBtn.refreshState();
         mwList.reset();
     }
     
     @Override
     public void onConfigurationChanged(Configuration newConfig) {
         super.onConfigurationChanged(newConfig);
         LanguageUtil.updateLocaleInfo(this);
     }

     @Override
     public Resources getResources() {
         // Runs LanguageUtil.updateLocaleInfo before every resource lookup, including the strings
         // loaded while building this screen.
         LanguageUtil.updateLocaleInfo(this);
         return super.getResources();
     }
 }
