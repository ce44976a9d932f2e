/*
 * Lists cached event summaries one day at a time, showing a category label per row, with header
 * arrows that step between days. fillViewsWithCache hands the cache's table to populateList.
 * populateList groups summaries by their time stamp into mSetByDate, then showListByDay fills the
 * list and changeHeaderView sets the arrows and the day label. Tapping a row starts a background
 * thread that issues command 8006 with a search built from that summary's filter. The reply comes
 * back through SearchCallBack on the handler, which either shows a no-results alert or passes the
 * returned key to command 8023.
 */
package com.jalnetec.app.atlasbook.search;

import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.sdk.EventSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.SearchCondition;
import com.jalnetec.app.atlasbook.fileset.Category;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.EventSummary;
import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.search.event.EventSearchParameters;
import com.jalnetec.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;

public class EventSummaryResultList extends AbsCacheReaderActivity {

    /**
     * Maps day index to a map of row index to summary. Days are numbered in the order each time
     * stamp first appears, and rows within a day in data order, both from 0 without gaps, which
     * showListByDay and handleListItemClick rely on.
     */
    private Hashtable<Integer, Hashtable<Integer, EventSummary>> mSetByDate = new Hashtable<Integer, Hashtable<Integer, EventSummary>>();

    private int highlight;

    private Thread mFindEventPlaceThread;

    /**
     * Summaries whose category name equals this, ignoring case, are left out of every day.
     */
    private final String CATEGORY_ALL = "all";

    private ListView mList;

    private ArrayList<String> mListData;

    private TextView mTimeText;

    private ImageView mPrev;

    private ImageView mNext;

    private Hashtable<Integer, Object> mDataSet;

    private long mFirstTime;

    /**
     * Zero-based index into mSetByDate of the day on screen; populateList resets it to 0 when out
     * of range.
     */
    private int mCurrentShowingDay;

    /**
     * Moved by one day per arrow step to follow the shown day; the header label itself comes from
     * the summaries' times.
     */
    private Calendar mCalendar;

    private Hashtable<Integer, Integer> realPosMap = new Hashtable<Integer, Integer>();

    /**
     * Counts day steps: up on next, down on prev, back to 1 when no direction is set.
     */
    private int mCurrentResults = 1;

    private String mFirstTimeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.res_list_with_header);

        ((TextView)findViewById(R.id.l_r_title_info)).setText(R.string.IDS_EVENTS);
        // The cache is read here only for its extras: EVENT_SEARCH_DAY as the initial label and
        // EVENT_SEARCH_TIME in milliseconds, falling back to the current time when the latter is
        // absent.
        CacheManager.ResultCacheInfo cache = this.getCacheInfoOfThisView();
        mCalendar = Calendar.getInstance();
        if (cache != null) {
            mFirstTimeText = (String)cache.getExtra("EVENT_SEARCH_DAY");
            if (cache.getExtra("EVENT_SEARCH_TIME") != null) {
                // Unboxing cast, so the extra must be stored as a Long.
                mFirstTime = (Long)cache.getExtra("EVENT_SEARCH_TIME");
                mCalendar.setTimeInMillis(mFirstTime);
            }
            else {
                mCalendar.setTimeInMillis(System.currentTimeMillis());
            }
            Nimlog.i(this, "EVT" + Utilities.getDateByCalendar(mCalendar));
        }
        // fall back to "today" when the cache gives no day label
        if (mFirstTimeText == null) {
            mFirstTimeText = getString(R.string.IDS_TODAY);
        }

        mTimeText = (TextView)findViewById(R.id.l_r_header_info);
        mTimeText.setText(mFirstTimeText);
        mPrev = (ImageView)findViewById(R.id.nb_left);
        mNext = (ImageView)findViewById(R.id.nb_right);
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // moveTo is set before the step so changeHeaderView can tell which way the counter
                // moves.
                moveTo = next;
                showNextDay();
            }
        });
        mPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveTo = prev;
                showPrevDay();
            }
        });
        mList = (ListView)findViewById(R.id.res_wh_list);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the row key within the shown day, since showListByDay adds labels in
                // key order 0..n-1.
                handleListItemClick(position);
            }

        });
        ImageView divider = (ImageView)findViewById(R.id.l_r_bottom_divider);
        divider.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mList.setSelection(listHighLight);

    }

    protected void handleListItemClick(final int position) {
        final EventSummary summary = this.mSetByDate.get(mCurrentShowingDay).get(position);
        Nimlog.i(this, "search for " + summary.getCategory().getName());
        // The search runs off the UI thread; its result reaches the activity through callback,
        // whose base class is given the handler.
        mFindEventPlaceThread = new Thread("FIND_EVT_CONTENT_REQ") {
            @Override
            public void run() {

                // A 0,0 point is given as the search centre, and the summary's filter is the only
                // criterion added.
                GPSPoint tmp = new GPSPoint(0.0, 0.0);
                EventSearchParameters esp = new EventSearchParameters(tmp);
                esp.addFilter(summary.getSearchFilter());

                SearchCondition sc = new SearchCondition();
                sc.setWhere(3);
                sc.setSearchParameters(esp);
                sc.setCacheType((byte) 3);

                UiEngine.getInstance(EventSummaryResultList.this).handleUiCmd(
                        8006,
                        new Object[] {
                                sc, true, false
                        }, callback);
            }
        };
        mFindEventPlaceThread.start();

    }

    /**
     * Created during construction on the thread that builds the activity; BaseCallback gets it
     * through the SearchCallBack constructor.
     */
    private Handler handler = new Handler();

    /**
     * One instance serves every search from this screen, and cancelRequest passes it again.
     */
    private SearchCallBack callback = new SearchCallBack();

    class SearchCallBack extends BaseCallback {

        SearchCallBack() {
            super(EventSummaryResultList.this, handler);
        }

        @Override
        protected void OnResult(int cmdId, ISdkReply reply) {
            // The reply must be a KeyReply; -999 shows the no-results alert, and any other key is
            // handed unchanged to command 8023.
            int key = ((ISdkReply.KeyReply)reply).getKey();
            if (key == -999) {
                UiUtilities.showAlertDialog(EventSummaryResultList.this, R.string.IDS_NO_RESULTS_FOUND, 0, R.string.IDS_OK);
            } else {
                UiEngine.getInstance(EventSummaryResultList.this).handleUiCmd(
                        8023,
                        new Object[] {
                            key
                        }, null);
            }
        }

        @Override
        protected void cancelRequest() {
            // Cancelling sends a new EventSearchRequest with ID 1005 and type 3 through command
            // 8024, using the same callback.
            EventSearchRequest req = new EventSearchRequest(1005);
            req.setRequestType(3);
            UiEngine.getInstance(EventSummaryResultList.this).handleUiCmd(8024, new Object[] {
                    req
            }, callback);
        }

        @Override
        protected void showDemandDialog(int dialog) {
            // The dialog IDs requested here are resolved by onCreateDialog to this callback's
            // dialogs.
            EventSummaryResultList.this.showDialog(dialog);
        }

        @Override
        protected void dismissDemandDialog(int dialog) {
            EventSummaryResultList.this.dismissDialog(dialog);
        }

    }

    /**
     * For example, summaries [T1 with category all, T1, T2, T1] give day 0 with two rows (items 1
     * and 3) and day 1 with one row (item 2), while item 0 is skipped.
     */
    private void populateList() {
        int count = mDataSet.size();

        int dateIndex = 0;

        HashMap<Long, Integer> timestamp_dayIndex_mapping = new HashMap<Long, Integer>();
        for (int i = 0; i < count; i++) {
            EventSummary summary = (EventSummary)mDataSet.get(i);
            if (summary.getCategory().getName().equalsIgnoreCase(CATEGORY_ALL)) {
                continue;
            }
            Integer tmp = timestamp_dayIndex_mapping.get(summary.getTime());
            Hashtable<Integer, EventSummary> oneday;
            if (tmp == null) {
                timestamp_dayIndex_mapping.put(summary.getTime(), dateIndex);
                oneday = new Hashtable<Integer, EventSummary>();
                oneday.put(oneday.size(), summary);
                mSetByDate.put(dateIndex, oneday);
                dateIndex++;
            }
            else {
                oneday = mSetByDate.get(tmp);
                oneday.put(oneday.size(), summary);
            }
        }

        // An out-of-range day falls back to 0; with no days at all the method returns without
        // setting an adapter or header.
        if (mCurrentShowingDay > mSetByDate.size() - 1 || mCurrentShowingDay < 0) {
            mCurrentShowingDay = 0;
        }
        if (mSetByDate.isEmpty()) {
            return;
        }
        showListByDay(mCurrentShowingDay);
    }

    private void showNextDay() {
        if (mCurrentShowingDay < mSetByDate.size() - 1) {
            showListByDay(mCurrentShowingDay + 1);
            mCalendar.add(Calendar.DAY_OF_MONTH, 1);
            changeHeaderView();
        }
    }

    private void showPrevDay() {
        if (mCurrentShowingDay > 0) {
            showListByDay(mCurrentShowingDay - 1);
            mCalendar.add(Calendar.DAY_OF_MONTH, -1);
            changeHeaderView();
        }
    }

    private void showListByDay(int day) {
        mCurrentShowingDay = day;
        Hashtable<Integer, EventSummary> dayset = mSetByDate.get(day);
        int count = dayset.size();
        Nimlog.i(this, "day " + day + "count " + count);
        mListData = new ArrayList<String>();
        realPosMap.clear();
        for (int i = 0; i < count; i++) {
            EventSummary es = dayset.get(i);
            String cate = null;
            // Prefers the resource engine's name for the summary's category code, and falls back
            // to the summary's own category name.
            Category poiCat = UiEngine.getInstance(this).getResourceEngine().getEventCategoryByCode(es.getCategory().getCode());
            if (poiCat != null) { // we recognized this category
                cate = poiCat.getName();
            } else {  //we failed to identify this? Just use event category as label.
                cate = es.getCategory().getName();
            }
            mListData.add(cate);
        }

        // Each string is bound to the evt_sum_text view inside one event_summary_list_item row.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.event_summary_list_item, R.id.evt_sum_text, mListData);
        mList.setAdapter(adapter);
        changeHeaderView();
    }

    private int next = 1;

    private int prev = 0;

    /**
     * -1 matches neither next nor prev, so headers drawn before any arrow click reset the counter
     * to 1.
     */
    private int moveTo = -1;

    private void changeHeaderView() {

        // show results
        if (moveTo == next) {
            mCurrentResults++;
        }
        else if (moveTo == prev) {
            mCurrentResults--;
        }
        else {
            mCurrentResults = 1;
        }

        // left arrow
        if (mCurrentShowingDay == 0) {
            mPrev.setEnabled(false);
            mPrev.setClickable(false);
        }
        else {
            mPrev.setEnabled(true);
            mPrev.setClickable(true);
        }

        // right arrow
        if (mCurrentShowingDay == mSetByDate.size() - 1) {
            mNext.setEnabled(false);
            mNext.setClickable(false);
        }
        else {
            mNext.setEnabled(true);
            mNext.setClickable(true);
        }

        // day text
        Hashtable<Integer, EventSummary> mDaySeries = mSetByDate.get(mCurrentShowingDay);
        // The label uses the first summary's time. getOffset returns milliseconds, so UTC+2 gives
        // 7200 seconds, which is passed as -7200 to the conversion.
        long time = mDaySeries.get(0).getTime();
        Calendar c = Calendar.getInstance();
        int offset = c.getTimeZone().getOffset(time) / 1000;
        if (isToday(time, -offset)) {
            mTimeText.setText(R.string.IDS_TODAY);
        }
        else {
            mTimeText.setText(Utilities.getDateByTime(DateTimeUtil.getJavaTimeFromGPSTime(time,
                    -offset)));
        }

    }

    /**
     * Compares the formatted dates of the converted time and now, so "today" depends only on what
     * getDateByTime prints.
     */
    private boolean isToday(long time, int offset) {
        long inputTime = DateTimeUtil.getJavaTimeFromGPSTime(time, offset);
        String inputDateStr = Utilities.getDateByTime(inputTime);
        long currentTime = System.currentTimeMillis();
        String currentDateStr = Utilities.getDateByTime(currentTime);
        return inputDateStr.equalsIgnoreCase(currentDateStr);
    }

    @Override
    protected void requestForMore() {
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // IDs 3927451 to 3927453 return the callback's progress, timeout and error dialogs,
        // 3927450 the exit confirmation, and any other ID null.
        return id == 3927453 ? callback.getErrorDialog()
                : (id == 3927451 ? callback.getProgressDialog()
                        : (id == 3927452 ? callback.getTimeOutDialog()
                                : (id == 3927450) ? UiUtilities.getExitConfirmDialog(this)
                                        : null));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater influater = this.getMenuInflater();
        influater.inflate(R.menu.basic_option_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        // Only home and exit are handled here; any other item returns false.
        switch (item.getItemId()) {
            case R.id.menu_home:
                MenuHelper.homeMenuPressed(this);
                ret = true;
                break;
            case R.id.menu_exit:
                showDialog(3927450);
                ret = true;
                break;
            default:
                break;
        }
        return ret;
    }

    @Override
    protected void fillViewsWithCache(CacheManager.ResultCacheInfo cache) {
        // The day grouping is rebuilt from this table each time the cache is delivered.
        mDataSet = cache.getResultData();
        populateList();
    }

    @Override
    protected int getHighlightPosition() {
        // Returns whatever highlight holds; this class never assigns it, so it stays at its
        // default of 0.
        return highlight;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Locale info is reapplied after a configuration change, as in the POI list.
        LanguageUtil.updateLocaleInfo(this);
    }

    @Override
    public Resources getResources() {
        // Refreshed before every resources lookup so strings follow LanguageUtil's locale.
        LanguageUtil.updateLocaleInfo(this);
        return super.getResources();
    }

}
