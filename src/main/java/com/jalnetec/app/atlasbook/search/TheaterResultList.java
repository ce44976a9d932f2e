/*
 * Shows one page of theaters playing a movie, read from a result cache, with the movie name as the
 * title and a "results first - last" header. fillViewsWithCache loads the cached data set and then
 * calls changeHeaderView and populateList. The inherited first and last fields give a 1-based
 * inclusive window over mDataSet, and each list position maps back to a data-set key through
 * highlight = first + position - 1. Row clicks, the context menu, the call key and the options
 * menu all act on the EventPOI at that key. requestForMore posts a paging command whose reply
 * SearchCallback passes to handleKeyReply, and the callback also supplies the progress, error and
 * timeout dialogs.
 */
package com.jalnetec.app.atlasbook.search;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.sdk.EventSearchRequest;
import com.jalnetec.app.atlasbook.fileset.Category;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Event;
import com.jalnetec.nb.data.EventPOI;
import com.jalnetec.nb.data.EventPerformance;
import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.data.Place;
import com.jalnetec.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 *	The view that the list of theaters is presented, which is under movie layer.
 *
 */
public class TheaterResultList extends AbsCacheReaderActivity {
	// constants for context menu
	private static final int CTX_MAP = 0;
	/**
	 * Item ids shared by the context menu and onContextItemSelected; CTX_MAP is also reused as an
	 * options-menu item id.
	 */
	private static final int CTX_GOTO = 1;
	private static final int CTX_ADD = 2;
	private static final int CTX_SCH = 3;
	private static final int CTX_SHR = 4;
	private static final int CTX_WTHR = 5;

	// key for theater name
	private static final String KEY_NAME = "key_name";
	// key for icon
	private static final String KEY_ICON = "key_icon";
	// key for additional text
	private static final String KEY_TIME = "key_time";
	//key for telephone number
	private static final String KEY_PHONE = "key_phone";
	//key for distance
	private static final String KEY_DISTANCE = "key_distance";
	//key for price
	private static final String KEY_PRICE = "key_price";
	// Movie name to be shown on header
	private String mMovieName;
	/**
	 * Cached results keyed by 0-based index; the populateList loop casts each entry it reads to
	 * EventPOI.
	 */
	private Hashtable<Integer, Object> mDataSet;
	private ListView mList;
	private TextViewWithScroll resultInfo;
	private ImageView mPrev, mNext;
	private TextView title;
	/**
	 * Data-set key of the last touched, selected or context-clicked row, or -1 while nothing has
	 * been chosen; makeCall does nothing while it is negative.
	 */
	private int highlight = -1;
	/**
	 * Handler passed to SearchCallback and used by requestForMore to post the paging command.
	 */
	private Handler handler = new Handler();
	private SearchCallback callback = new SearchCallback();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.res_list_with_header);
		TextView titleInfo = (TextView) findViewById(R.id.l_r_title_info);
		titleInfo.setText(R.string.IDS_MOVIES);
		resultInfo = (TextViewWithScroll) findViewById(R.id.l_r_header_info);
		// The movie name comes from the "MOVIE_NAME" extra of this view's cache entry; without a
		// cache entry the generic movies string is used as the title.
		CacheManager.ResultCacheInfo cache = getCacheInfoOfThisView();
		if (cache != null) {
			mMovieName = (String) cache.getExtra("MOVIE_NAME");
		} else {
			mMovieName = getString(R.string.IDS_MOVIES);
		}
		resultInfo.setTypeface(Typeface.DEFAULT_BOLD);
		title = (TextView) findViewById(R.id.list_title);
		title.setVisibility(View.VISIBLE);
		title.setText(mMovieName);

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
			public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
				// keep track of the selection, for later use
				highlight = first + arg2 - 1;
				UiEngine.getInstance(TheaterResultList.this).handleUiCmd(
						8009, new Object[] { 2, mCacheKey },
						null);
			}
		});
		mList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View v, int arg2, long arg3) {
				highlight = first + arg2 - 1;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				//do nothing
			}
		});

		mList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				menu.add(0, CTX_MAP, 0, R.string.IDS_MAP);
				menu.add(0, CTX_GOTO, 1, R.string.IDS_NAVIGATE);
				menu.add(0, CTX_SHR, 2, R.string.IDS_SHARE);
				menu.add(0, CTX_SCH, 3, R.string.IDS_FIND);
				menu.add(0, CTX_ADD, 4, R.string.IDS_ADD_TO_FAVORITES);
				menu.add(0, CTX_WTHR, 5, R.string.IDS_WEATHER);
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restore the row position that the base class keeps in listHighLight.
		mList.setSelection(listHighLight);
	}

	/**
	 * Display the list of theaters
	 */
	private void populateList() {
		// Fallback icon for rows whose place has no category or whose first category code the
		// resource engine does not resolve.
		Bitmap allcate = UiEngine.getInstance(this).getResourceEngine().getAllCategoryImage();
		ArrayList<Hashtable<String, Object>> poiSet = new ArrayList<Hashtable<String, Object>>();

		// first and last are 1-based and inclusive, so keys first-1 through last-1 are read. For
		// example, first = 11 and last = 20 show keys 10 to 19.
		for (int i = first - 1; i < last; i++) {
			EventPOI poi = (EventPOI) mDataSet.get(i);
			Nimlog.i(this,i+"  "+poi.getEventPlace().getName());
			Hashtable<String, Object> row = new Hashtable<String, Object>();
			// Only the place's first category picks the icon.
			if(poi.getEventPlace().getCategoriesCount()>0)
			{
    			Category c = UiEngine.getInstance(this).getResourceEngine()
    					.getCategoryByCode((poi.getEventPlace().getCategory(0).getCode()));
    			if(c!=null) {
    			    row.put(KEY_ICON, c.getIcon());
    			} else {
    			    row.put(KEY_ICON, allcate);
    			}
			}
			else
			    row.put(KEY_ICON, allcate);

			row.put(KEY_NAME, poi.getEventPlace().getName());

			int evnetCount = poi.getEventPlace().getEventsCount();

			// Every performance of every event at the place is joined into one line, each followed
			// by two spaces. Start times are converted from GPS time to Java milliseconds and
			// compared with the current clock.
			if (evnetCount > 0) {
				StringBuffer performance = new StringBuffer();
				for (int j = 0; j < evnetCount; j++) {

					Event event = poi.getEventPlace().getEvent(j);
					int pcount = event.getEventPerformancesCount();
					for (int k = 0; k < pcount; k++) {

						EventPerformance ep = event.getEventPerformance(k);
						long startTime = ep.getStartTime();
						long startTimeMilis = DateTimeUtil.getJavaTimeFromGPSTime(startTime);
						long currentMilis = System.currentTimeMillis();
						String showTime = Utilities.getTimeFormatByMillis(startTimeMilis);

						// past performances are shown in parentheses
						if (currentMilis > startTimeMilis)
							performance.append("(").append(showTime).append(")  ");
						else
							performance.append(showTime).append("  ");
					}
				}
				row.put(KEY_TIME, performance.toString());
			}

			else
				row.put(KEY_TIME, false);

			row.put(KEY_DISTANCE, Utilities.getDistanceByPreference(this, poi.getDistance()));
			int imID;

			// Show the call icon only when the first phone number renders as a non-empty string;
			// otherwise the row shows the blank drawable.
			if (poi.getEventPlace().getPhoneNumberCount() > 0) {

				if (poi.getEventPlace().getPhoneNumber(0).toString().equals(""))
					imID = R.drawable.blank;

				else
					imID = R.drawable.call;
			} else {
				imID = R.drawable.blank;
			}

			row.put(KEY_PHONE, imID);
			// Theater rows have no price, so the price view is bound to an empty string.
			row.put(KEY_PRICE, "");
			poiSet.add(row);
		}

		// The key array and the view-id array are paired by position, so reordering one requires
		// reordering the other.
		SimpleAdapter adapter = new SimpleAdapter(this, poiSet, R.layout.search_res_item,
				new String[] { KEY_ICON, KEY_NAME, KEY_TIME, KEY_PHONE, KEY_DISTANCE, KEY_PRICE }, new int[] {
						R.id.search_res_item_icon, R.id.search_res_item_text, R.id.search_res_item_add_text,
						R.id.search_res_phone, R.id.search_res_item_length, R.id.search_res_item_price });
		adapter.setViewBinder(new CustomViewBinder());
		mList.setAdapter(adapter);
	}

	/**
	 * This function adjust the header to adapt to text changes to header.
	 */
	protected void changeHeaderView() {
		// Previous is available only when the window does not start at the first result.
		if (first > 1) {
			mPrev.setEnabled(true);
			mPrev.setClickable(true);

		} else {
			mPrev.setEnabled(false);
			mPrev.setClickable(false);
		}
		// Next is available while cached results remain after the window, or at the end of the
		// cache when the server reports more results. If last exceeded the cache size, neither
		// branch would run and the button would keep its earlier state.
		if (last < mDataSet.size()) {
			mNext.setEnabled(true);
			mNext.setClickable(true);

		} else if (last == mDataSet.size()) {
			if (hasMore) {
				mNext.setEnabled(true);
				mNext.setClickable(true);

			} else {
				mNext.setEnabled(false);
				mNext.setClickable(false);
			}
		}
		String infoText = getString(R.string.IDS_RESULTS) + " " + first + " - " + last;
		resultInfo.setText(infoText);
	}

	@Override
	public boolean onContextItemSelected(MenuItem aItem) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();
		// Recompute the key from the row that opened the context menu, since it may differ from
		// the last selected row.
		highlight = first + info.position - 1;
		// The action gets a copy of the theater's place, not the cached object itself.
		Place place = new Place();
		place.copy(((EventPOI) mDataSet.get(highlight)).getEventPlace());

		switch (aItem.getItemId()) {
			case CTX_MAP:
				Intent intent = new Intent();
				intent.putExtra("SEARCH_DETAIL_TYPE", 2);
				intent.putExtra("KEY_OF_CACHE", mCacheKey);
				MenuHelper.openMap(this, intent, place);
				break;

			case CTX_GOTO:
				MenuHelper.openNavigation(this, place);
				break;

			case CTX_ADD:
				MenuHelper.addToFavorite(this, place);
				break;

			case CTX_SCH:
				MenuHelper.searchNearby(this, place);
				break;
			case CTX_SHR:
				MenuHelper.sharePlace(this, place);
				break;
			case CTX_WTHR:
				MenuHelper.showWeather(this, place);
				break;
			default:
				Nimlog.i(this, "Undefined switch case.");
				break;
		}

		// The super result is returned even after an action has run.
		return super.onContextItemSelected(aItem);
	}

	/**
	 * Dials the first phone number of the highlighted theater; nothing happens without a
	 * highlight, a data set or a phone number.
	 */
	private void makeCall() {
		if (highlight >= 0 && mDataSet != null) {
			EventPOI poi = (EventPOI) mDataSet.get(highlight);
			if (poi.getEventPlace().getPhoneNumberCount() > 0) {
				String phoneNum = poi.getEventPlace().getPhoneNumber(0).toString();
				Utilities.makeCall(this, phoneNum);
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		// The call key dials the highlighted theater and returns false.
		if (keyCode == KeyEvent.KEYCODE_CALL) {
			makeCall();

		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	// dialogs for the request progress, errors and exit confirmation
	@Override
	protected Dialog onCreateDialog(int id) {
		// Maps dialog ids to dialogs. Three of them come from SearchCallback, and 3927450 is the
		// exit confirmation shown from the options menu. Any other id gets null.
		return (id == 3927453 ? callback.getErrorDialog()
				: (id == 3927451 ? callback.getProgressDialog()
						: (id == 3927452 ? callback.getTimeOutDialog()
								: (id == 3927450 ? UiUtilities.getExitConfirmDialog(this) : null))));
	}

	// overridden method
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater influater = getMenuInflater();
		// The map item is added before the shared basic menu is inflated, so it appears first.
		menu.add(0, CTX_MAP, 0, R.string.IDS_MAP).setIcon(R.drawable.menu_map);
		influater.inflate(R.menu.basic_option_menu, menu);
		return true;
	}

	// overridden method
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;

		switch (item.getItemId()) {
			case CTX_MAP:
				Intent intent = new Intent();
				intent.putExtra("SEARCH_DETAIL_TYPE", 2);
				//show nothing additional indication on one of POI
				intent.putExtra("map_showpoi_single", false);
				intent.putExtra("KEY_OF_CACHE", mCacheKey);
				// The options-menu map is centered using entry 0 of the data set, not the
				// highlighted row.
				POI poi = (POI) mDataSet.get(0);
				MenuHelper.openMap(this, intent, poi.getPlace());
				ret = true;
				break;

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

	@Override
	protected void fillViewsWithCache(CacheManager.ResultCacheInfo cache) {
		mDataSet = cache.getResultData();
		// hasMore is set before changeHeaderView, which reads it to decide whether Next stays
		// enabled at the end of the cache.
		hasMore = cache.hasMore();
		changeHeaderView();
		populateList();
	}

	@Override
	protected int getHighlightPosition() {
		return highlight;
	}

	@Override
	protected void requestForMore() {
		// Posted through the handler so the command is issued on the handler's thread, with the
		// callback receiving the result.
		handler.post(new Runnable() {
			public void run() {
				UiEngine.getInstance(TheaterResultList.this).handleUiCmd(8033,
						new Object[] {mCacheKey}, callback);
			}
		});
	}

	/**
	 * Callback for the paging request; it forwards results to handleKeyReply and routes dialog
	 * requests to the activity's managed dialogs, whose ids onCreateDialog maps.
	 */
	class SearchCallback extends BaseCallback {
		SearchCallback() {
			super(TheaterResultList.this, handler);
		}

		@Override
		protected void OnResult(int cmd, ISdkReply reply) {
			handleKeyReply((ISdkReply.KeyReply) reply);
		}

		@Override
		protected void cancelRequest() {
			// cancel the pending request for more theaters
			EventSearchRequest req = new EventSearchRequest(1008);
			req.setRequestType(3);
			UiEngine.getInstance(TheaterResultList.this).handleUiCmd(8024, new Object[] {req},
					this);
		}

		@Override
		protected void showDemandDialog(int which) {
			showDialog(which);
		}

		@Override
		protected void dismissDemandDialog(int which) {
			dismissDialog(which);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// re-read current locale info in case of changed
		LanguageUtil.updateLocaleInfo(this);
	}

	@Override
	public Resources getResources() {
		// re-read current locale info in case of changed
		LanguageUtil.updateLocaleInfo(this);
		return super.getResources();
	}

}
