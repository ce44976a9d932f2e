/*
 * Builds the event search screen: a text field with autocomplete from saved history, a location
 * drop-down button and an EventWizardList of filters, all placed into the shared find_base_view
 * layout. Pressing the find button first records the typed text in history, then builds a
 * SearchCondition from the location type, the wizard's filter and the text, and hands it to
 * UiEngine on a new thread. Results reach the inner SearchCallBack. It either shows a no-results
 * alert or tags the cached result with the wizard's day and date before passing the cache key on.
 * The callback also shows and dismisses the dialogs this Activity builds in onCreateDialog.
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

public class FindEventsView extends Activity {

    /**
     * Search text input; whether it holds any text also decides if Back asks for confirmation.
     */
    private SearchAutoCompleteTextView mName;

    private LocWizardDropDownBtn mDropDownBtn;

    private ArrayAdapter<String> adapter;

    /**
     * History entries behind the autocomplete; each successful addition replaces this array with a
     * larger, re-sorted copy rather than changing it in place.
     */
    private String[] strSearchResult;

    private EventWizardList eventWizard;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the framework rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.find_base_view);
        ((TextView) this.findViewById(R.id.fb_name)).setText(R.string.IDS_EVENTS);
        mName = (SearchAutoCompleteTextView) this.findViewById(R.id.fb_text);
        mName.setHintRes(R.string.IDS_EVENT_NAME_OPTIONAL);

        SearchHistoryMgr manager = UiEngine.getInstance(this).getDBEngine().getSearchHistoryMgr();

        // Loads saved search texts for history category 1, the same category addToHistory writes
        // to, so the dropdown and the saved entries stay in step.
        strSearchResult = manager.fetchByCategory(1);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, strSearchResult);
        mName.setAdapter(adapter);

        ImageButton findBtn = (ImageButton) this.findViewById(R.id.fb_text_more);
        findBtn.setOnClickListener(new View.OnClickListener() {
            // History is written before the search is built, so the text is saved even if the
            // request later fails or is cancelled.
            public void onClick(View arg0) {
                addToHistory();
                handleSearch();
            }

        });

        LinearLayout spnrParent = (LinearLayout) this.findViewById(R.id.fb_spinner_container);
        mDropDownBtn = new LocWizardDropDownBtn(this);
        mDropDownBtn.setType((byte) 1);
        spnrParent.addView(mDropDownBtn, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));

        LinearLayout listParent = (LinearLayout) this.findViewById(R.id.fb_list_parent);
        eventWizard = new EventWizardList(this);
        listParent.addView(eventWizard, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT, 1));

    }
    
    /**
     * Appends the current text to history and refreshes the autocomplete. Empty text is ignored,
     * and a -1 from Utilities.addToHistory leaves the list untouched. Otherwise the array grows by
     * one and is sorted. For example, with ["b","d"] and the text "c", the copy is ["b","d","c"]
     * and then ["b","c","d"]. A new ArrayAdapter is set because the old one still wraps the
     * previous array.
     */
    protected void addToHistory() {

        try {
            String str = mName.getText().toString();
            if (str != null && str.length() > 0) {
                if (Utilities.addToHistory(FindEventsView.this, 1, str) != -1) {
                    String[] strAyyTmp = new String[strSearchResult.length + 1];
                    System.arraycopy(strSearchResult, 0, strAyyTmp, 0, strSearchResult.length);
                    strAyyTmp[strAyyTmp.length - 1] = str;
                    Arrays.sort(strAyyTmp);
                    strSearchResult = strAyyTmp;
                    adapter = new ArrayAdapter<String>(FindEventsView.this, android.R.layout.simple_dropdown_item_1line,
                            strSearchResult);
                    mName.setAdapter(adapter);
                }

            }
        } catch (NimAppException e) {
            // A NimAppException from the history store is only logged, so the click handler still
            // goes on to handleSearch.
            Log.i("AUTO_COMPLETE", e.toString());
        }

    }
    
    /**
     * Reads all widget values on the UI thread, then sends the finished condition from a
     * background thread.
     */
    private void handleSearch() {

        final SearchCondition sc = new SearchCondition();
        // Location type 2 also needs coordinates, which are taken from the place held by the
        // drop-down button. Any other type is passed straight through as the where value, with no
        // coordinates.
        if (mDropDownBtn.getLocationType() == 2) {
            sc.setWhere(2);
            Location loc = mDropDownBtn.getAndUseSelectedPlace().getLocation();
            sc.setLatitude(loc.getLatitude());
            sc.setLongitude(loc.getLongitude());
        } else {
            sc.setWhere(mDropDownBtn.getLocationType());
        }

        sc.setSearchParameters(eventWizard.createEventSearchFilter());
        sc.setSearchText(mName.getText().toString());
        sc.setCacheType((byte) 3);
        // handleUiCmd runs on a separate thread named FIND_EVT_REQ. sc is final so the anonymous
        // thread can capture it, and the reply is delivered to callback.
        new Thread("FIND_EVT_REQ") {
            public void run() {
                UiEngine.getInstance(FindEventsView.this).handleUiCmd(8006, new Object[] { sc, true, false }, callback);
            }
        }.start();

    }


    /**
     * Created while the Activity is constructed, so it is bound to that thread's looper. It must
     * stay declared above callback: field initializers run in order, and SearchCallBack reads this
     * field in its constructor.
     */
    private Handler handler = new Handler();

    private SearchCallBack callback = new SearchCallBack();

    class SearchCallBack extends BaseCallback {

        SearchCallBack() {
            super(FindEventsView.this, FindEventsView.this.handler);
        }

        /**
         * Expects a KeyReply. A key of -999 shows the no-results alert and forwards nothing.
         * Otherwise the cache entry for the key receives the wizard's day result and its date in
         * milliseconds before command 8023 gets the same key. If readCache returns null, the
         * extras are skipped but the key is still forwarded.
         */
        protected void OnResult(int accessCode, ISdkReply result) {
            int key = ((ISdkReply.KeyReply) result).getKey();
            if (key == -999) {
                UiUtilities.showAlertDialog(FindEventsView.this, R.string.IDS_NO_RESULTS_FOUND, 0, R.string.IDS_OK);
                return;
            }

            CacheManager.ResultCacheInfo cache = UiEngine.getInstance(FindEventsView.this).getCacheManager().readCache(key);
            if(cache != null){
                cache.putExtra("EVENT_SEARCH_DAY", eventWizard.getTimeResult());
                cache.putExtra("EVENT_SEARCH_TIME", eventWizard.getDate().getTimeInMillis());
            }
            UiEngine.getInstance(FindEventsView.this).handleUiCmd(8023,
                    new Object[] {key}, null);

        }

        /**
         * Cancels by sending an EventSearchRequest built with 1005 and request type 3 through
         * command 8024, with this same callback as the receiver.
         */
        protected void cancelRequest() {
            EventSearchRequest req = new EventSearchRequest(1005);
            req.setRequestType(3);
            UiEngine.getInstance(FindEventsView.this).handleUiCmd(8024, new Object[] { req },
                    callback);
        }

        /**
         * Routes the callback's dialogs through the Activity's managed dialogs, which are built by
         * onCreateDialog below.
         */
        protected void showDemandDialog(int dialog) {
            FindEventsView.this.showDialog(dialog);

        }

        protected void dismissDemandDialog(int dialog) {
            FindEventsView.this.dismissDialog(dialog);

        }
    };
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // Three IDs return the callback's own error, progress and time-out dialogs; one returns
        // the exit confirmation opened from the menu. Any other ID yields null.
        return id == 3927453 ? callback.getErrorDialog() : 
               id == 3927451 ? callback.getProgressDialog() :
               id == 3927452 ? callback.getTimeOutDialog() : 
               id == 3927450 ? UiUtilities.getExitConfirmDialog(this) :
               null;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back with non-empty text shows a confirmation alert and returns false without calling
        // super, so this key press does not reach the default handling. With empty text, Back
        // behaves normally.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mName.getText().length() > 0) {
                UiUtilities.showAlertDialog(this, R.string.IDS_CHANGES_WILL_BE_LOST_CONTINUE, R.string.IDS_YES,
                        R.string.IDS_NO);
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    };
    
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
                // Clear All empties the text, restores the location button's defaults, completes
                // and refreshes its selection, then resets the wizard filters. Saved history is
                // left as it is.
                mName.setText("");
                mDropDownBtn.restoreDefaultValues();
                mDropDownBtn.OnLocSelectCompleted();
                mDropDownBtn.refreshState();
                eventWizard.reset();
                returnValue = true;
                break;
            default:
                returnValue = false;
                break;
            }
        return returnValue;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageUtil.updateLocaleInfo(this);
    }

    @Override
    public Resources getResources() {
        // Runs LanguageUtil.updateLocaleInfo before every resource lookup, including the string
        // lookups made while building this screen.
        LanguageUtil.updateLocaleInfo(this);
        return super.getResources();
    }
}
