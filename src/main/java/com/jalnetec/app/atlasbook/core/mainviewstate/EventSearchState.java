/*
 * Runs the event step of the main view search sequence and turns its cached result into a table of
 * events for the controller. search stores the location in eventSummaryCallBack and issues command
 * 8006. That callback is a local MainViewStateCallBack class that shadows the base one: it records
 * a cache key on status 6, rebuilds the event table on status 1, then reports and advances the
 * sequence. openSearchList reuses the location held by that callback, so it depends on an earlier
 * search with a location. Cancelling raises isCanceled, which blocks only the final report, and
 * sends a REQUEST_CANCLE event request with command 8024.
 */
package com.jalnetec.app.atlasbook.core.mainviewstate;

import android.location.Location;

import com.jalnetec.app.atlasbook.core.CacheManager.ResultCacheInfo;
import com.jalnetec.app.atlasbook.core.MainviewController;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.UiEngine.UiCallBack;
import com.jalnetec.app.atlasbook.core.interfaces.ExtendedEvent;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;
import com.jalnetec.app.atlasbook.core.sdk.EventSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.SearchCondition;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.search.event.EventSearchParameters;
import com.jalnetec.util.DateTimeUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;

public class EventSearchState extends MainViewState {
	/**
	 * Used instead of the inherited innerCallBack, which this class never uses; the two hold
	 * separate locations.
	 */
	protected MainViewStateCallBack eventSummaryCallBack = new MainViewStateCallBack();
	public EventSearchState(MainviewController controller, String eventCategoryCode) {
		super(controller, eventCategoryCode);		
	}
	
	@Override
	public void openSearchList(UiCallBack callBack) {
		// Both parameter builders start from a GPSPoint at 0,0 as a template; the real position
		// travels in the SearchCondition.
		GPSPoint templetePoint = new GPSPoint(0, 0);
		EventSearchParameters sf = new EventSearchParameters(templetePoint);
		long currentTime = System.currentTimeMillis();
		// Adds the default time zone's offset at this instant, daylight saving included, to the
		// UTC milliseconds so the start time is local wall-clock time; at UTC+2 this adds
		// 7,200,000 ms.
		sf.setStartTime(DateTimeUtil.getGpsServerTimeFromJavaTime(currentTime + Calendar.getInstance().getTimeZone().getOffset(currentTime)));
		sf.setEventRating("All");
		sf.addEventType(code);
		SearchCondition sc = new SearchCondition();
		sc.setWhere(2);
		// Precondition: search must already have stored a location, since getLoc returns null
		// until then.
		sc.setLatitude(eventSummaryCallBack.getLoc().getLatitude());
		sc.setLongitude(eventSummaryCallBack.getLoc().getLongitude());
		sc.setSearchParameters(sf);
		// Same layout as the summary search, but without the cache type, result count and carousel
		// filter that getSearchParameter sets, and the reply goes to the caller's callback.
		Object[] params = {sc, true, false};
		UiEngine.getInstance().handleUiCmd(8006, params, callBack);
	}

	@Override
	public void search(Location location) {
		isCanceled = false;
		// Each branch advances the sequence, here directly, or later from finishCurrentSearch
		// unless the search is canceled first.
		if (location == null) {
			controller.updateNextStateData(location);
		} else if (Utilities.isRoaming()) {
			Nimlog.i(this, "In Roaming mode, skip event searching...");
			controller.updateNextStateData(location);
		} else {
			eventSummaryCallBack.setLoc(location);
			searchCurrentEvent();
		}
	}

	private void searchCurrentEvent() {
		SearchCondition sc = getSearchParameter();
		
		Object[] params = {sc, true, false};		
		UiEngine.getInstance().handleUiCmd(8006, params, eventSummaryCallBack);
	}
	
	/**
	 * Builds the summary query capped at MAX_ENTRY (5) results. It reads the location from
	 * eventSummaryCallBack, so setLoc must run first, as search does.
	 */
	private SearchCondition getSearchParameter() {
		GPSPoint templetePoint = new GPSPoint(0, 0);
		EventSearchParameters sf = new EventSearchParameters(templetePoint);
		long currentTime = System.currentTimeMillis();
		sf.setStartTime(DateTimeUtil.getGpsServerTimeFromJavaTime(currentTime + Calendar.getInstance().getTimeZone().getOffset(currentTime)));
		sf.setEventRating("All");
		sf.addEventType(code);	
		sf.getSearchFilter().addSearchPair(new Pair("proxmatch", "1"));
		sf.getSearchFilter().setSearchSource((byte) 1);
		sf.getSearchFilter().setResultStyle("carousel-lite");
		sf.setSearchSource((byte) 1);
		sf.setDesiredResultCount(MAX_ENTRY);
		
		SearchCondition sc = new SearchCondition();
		sc.setWhere(2);
		sc.setLatitude(eventSummaryCallBack.getLoc().getLatitude());
		sc.setLongitude(eventSummaryCallBack.getLoc().getLongitude());
		sc.setSearchParameters(sf);
		sc.setCacheType((byte) 23);
		return sc;
	}
	@Override
	public void cancelCurrentSeaching(UiCallBack callback) {
		isCanceled = true;
		EventSearchRequest req = new EventSearchRequest(ISdkRequest.TYPE_EVENTSEARCH);
		req.setRequestType(ISdkRequest.REQUEST_CANCLE);
		UiEngine.getInstance().handleUiCmd(8024, new Object[] { req }, callback);
	}
	
	class MainViewStateCallBack implements UiCallBack {
		private android.location.Location loc;
		private HashMap<Integer, ExtendedEvent> eventContentTable = new HashMap<Integer, ExtendedEvent>();
		/**
		 * Starts at 0, which generateEventPOIInfo treats as no key. It is kept across searches, so
		 * a run whose only key is -999 rebuilds from the previous run's key.
		 */
		private int mCacheKey = 0;
		public void setLoc(Location loc) {
			this.loc = loc;
		}
		public Location getLoc() {
			return loc;
		}
		/**
		 * Status 6 only records the key. The table is built on status 1, which then falls through,
		 * so success and statuses 3 and 5 all end in finishCurrentSearch. Other statuses are
		 * ignored.
		 */
		public void onStatusChanged(int cmd, int status, Object[] result) {				
			switch (status) {
				case 6:
				    int cacheKey = ((ISdkReply.KeyReply) result[1]).getKey();
				    // -999 marks a failed search; keep the previous key then
				    if (cacheKey != -999) {
				        mCacheKey = cacheKey;
				    }				
					break;
				case 1:
					generateEventPOIInfo();
					// falls through
				case 3:
				case 5:
					finishCurrentSearch();
					break;
			}
		}

		/**
		 * A key of 0 means no status-6 reply has arrived yet. Each run fills a new table with keys
		 * 0..size-1, so entries from earlier runs are not carried over.
		 */
		private void generateEventPOIInfo() {
			if (mCacheKey == 0) {
				Nimlog.i(this, "CacheKey for EventSummary is 0");
				return;
			}
			Hashtable<Integer, Object> mDataSet;
			ResultCacheInfo resultCacheInfo = UiEngine.getInstance().getCacheManager().readCache(mCacheKey);
			if (resultCacheInfo == null) {
				Nimlog.i(this, "Cache is null for cache key:" + mCacheKey);
				return;
			}
			mDataSet = (Hashtable<Integer, Object>) resultCacheInfo.getResultData();
			int count =  mDataSet.size();
			eventContentTable = new HashMap<Integer, ExtendedEvent>();
			// Assumes the cached table is keyed 0..size-1: with size 3 it reads keys 0, 1 and 2,
			// and a missing key puts null into the new map.
			for (int i = 0; i < count; i++) {
				ExtendedEvent content = (ExtendedEvent) mDataSet.get(i);
				eventContentTable.put(i, content);
			}
		}

		/**
		 * Runs on success and on errors alike and reports whatever eventContentTable holds. That
		 * is the table just built, or on status 3 or 5 the last one built or the initial empty
		 * map. The observer gets status 6 with {code, table} under getUICmd().
		 */
		private void finishCurrentSearch() {
			if (!isCanceled) {
				if (controller.getObserver() != null) {
					controller.getObserver().onStatusChanged(getUICmd(), 6, new Object[] { code, eventContentTable});
				}
				controller.addResultData(EventSearchState.this.code, eventContentTable);
				controller.updateNextStateData(loc);
			}
		}
	}
}
