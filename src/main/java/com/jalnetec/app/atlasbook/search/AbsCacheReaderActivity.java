/*
 * Base for result screens that page through a CacheManager cache named by an int key from the
 * intent. Subclasses render a window of results, report the highlighted row and fetch more on
 * demand. The base keeps the window bounds, reloads them from the cache on resume and restore, and
 * moves them on next and prev. It writes the highlight back on pause and on state save. A missing
 * or empty cache closes the screen.
 */
package com.jalnetec.app.atlasbook.search;

import android.app.Activity;
import android.os.Bundle;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.log.Nimlog;

public abstract class AbsCacheReaderActivity extends Activity {

    /**
     * Key of this screen's cache; -1 when the intent carries none.
     */
    protected int mCacheKey;
    /**
     * Window bounds are 1-based and inclusive, so first - 1 is the zero-based index of the
     * window's first item.
     */
    protected int first = 1;
    protected int last = 1;
    protected boolean hasMore;
    /**
     * Evaluated once at construction, giving 1; afterwards it is overwritten from the third
     * element of each range array.
     */
    protected int duration  = last - first+ 1;
    protected int listHighLight;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCacheKey = getIntent().getIntExtra("KEY_OF_CACHE", -1);
        Nimlog.w(this, "Get key " + mCacheKey);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CacheManager.ResultCacheInfo cache = getCacheInfoOfThisView();
        // calculateRange returns the new first, last and duration in that order.
        if (cache != null && cache.getResultData().size() != 0) {
            int[] rangeData = cache.calculateRange();
            first = rangeData[0];
            last = rangeData[1];
            duration = rangeData[2];
            // Keeps the stored highlight modulo 10, e.g. a stored 23 gives row 3.
            listHighLight = cache.getCurrentHighLight() % 10;
            fillViewsWithCache(cache);
        } else {
            finish();
            Nimlog.w(this, "No cache for key when resume " + mCacheKey + ", finish.");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The stored highlight is never below first - 1; e.g. with first = 11 and highlight 4, the
        // value 10 is stored, the zero-based index of the window's first item.
        UiEngine.getInstance(this).getCacheManager().storeCurrentHighlight
        (mCacheKey, getHighlightPosition() > (first-1) ? getHighlightPosition() : (first -1));
        Nimlog.i(this, "Save key " + mCacheKey + " highlight " +
        		(getHighlightPosition() > (first -1) ? getHighlightPosition() : (first -1)));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the key lets onRestoreInstanceState recover it when the activity is recreated.
        outState.putInt("KEY_OF_CACHE", mCacheKey);
        UiEngine.getInstance(this).getCacheManager().storeCurrentHighlight
                (mCacheKey, getHighlightPosition() > (first -1) ? getHighlightPosition() : (first -1));
        Nimlog.i(this, "Save key " + mCacheKey + " highlight " +
        		(getHighlightPosition() > (first -1) ? getHighlightPosition() : (first -1)));
    }

    /**
     * Same clamp to first - 1 as onPause, but for a caller-given key.
     */
    protected void saveHighlight(int key, int highlight) {
    	UiEngine.getInstance(this).getCacheManager().storeCurrentHighlight
                (key, highlight > (first-1) ? highlight : (first - 1));
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Keeps the current key if the bundle lacks one; a negative key closes the screen.
        mCacheKey = savedInstanceState.getInt("KEY_OF_CACHE", mCacheKey);
        Nimlog.w(this, "Restore key " + mCacheKey);
        if (mCacheKey >= 0) {
            CacheManager.ResultCacheInfo cache = getCacheInfoOfThisView();
            if (cache != null && cache.getResultData().size() != 0) {
                int[] rangeData = cache.calculateRange();
                first = rangeData[0];
                last = rangeData[1];
                duration = rangeData[2];
                fillViewsWithCache(cache);
            } else {
                finish();
                Nimlog.w(this, "No cache for key " + mCacheKey + ", finish.");
            }
        } else {
            finish();
        }
    }

    protected void handleKeyReply(ISdkReply.KeyReply kp) {
        int key = kp.getKey();
        // A reply key of -999 is treated as no results.
        if (key == -999) {
            emptyResult();
        } else {
            CacheManager.ResultCacheInfo cache = UiEngine.getInstance(this)
                    .getCacheManager().readCache(key);
            if (cache != null && cache.getResultData() != null && cache.getResultData().size() > 0) {
                // The reply's cache is shown from its next range, and the current highlight is
                // stored under the reply's key rather than mCacheKey.
                int[] rangeData = cache.calculateNextRange();
                first = rangeData[0];
                last = rangeData[1];
                duration = rangeData[2];
                saveHighlight(key, listHighLight);
                fillViewsWithCache(cache);
            } else {
                emptyResult();
            }
        }
    }

    protected CacheManager.ResultCacheInfo getCacheInfoOfThisView() {
        return UiEngine.getInstance(this).getCacheManager().readCache(mCacheKey);
    }

    protected void showNext() {
        Nimlog.i(this, "show next");
        CacheManager.ResultCacheInfo cache = getCacheInfoOfThisView();
        // When the cache reports that more results are needed, the subclass fetches them and the
        // window stays put; otherwise the next range comes from data already cached.
        if (cache.needRequestMore()) {
            requestForMore();
        } else {
            int[] rangeData = cache.calculateNextRange();
            first = rangeData[0];
            last = rangeData[1];
            duration = rangeData[2];
            fillViewsWithCache(cache);
        }
    }

    protected void showPrev() {
        Nimlog.i(this, "show prev");
        CacheManager.ResultCacheInfo cache = getCacheInfoOfThisView();
        int[] rangeData = cache.calculatePrevRange();
        first = rangeData[0];
        last = rangeData[1];
        duration = rangeData[2];
        fillViewsWithCache(cache);
    }

    /**
     * Shows a no-results alert; the screen stays open.
     */
    protected void emptyResult() {
        UiUtilities.showAlertDialog(this, R.string.IDS_NO_RESULTS_FOUND,
                0, R.string.IDS_OK);
    }

    protected abstract void fillViewsWithCache(CacheManager.ResultCacheInfo cache);

    protected abstract int getHighlightPosition();

    protected abstract void requestForMore();
}
