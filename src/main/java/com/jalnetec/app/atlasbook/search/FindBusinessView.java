/*
 * Screen for searching places by an optional name, a location chosen in LocWizardDropDownBtn, and
 * a category from CategoryBoard. The find button stores the text in history category 0, then
 * handleSearch builds a SearchCondition and sends it from a worker thread: as command 8002 for
 * category "XCF" and 8004 otherwise. SearchCallBack.OnResult saves the reply key in mResultKey and
 * opens results by command 8014 for fuel results or 8011 otherwise. When the activity resumes with
 * a saved key, it finishes if that key's cache is missing or empty. Back cancels a running request
 * first, then steps back in the category board, then asks before discarding text.
 */
package com.jalnetec.app.atlasbook.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.jalnetec.app.atlasbook.core.sdk.FuelSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.LocalSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.SearchCondition;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.search.SearchInformation;
import com.jalnetec.nb.search.fuel.FuelSearchInformation;

import java.util.Arrays;

public class FindBusinessView extends Activity {
    /**
     * -999 marks "no result key", the same value OnResult treats as no results.
     */
    private int mResultKey = -999;
    private LocWizardDropDownBtn mDropDownBtn;
    private CategoryBoard mCateBoard;
    private Handler handler = new Handler();
    /**
     * Declared after handler so the callback's constructor receives a non-null Handler.
     */
    private SearchCallBack callback = new SearchCallBack();
    private SearchAutoCompleteTextView mName;
    private String[] strSearchResult;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.find_base_view);
        ((TextView) findViewById(R.id.fb_name)).setText(R.string.IDS_PLACES);

        mName = (SearchAutoCompleteTextView) findViewById(R.id.fb_text);
        mName.setHintRes(R.string.IDS_PLACE_NAME_OPTIONAL);
        // Prefills the name from the "search_what" extra when the caller supplies one.
        if (getIntent().getStringExtra("search_what") != null)
            mName.setText(getIntent().getStringExtra("search_what"));
        strSearchResult = UiEngine.getInstance(this).getDBEngine().getSearchHistoryMgr().fetchByCategory(0);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, strSearchResult);
        mName.setAdapter(adapter);

        ImageButton findBtn = (ImageButton) findViewById(R.id.fb_text_more);
        findBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // There is no empty check here: an empty name still searches by category and
                // location.
                addToHistory();
                handleSearch(mCateBoard.getCurrentSelectedCateCode());
            }
        });

        LinearLayout spnrParent = (LinearLayout) findViewById(R.id.fb_spinner_container);
        mDropDownBtn = new LocWizardDropDownBtn(this);
        mDropDownBtn.setType((byte) 1);
        spnrParent.addView(mDropDownBtn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mCateBoard = new CategoryBoard(this);
        LinearLayout listParent = (LinearLayout) findViewById(R.id.fb_list_parent);
        listParent.addView(mCateBoard, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
        // Choosing a category starts no search; only the find button does.
        mCateBoard.setOnCategorySelectedListener(new CategoryBoard.OnCategorySelectedListener() {
            public void onCategorySelected(View child, String tag) {
            }
        });
    }

    /**
     * Same history update as the address screen, but for category 0. Only non-empty text that
     * Utilities.addToHistory accepts (not -1) is appended, and the array is then re-sorted and
     * re-wrapped in a new adapter.
     */
    protected void addToHistory() {
        try {
            String text = mName.getText().toString();
            if (null != text && text.length() > 0 && Utilities.addToHistory(this, 0, text) != -1) {
                String[] strAyyTmp = new String[strSearchResult.length + 1];
                System.arraycopy(strSearchResult, 0, strAyyTmp, 0, strSearchResult.length);
                strAyyTmp[strAyyTmp.length - 1] = text;
                Arrays.sort(strAyyTmp);
                strSearchResult = strAyyTmp;
                adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, strSearchResult);
                mName.setAdapter(adapter);
            }
        } catch (NimAppException e) {
            Nimlog.e(this, e.toString());
        }
    }

    /**
     * Location type 2 takes latitude and longitude from the selected place. Any other type is
     * passed to setWhere unchanged.
     */
    protected void handleSearch(final String categoryCode) {
        final SearchCondition sc = new SearchCondition();
        if (mDropDownBtn.getLocationType() == 2) {
            sc.setWhere(2);
            Location loc = mDropDownBtn.getAndUseSelectedPlace().getLocation();
            sc.setLatitude(loc.getLatitude());
            sc.setLongitude(loc.getLongitude());
        } else {
            sc.setWhere(mDropDownBtn.getLocationType());
        }
        sc.setCateCode(categoryCode);
        sc.setSearchText(mName.getText().toString());

        // The command is sent off the UI thread. The condition and category are final so the
        // thread can capture them.
        Thread workingThread = new Thread("FIND_BUS") {
            public void run() {
                // the "XCF" category is searched through the fuel search
                if (!categoryCode.equals("XCF")) {
                    // The cache type records which search produced the result: 0 for local search,
                    // 1 for the "XCF" fuel search.
                    sc.setCacheType((byte) 0);
                    UiEngine.getInstance(FindBusinessView.this).handleUiCmd(8004, new Object[] { sc }, callback);
                } else {
                    sc.setCacheType((byte) 1);
                    UiEngine.getInstance(FindBusinessView.this).handleUiCmd(8002, new Object[] { sc }, callback);
                }
            }
        };
        workingThread.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in priority order: cancel an active request, leave a category's
        // children, confirm discarding typed text, and otherwise fall through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (callback.isProcessingRequest()) {
                callback.cancelRequest();
            } else if (mCateBoard.isShowingChildren()) {
                mCateBoard.backToPrev();
            } else {
                if (mName.getText().length() > 0) {
                    UiUtilities.showAlertDialog(this, R.string.IDS_CHANGES_WILL_BE_LOST_CONTINUE, R.string.IDS_YES, R.string.IDS_NO);
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            }
        }
        return false;
    }

    private void cancelRequest() {
        LocalSearchRequest req = new LocalSearchRequest();
        req.setRequestType(3);
        UiEngine.getInstance(FindBusinessView.this).handleUiCmd(8024, new Object[] { req }, callback);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return id == 3927453 ? callback.getErrorDialog() : id == 3927451 ? callback.getProgressDialog()
                : id == 3927452 ? callback.getTimeOutDialog()
                : id == 3927450 ? UiUtilities.getExitConfirmDialog(this) : null;
    }

    protected void onPrepareDialog(int id, Dialog dialog) {
        if (id == 3927453)
            dialog = callback.getErrorDialog();
        else if (id == 3927452)
            dialog = callback.getTimeOutDialog();
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.option_menu_with_clear, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_home:
                MenuHelper.homeMenuPressed(this);
                return true;
            case R.id.menu_exit:
                showDialog(3927450);
                return true;
            case R.id.menu_clear_all:
                clearAll();
                return true;
            default:
                return false;
        }
    }

    /**
     * Empties the name, restores the drop-down's default location and refreshes it, then resets
     * the category board.
     */
    private void clearAll() {
        mName.setText("");
        mDropDownBtn.restoreDefaultValues();
        mDropDownBtn.OnLocSelectCompleted();
        mDropDownBtn.refreshState();
        mCateBoard.reset();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mResultKey is set only by OnResult. If the cache for that key is gone or empty, the
        // activity finishes instead of showing stale state. Otherwise the key is reset to -999.
        if (mResultKey != -999) {
            CacheManager.ResultCacheInfo cache = UiEngine.getInstance(this).getCacheManager().readCache(mResultKey);
            if (cache == null || cache.getResultData().size() == 0) {
                finish();
                Nimlog.w(this, "No cache for key when resume " + mResultKey + ", finish.");
                return;
            }
        }
        mResultKey = -999;
    }

    public Resources getResources() {
        LanguageUtil.updateLocaleInfo(this);
        return super.getResources();
    }

    class SearchCallBack extends BaseCallback {
        SearchCallBack() {
            super(FindBusinessView.this, handler);
        }

        protected void OnResult(int cmd, ISdkReply reply) {
            // Assigned before the check, so a -999 reply leaves the sentinel in place and onResume
            // skips its cache test.
            mResultKey = ((ISdkReply.KeyReply) reply).getKey();
            if (mResultKey == -999) {
                UiUtilities.showAlertDialog(FindBusinessView.this, R.string.IDS_NO_RESULTS_FOUND, 0, R.string.IDS_OK);
            } else {
                SearchInformation si = UiEngine.getInstance().getCacheManager().readCache(mResultKey).getSearchResult();
                // The type of the cached search result chooses the display command: 8014 for fuel
                // results, 8011 for the others.
                if (si instanceof FuelSearchInformation) {
                    UiEngine.getInstance(FindBusinessView.this)
                            .handleUiCmd(8014, new Object[] { mResultKey }, null);
                } else {
                    UiEngine.getInstance(FindBusinessView.this).handleUiCmd(8011,
                            new Object[] { mResultKey }, null);
                }
            }
        }

        protected void cancelRequest() {
            // The cancel request's type follows the currently selected category, so a fuel search
            // is cancelled with a FuelSearchRequest.
            if (mCateBoard.getCurrentSelectedCateCode().equalsIgnoreCase("XCF")) {
                FuelSearchRequest req = new FuelSearchRequest();
                req.setRequestType(3);
                UiEngine.getInstance(FindBusinessView.this).handleUiCmd(8024, new Object[] { req }, callback);
            } else {
                LocalSearchRequest req = new LocalSearchRequest();
                req.setRequestType(3);
                UiEngine.getInstance(FindBusinessView.this).handleUiCmd(8024, new Object[] { req }, callback);
            }
        }

        /**
         * Routes the callback's dialog requests to the activity's managed dialogs, which are built
         * in onCreateDialog.
         */
        protected void showDemandDialog(int which) {
            FindBusinessView.this.showDialog(which);
        }

        protected void dismissDemandDialog(int which) {
            FindBusinessView.this.dismissDialog(which);
        }
    }

}
