/*
 * Shows one page of cached movie search results as a list, with a header that gives the result
 * range and previous/next arrows, and starts follow-up searches from that list. The inherited page
 * bounds first and last, hasMore, mCacheKey and listHighLight come from the cache-reader base
 * activity. fillViewsWithCache loads the cached results into mDataSet, then changeHeaderView and
 * populateList draw the current page from them. A row tap sends a UI command with the cache key,
 * and the context menu starts a theater search for that movie on a background thread.
 * requestForMore asks for further results through MovieSearchCallback, and onCreateDialog uses the
 * dialog id to tell which of the two callbacks a progress, error or timeout dialog belongs to.
 */
package com.jalnetec.app.atlasbook.search;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.sdk.EventSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.SearchCondition;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.EventContent;
import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.search.event.MovieSearchParameters;

import java.util.ArrayList;
import java.util.Hashtable;

public class MovieResultList extends AbsCacheReaderActivity {
    /**
     * Built when the activity is constructed, so it binds to that thread's looper; both callbacks
     * and requestForMore post their work through it.
     */
    private Handler handler = new Handler();
    private ListView mList;
    private ImageView mPrev;
    private ImageView mNext;
    private TextView resultInfo;
    private int mSelectedPosition = 0;
    /**
     * mDataSet key of the last tapped row, handed out by getHighlightPosition.
     */
    private int hightlight;
    /**
     * Results keyed by 0-based index, while first and last are 1-based page bounds, so a page
     * reads keys first-1 through last-1.
     */
    private Hashtable<Integer, Object> mDataSet;
    private MovieSearchCallback callback = new MovieSearchCallback();
    private TheaterSearchCallback tCallback = new TheaterSearchCallback();
    private static final String KEY_NAME = "key_name";
    private static final String KEY_RATING = "key_rating";
    private static final String KEY_TIME = "key_time";
    private static final int CTX_THEATER = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.res_list_with_header);
        ((TextView) findViewById(R.id.l_r_title_info)).setText(R.string.IDS_MOVIES);

        // Falls back to the now-playing label when there is no cache or it has no play-time extra;
        // the label decides below whether the showtimes menu is offered.
        String playtime = "";
        CacheManager.ResultCacheInfo cache = getCacheInfoOfThisView();
        if (cache != null) {
            playtime = (String) cache.getExtra("MOVIE_PLAY_TIME");
        }
        if (playtime == null) {
            playtime = getString(R.string.IDS_NOW_PLAYING);
        }
        resultInfo = (TextView) findViewById(R.id.l_r_header_info);
        resultInfo.setTypeface(Typeface.DEFAULT_BOLD);
        TextView title = (TextView) findViewById(R.id.list_title);
        title.setVisibility(View.VISIBLE);
        title.setText(playtime);

        mPrev = (ImageView) findViewById(R.id.nb_left);
        mNext = (ImageView) findViewById(R.id.nb_right);
        mNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showNext();
            }
        });
        mPrev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPrev();
            }
        });

        mList = (ListView) findViewById(R.id.res_wh_list);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The row position is relative to the page, so adding first - 1 turns it into an
                // mDataSet key; for example first 11 and row 2 give key 12.
                hightlight = first + arg2 - 1;
                UiEngine.getInstance(MovieResultList.this).handleUiCmd(
                        8009, new Object[] { 6, mCacheKey }, null);
            }
        });

        // The showtimes context menu is only attached when the list is not the coming-soon list.
        if (!playtime.equals(getString(R.string.IDS_COMING_SOON))) {
            mList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    menu.add(CTX_THEATER, CTX_THEATER, 0, R.string.IDS_SHOWTIMES);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the inherited selection when the activity comes back to the front.
        mList.setSelection(listHighLight);
    }

    /**
     * Previous is enabled only past the first page. Next is enabled when cached items follow last,
     * or when last is at the end of the cache and hasMore is set. With 25 cached items, last 20
     * enables next; with last 25 and hasMore false, next is disabled.
     */
    protected void changeHeaderView() {
        if (first > 1) {
            mPrev.setClickable(true);
            mPrev.setEnabled(true);
        } else {
            mPrev.setClickable(false);
            mPrev.setEnabled(false);
        }
        if (last < mDataSet.size()) {
            mNext.setClickable(true);
            mNext.setEnabled(true);
        } else if (last == mDataSet.size()) {
            if (hasMore) {
                mNext.setEnabled(true);
                mNext.setClickable(true);
            } else {
                mNext.setEnabled(false);
                mNext.setClickable(false);
            }
        }
        // The header shows the 1-based range of the current page, such as 11 - 20.
        String infoText = getString(R.string.IDS_RESULTS) + " " + first + " - "
                + last;
        resultInfo.setText(infoText);
    }

    private void populateList() {

        ArrayList<Hashtable<String, Object>> set = new ArrayList<Hashtable<String, Object>>();

        // With first 11 and last 20 this reads keys 10 through 19, ten rows. Every key in that
        // range must be present, or the null content fails on getName.
        for (int i = first - 1; i < last; i++) {
            EventContent content = (EventContent) mDataSet.get(Integer.valueOf(i));
            Nimlog.i(this, content.getName());
            Nimlog.i(this, " " + content.getRatingStar());
            Nimlog.i(this, content.getMPAARating());
            Hashtable<String, Object> row = new Hashtable<String, Object>();

            String mpaa = content.getMPAARating();
            String mpaaR = "";
            // The MPAA rating is appended in parentheses only when it is non-empty.
            if ((mpaa != null) && (mpaa.length() != 0)) {
                mpaaR = "    " + "(" + mpaa + ")";
            }
            float rating = Utilities.getRating(content.getRatingStar());

            row.put(KEY_NAME, content.getName() + mpaaR);
            row.put(KEY_RATING, Float.valueOf(rating));
            // The time column is always bound to an empty string in this list.
            row.put(KEY_TIME, "");

            set.add(row);
        }

        SimpleAdapter adapter = new SimpleAdapter(this, set, R.layout.movie_list_item, new String[] { KEY_NAME,
                KEY_RATING, KEY_TIME }, new int[] { R.id.movie_item_name, R.id.movie_item_rating,
                R.id.movie_item_time });
        adapter.setViewBinder(new CustomViewBinder());
        mList.setAdapter(adapter);

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Nimlog.i(this, item.getTitle() + " " + info.position);
        switch (item.getItemId()) {
        case CTX_THEATER:
            // The context menu position is page-relative too, so it is shifted by first - 1 like
            // row taps.
            handleSeachTheater(first + info.position - 1);
            break;
        default:
            Nimlog.e(this, "Undefined switch case.");
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Stores the position so TheaterSearchCallback reads the same movie when the reply arrives.
     * The request's cache type is 25 when this view's cache type is 22, and 4 otherwise. The
     * command runs on a new thread, so the menu handler returns at once.
     */
    private void handleSeachTheater(int position) {
        EventContent content = (EventContent) mDataSet.get(Integer.valueOf(position));
        String searchKey = content.getFilter(0).getValue();
        Nimlog.i(this, "search key " + searchKey);
        mSelectedPosition = position;
        final SearchCondition sc = new SearchCondition();
        if (getCacheInfoOfThisView().getCacheType() == 22) {
            sc.setCacheType((byte) 25);
        } else {
            sc.setCacheType((byte) 4);
        }

        sc.setWhere(3);
        GPSPoint templetePoint = new GPSPoint(0, 0);
        // The parameters carry a point at 0,0 and identify the movie only through its search
        // filter.
        MovieSearchParameters param = new MovieSearchParameters(templetePoint);

        param.setSearchID(content.getSearchFilter());
        sc.setSearchParameters(param);
        new Thread("FIND_THT_REQ") {
            @Override
            public void run() {
                UiEngine.getInstance(MovieResultList.this).handleUiCmd(8032, new Object[] { sc }, tCallback);
            }
        }.start();

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids 3927461 to 3927463 return tCallback's dialogs, which it opens with a +10 shift in
        // showDemandDialog. Ids 3927451 to 3927453 return callback's dialogs, and 3927450 returns
        // the exit confirmation. Any other id yields null.
        return id == 3927463 ? tCallback.getErrorDialog()
                : id == 3927461 ? tCallback.getProgressDialog() : id == 3927462 ? tCallback.getTimeOutDialog()
                        : id == 3927453 ? callback.getErrorDialog() : id == 3927451 ? callback.getProgressDialog()
                                : id == 3927452 ? callback.getTimeOutDialog()
                                        : id == 3927450 ? UiUtilities.getExitConfirmDialog(this) : null;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.basic_option_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
        case R.id.menu_home:
            MenuHelper.homeMenuPressed(this);
            ret = true;
            break;
        case R.id.menu_exit:
            showDialog(3927450);
            ret = true;
            break;
        }
        return ret;
    }

    /**
     * Handles the theater search reply; a key of -999 means nothing was found, and then only an
     * alert is shown.
     */
    class TheaterSearchCallback extends BaseCallback {

        TheaterSearchCallback() {
            super(MovieResultList.this, MovieResultList.this.handler);
        }

        @Override
        protected void OnResult(int cmd, ISdkReply reply) {
            int key = ((ISdkReply.KeyReply) reply).getKey();
            if (key == -999) {
                UiUtilities.showAlertDialog(MovieResultList.this, R.string.IDS_NO_RESULTS_FOUND, 0, R.string.IDS_OK);
            } else {
                // Copies the name, star rating and MPAA rating of the movie saved by
                // handleSeachTheater into the new cache entry before the key is passed to command
                // 8020.
                EventContent content = (EventContent) mDataSet.get(Integer.valueOf(mSelectedPosition));
                String movieName = content.getName();
                int star = content.getRatingStar();
                String strMPAARating = content.getMPAARating();
                CacheManager.ResultCacheInfo cache;
                cache = UiEngine.getInstance(MovieResultList.this).getCacheManager().readCache(key);
                if (cache != null) {
                    cache.putExtra("MOVIE_NAME", movieName);
                    cache.putExtra("MOVIE_RATING_STAR", Integer.valueOf(star));
                    cache.putExtra("MOVIE_LEVEL", strMPAARating);
                }
                UiEngine.getInstance(MovieResultList.this).handleUiCmd(8020, new Object[] { key }, null);
            }
        }

        @Override
        protected void cancelRequest() {
            // Cancels by sending a type-3 request built with 1008 through command 8024, with this
            // callback as receiver; the movie callback does the same with 1009.
            EventSearchRequest req = new EventSearchRequest(1008);
            req.setRequestType(3);
            UiEngine.getInstance(MovieResultList.this).handleUiCmd(8024, new Object[] { req }, this);
        }

        void setProgressDialog(Dialog dialog) {
            // The dialog passed in must be a ProgressDialog, or the cast throws.
            mProgressDialog = (ProgressDialog) dialog;
        }

        @Override
        protected void showDemandDialog(int which) {
            // Adding 10 moves the base ids into the 3927461 to 3927463 range, so onCreateDialog
            // returns this callback's dialogs and not MovieSearchCallback's.
            MovieResultList.this.showDialog(which + 10);
        }

        @Override
        protected void dismissDemandDialog(int which) {
            MovieResultList.this.dismissDialog(which + 10);
        }
    };

    class MovieSearchCallback extends BaseCallback {

        MovieSearchCallback() {
            super(MovieResultList.this, MovieResultList.this.handler);
        }

        @Override
        protected void OnResult(int cmd, ISdkReply reply) {
            handleKeyReply((ISdkReply.KeyReply) reply);
        }

        @Override
        protected void cancelRequest() {
            EventSearchRequest req = new EventSearchRequest(1009);
            req.setRequestType(3);
            UiEngine.getInstance(MovieResultList.this).handleUiCmd(8024, new Object[] { req }, this);
        }

        void setProgressDialog(Dialog dialog) {
            mProgressDialog = (ProgressDialog) dialog;
        }

        @Override
        protected void showDemandDialog(int which) {
            // Uses the ids unshifted, which onCreateDialog maps to callback's dialogs.
            MovieResultList.this.showDialog(which);
        }

        @Override
        protected void dismissDemandDialog(int which) {
            MovieResultList.this.dismissDialog(which);
        }
    };

    @Override
    protected void fillViewsWithCache(CacheManager.ResultCacheInfo cache) {
        // mDataSet and hasMore must be set first, since changeHeaderView and populateList both
        // read them.
        mDataSet = cache.getResultData();
        hasMore = cache.hasMore();
        changeHeaderView();
        populateList();
    }

    /**
     * Sets RatingBar values from Float data and TextView text from String data. It returns true,
     * so the adapter does no binding of its own.
     */
    class RatingViewBinder implements SimpleAdapter.ViewBinder {
        @Override
        public boolean setViewValue(View view, Object data, String textRepresentation) {
            if (view instanceof RatingBar) {
                Float rating = (Float) data;
                ((RatingBar) view).setRating(rating.floatValue());
            }
            if (view instanceof TextView) {
                ((TextView) view).setText((String) data);
            }
            return true;
        }

    }

    @Override
    protected int getHighlightPosition() {
        return hightlight;
    }

    @Override
    protected void requestForMore() {
        // Posted through handler so the command is issued on the handler's thread, and callback
        // receives the reply.
        handler.post(new Runnable() {
            @Override
            public void run() {
                UiEngine.getInstance(MovieResultList.this).handleUiCmd(8018,
                        new Object[] { mCacheKey }, callback);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app's locale after every configuration change, so the strings follow the
        // chosen language.
        LanguageUtil.updateLocaleInfo(this);
    }

    @Override
    public Resources getResources() {
        // Refreshes the locale on every resource lookup, before the base resources are returned.
        LanguageUtil.updateLocaleInfo(this);
        return super.getResources();
    }
}
