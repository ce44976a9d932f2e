/*
 * Shows one page of cached local-search results as a list, with previous and next arrows, a header
 * giving the result range, context and option menus, and a call-key shortcut. The superclass
 * supplies the page bounds first and last, hasMore and the cache key, and calls
 * fillViewsWithCache, which stores the cached POI table and rebuilds the header and rows. Taps,
 * long presses and the call key all turn a list position into a 0-based key in that table through
 * highlight. SearchCallback links UiEngine requests, such as loading more results, to this
 * activity's dialogs, which onCreateDialog obtains from the callback by id.
 */
package com.jalnetec.app.atlasbook.search;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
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
import com.jalnetec.app.atlasbook.core.sdk.LocalSearchRequest;
import com.jalnetec.app.atlasbook.fileset.Category;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.data.Place;

import java.util.ArrayList;
import java.util.Hashtable;

public class BusinessResultList extends AbsCacheReaderActivity {

	private static final String KEY_ICON = "key_icon";

	private static final String KEY_NAME = "key_name";

	private static final String KEY_ADDRESS = "key_address";

	private static final String KEY_DISTANCE = "key_distance";

	private static final String KEY_PRICE = "key_price";

	private static final String KEY_PHONE = "key_phone";

	private ImageView mPrev;

	private ImageView mNext;

	private TextView resultInfo;

	private ListView mList;

	private static final int CTX_MAP = 0;

	private static final int CTX_GOTO = 1;

	private static final int CTX_ADD = 2;

	private static final int CTX_SCH = 3;

	// for share
	private static final int CTX_SHR = 4;

	// for weather
	private static final int CTX_WTHR = 5;
	
	/**
	 * Cached POIs keyed by 0-based result index, while first and last are 1-based and inclusive.
	 */
	private Hashtable<Integer,Object> mDataSet;

	/**
	 * 0-based key of the last tapped, selected or long-pressed row; it stays -1 until a row is
	 * chosen, and makeCall then does nothing.
	 */
	private int highlight = -1;
	
	/**
	 * Declared before callback because field initializers run in order and the callback's
	 * constructor reads this handler.
	 */
	private Handler handler = new Handler();
	
	private SearchCallback callback = new SearchCallback();

	class SearchCallback extends BaseCallback {
		SearchCallback() {
			super(BusinessResultList.this, handler);
		}

		@Override
		protected void OnResult(int cmd, ISdkReply reply) {
				// Every reply is cast to KeyReply and passed to handleKeyReply.
				handleKeyReply((ISdkReply.KeyReply) reply);
		}

		@Override
		protected void cancelRequest() {
			// Sends a request of type 3 under command 8024 with this callback, so its status also
			// comes back to these dialogs.
			LocalSearchRequest req = new LocalSearchRequest();
			req.setRequestType(3);
			UiEngine.getInstance(BusinessResultList.this).handleUiCmd(
					8024, new Object[] { req }, this);
		}

		@Override
		protected void showDemandDialog(int stringId) {
				// Dialog ids go to the activity's managed dialogs, which onCreateDialog builds.
				BusinessResultList.this.showDialog(stringId);
		}

		@Override
		protected void dismissDemandDialog(int stringId) {
				BusinessResultList.this.dismissDialog(stringId);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.res_list_with_header);
		TextView title = (TextView) this.findViewById(R.id.l_r_title_info);
		title.setText(R.string.IDS_PLACES);
		resultInfo = (TextView) this.findViewById(R.id.l_r_header_info);
		mPrev = (ImageView) this.findViewById(R.id.nb_left);
		mNext = (ImageView) this.findViewById(R.id.nb_right);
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
		mList = (ListView) this.findViewById(R.id.res_wh_list);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Turns the on-page position into a table key: with first 11, position 0 gives key
				// 10; the command is sent with no callback, so no status comes back here.
				highlight = first + position - 1;
				UiEngine.getInstance(BusinessResultList.this).handleUiCmd(
						8009,
						new Object[] { 0,
								mCacheKey }, null);
			}

		});
		mList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				highlight = first + position - 1;
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		mList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				// Item ids differ from display order, so share shows third and add-to-favorites
				// fifth; onContextItemSelected switches on the ids.
				menu.add(0, CTX_MAP, 0, R.string.IDS_MAP);
				menu.add(0, CTX_GOTO, 1, R.string.IDS_NAVIGATE);
				menu.add(0, CTX_SHR, 2, R.string.IDS_SHARE);
				menu.add(0, CTX_SCH, 3, R.string.IDS_FIND);
				menu.add(0, CTX_ADD, 4, R.string.IDS_ADD_TO_FAVORITES);
				menu.add(0, CTX_WTHR, 5, R.string.IDS_WEATHER);
			}

		});
		Nimlog.i(this, "creat");
	}

	@Override
	protected void onResume() {
		super.onResume();
		mList.setSelection(listHighLight);
	}

	private void populateList() {

		Nimlog.i(this, "populate first " + first + " last " + last);

		ArrayList<Hashtable<String, Object>> poiSet = new ArrayList<Hashtable<String, Object>>();
		Bitmap allBm = UiEngine.getInstance(this).getResourceEngine()
				.getAllCategoryImage();
		// Walks table keys first-1 to last-1; with first 11 and last 20 that is keys 10 to 19, ten
		// rows.
		for (int i = first - 1; i < last; i++) {
			POI poi = (POI) mDataSet.get(i);
			Hashtable<String, Object> row = new Hashtable<String, Object>();
			// The icon comes from the POI's first category when the resource engine knows its
			// code; otherwise, or when there are no categories, the all-category image is used.
			if (poi.getPlace().getCategoriesCount() > 0) {
				Category c = UiEngine.getInstance(this).getResourceEngine()
						.getCategoryByCode(
								poi.getPlace().getCategory(0).getCode());
				if (c != null) {
					row.put(KEY_ICON, c.getIcon());
				} else {
					row.put(KEY_ICON, allBm);
				}
			} else {
				row.put(KEY_ICON, allBm);
			}
			row.put(KEY_NAME, poi.getPlace().getName());
			String address = Utilities.parseAddressFromLocation(poi.getPlace()
					.getLocation());
			row.put(KEY_ADDRESS, address);
			row.put(KEY_DISTANCE, Utilities.getDistanceByPreference(this, poi
					.getDistance()));
			// The call icon appears only when the first phone number has text; an empty or missing
			// number gets the blank drawable.
			int id = 0;
			if (poi.getPlace().getPhoneNumberCount() > 0) {
				if (poi.getPlace().getPhoneNumber(0).toString().length() == 0) {
					id = R.drawable.blank;
				} else {
					id = R.drawable.call;
				}
			} else {
				id = R.drawable.blank;
			}
			row.put(KEY_PHONE, id);
			// The price is always empty but still supplied, so every key in the adapter's key
			// array has a value.
			row.put(KEY_PRICE, "");

			poiSet.add(row);
		}

		// Keys and view ids are paired by index, so the two arrays must stay in the same order.
		SimpleAdapter adapter = new SimpleAdapter(this, poiSet,
				R.layout.search_res_item, new String[] { KEY_ICON, KEY_NAME,
						KEY_ADDRESS, KEY_PHONE, KEY_DISTANCE, KEY_PRICE },
				new int[] { R.id.search_res_item_icon,
						R.id.search_res_item_text,
						R.id.search_res_item_add_text, R.id.search_res_phone,
						R.id.search_res_item_length, R.id.search_res_item_price });
		adapter.setViewBinder(new CustomViewBinder());

		mList.setAdapter(adapter);
	}

	protected void changeHeaderView() {
		// Previous is active only after the first page.
		if (first > 1) {
			mPrev.setEnabled(true);
			mPrev.setClickable(true);

		} else {
			mPrev.setEnabled(false);
			mPrev.setClickable(false);
		}
		// Next is active when more cached rows follow, or on the last cached row when hasMore is
		// set; if last exceeds the table size, neither branch runs and the arrow keeps its earlier
		// state.
		if (last < mDataSet.size()) {
			mNext.setEnabled(true);
			mNext.setClickable(true);
		} else {
			if (last == mDataSet.size()) {
				if (hasMore) {
					mNext.setEnabled(true);
					mNext.setClickable(true);
				} else {
					mNext.setEnabled(false);
					mNext.setClickable(false);
				}
			}
		}
		// With first 11 and last 20, the header shows the results string followed by " 11 - 20".
		String infoText = getString(R.string.IDS_RESULTS) + " " + first
				+ " - " + last;
		resultInfo.setText(infoText);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// Uses the long-pressed row rather than the earlier selection, and the actions get a new
		// Place filled by copy from that POI.
		highlight = first + info.position - 1;
		Nimlog.i(this, item.getTitle() + " " + first + info.position);
		Place place = new Place();
		place.copy(((POI) mDataSet.get(highlight)).getPlace());

		switch (item.getItemId()) {
		case CTX_MAP:
			Intent intent = new Intent();
			intent.putExtra("SEARCH_DETAIL_TYPE", 0);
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
		// weather menu item
		case CTX_WTHR:
			MenuHelper.showWeather(this, place);
			break;
		default:
			Nimlog.i(this, "Undefined switch case.");
		}
		return super.onContextItemSelected(item);
	}

	private void makeCall() {
		if (highlight >= 0) {
			POI poi = (POI) mDataSet.get(highlight);
			if (poi.getPlace().getPhoneNumberCount() > 0) {
				String phoneNum = poi.getPlace().getPhoneNumber(0).toString();
				Utilities.makeCall(this, phoneNum);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_CALL:
			makeCall();
			// Returns false after placing the call, which reports the key as not consumed.
			flag = false;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids match those used by BaseCallback: 3927451 progress, 3927452 timeout and 3927453
		// error; 3927450 is the exit confirmation, and any other id yields null.
		return id == 3927453 ? callback
				.getErrorDialog()
				: id == 3927451 ? callback
						.getProgressDialog()
						: id == 3927452 ? callback
								.getTimeOutDialog()
								: id == 3927450 ? UiUtilities
										.getExitConfirmDialog(this)
										: null;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater influater = getMenuInflater();
		menu.add(0, 0, 0, R.string.IDS_MAP).setIcon(
				R.drawable.menu_map);
		influater.inflate(R.menu.basic_option_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag;
		switch (item.getItemId()) {
		case 0:
			Intent intent = new Intent();
			intent.putExtra("SEARCH_DETAIL_TYPE", 0);
			intent.putExtra("map_showpoi_single", false);
			intent.putExtra("KEY_OF_CACHE", mCacheKey);
			// The map option always starts from the POI at key 0, the first cached result,
			// whichever page is shown.
			POI poi = (POI) mDataSet.get(0);
			MenuHelper.openMap(this, intent, poi.getPlace());
			flag = true;
			break;

		case R.id.menu_home:
			MenuHelper.homeMenuPressed(this);
			flag = true;
			break;
		case R.id.menu_exit:
			showDialog(3927450);
			flag = true;
			break;

		default:
			flag = false;
		}
		return flag;
	}

	@Override
	protected void fillViewsWithCache(CacheManager.ResultCacheInfo cache) {
		// mDataSet and hasMore must be set before changeHeaderView and populateList read them.
		mDataSet = cache.getResultData();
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
		// Posted to the handler; passing callback sends the request's start, progress, result and
		// error statuses to the dialogs above.
		handler.post(new Runnable(){

			public void run() {
				UiEngine
				.getInstance(BusinessResultList.this)
				.handleUiCmd(
						8012,
						new Object[]{mCacheKey},
						callback);
			}});
		
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LanguageUtil.updateLocaleInfo(this);
	}

	public Resources getResources() {
		// The locale is updated on every resource lookup, so strings are resolved after
		// LanguageUtil has applied it.
		LanguageUtil.updateLocaleInfo(this);
		return super.getResources();
	}
	
}
