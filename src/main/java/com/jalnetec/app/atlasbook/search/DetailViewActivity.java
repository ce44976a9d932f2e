/*
 * Shows a cached search result set as horizontally swipeable detail pages, one page per entry,
 * with a header counter, left/right arrows and a bottom action bar. fillViewsWithCache (called
 * here from onConfigurationChanged) takes the entries and the hasMore flag from the cache, and
 * populateData dispatches on mType to a populate method. That method builds a DragableSpace
 * holding only the page at currentScreen, then adds a bar and resizes the space. Each completed
 * scroll updates currentScreen, builds the newly shown page if it is still a blank, swaps pages
 * three and four away for blanks, and copies that page's distance text into the header. On the
 * last page, when more results exist, getMoreData posts a UiEngine command, and
 * DetailSearchCallback moves currentScreen forward and saves it as the highlight.
 */
package com.jalnetec.app.atlasbook.search;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Contacts;
import android.text.Html;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.ExtendedEvent;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.persistence.FavoritePlace;
import com.jalnetec.app.atlasbook.core.sdk.EventSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.FuelSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.GeocodeRequest;
import com.jalnetec.app.atlasbook.core.sdk.LocalSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.SearchCondition;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Category;
import com.jalnetec.nb.data.Event;
import com.jalnetec.nb.data.EventContent;
import com.jalnetec.nb.data.EventPOI;
import com.jalnetec.nb.data.EventPerformance;
import com.jalnetec.nb.data.FormattedText;
import com.jalnetec.nb.data.FormattedTextBlock;
import com.jalnetec.nb.data.Fuel;
import com.jalnetec.nb.data.FuelPOI;
import com.jalnetec.nb.data.FuelPlace;
import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.data.PhoneNumber;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.search.event.MovieSearchParameters;
import com.jalnetec.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Relies on the inherited mCacheKey, getCacheInfoOfThisView and saveHighlight to tie every page to
 * one cache entry and to record which page is highlighted.
 */
public class DetailViewActivity extends AbsCacheReaderActivity {
	
	/**
	 * Request code passed to startActivityForResult by the call key handler and matched again in
	 * onActivityResult.
	 */
	private static final int PICK_CONTACT_SUBACTIVITY = 2;
	private ImageView leftContrl;
	private ImageView rightContrl;
	private TextView counter;
	private TextView poiDistance;
	/**
	 * Index of the page on screen; -1 until onCreate copies the cache's highlight, then updated by
	 * each completed scroll and by each more-data reply.
	 */
	private int currentScreen = -1;
	/**
	 * Created on the thread that builds the activity; both callbacks are constructed with it, and
	 * getMoreData posts its requests through it.
	 */
	private Handler handler = new Handler();
	/**
	 * Monitor held by readForwards only, so building the new page, blanking distant pages and
	 * updating the header happen as one step.
	 */
	private Object obj = new Object();
	/**
	 * Cleared by populateData and set by either bar builder; restoreMiddleSpaceLayour reads it to
	 * decide whether the bar height is reserved.
	 */
	private boolean mHasFootButton;
	/**
	 * The movie bar most recently added, kept so the next call to populateMovieDetailButtonBar can
	 * remove it first.
	 */
	private View mMovieBar;
	
	/**
	 * Pixel height given to the bottom bar.
	 */
	static int KButtonHeight = 92;
	/**
	 * Height reserved for header plus bar: 92 + 85 = 177 px; on an 800 px display the page space
	 * gets 623 px.
	 */
	static int KTitleButtonHeight = KButtonHeight + 85;
	/**
	 * Bar labels loaded in onCreate; populateButtonBar may overwrite the last entry when mType is
	 * 9, and that change stays in this array afterwards.
	 */
	private String[] Buttontoa;
	private static final int TOPMARGIN_PORT = 725 ;
	private static final int TOPMARGIN_LAND = 350;
	/**
	 * Detail type from the SEARCH_DETAIL_TYPE extra; it picks the class each entry is cast to: 0
	 * POI, 1 FuelPOI, 2 EventPOI, 3 ExtendedEvent, 4 and 5 Location, 6 EventContent, 9 and 10
	 * Place.
	 */
	private int mType;
	private LayoutInflater mInflater;
	private RelativeLayout mParent;
	private DragableSpace mSpace;
	/**
	 * Result entries keyed by page index, taken from cache.getResultData(); its size sets the
	 * number of pages.
	 */
	private Hashtable<Integer , Object> mDataSet;
	/**
	 * -1 is MATCH_PARENT in both directions; every page is added to mSpace with these parameters.
	 */
	ViewGroup.LayoutParams mFullScreenParam = new ViewGroup.LayoutParams (-1, -1);
	LinearLayout.LayoutParams iconLayout = new LinearLayout.LayoutParams(-2, -2);
	
	/**
	 * The button index follows ButtonRes order: goto, map, share, find, add. Each click works on a
	 * new Place built by getCurrentPlace for the page on screen.
	 */
	private ButtonBar.ButtonBarEventListener mButtonBarListener = new ButtonBar.ButtonBarEventListener() {
		public void OnButtonClick(int which) {
			Place p = getCurrentPlace();
			switch (which) {
				case 0:
					MenuHelper.openNavigation(DetailViewActivity.this, p);
					break;
				case 1:
					// Reuses this activity's own intent, adding the cache key, type and single-POI
					// flag so the map can open the same cache entry.
					Intent i = getIntent();
					i.putExtra("KEY_OF_CACHE", mCacheKey);
					i.putExtra("SEARCH_DETAIL_TYPE", mType);
					i.putExtra("map_showpoi_single", true);
					MenuHelper.openMap(DetailViewActivity.this,i,p);
					break;
				case 2:
					MenuHelper.sharePlace(DetailViewActivity.this,p);
					break;
				case 3:
					MenuHelper.searchNearby(DetailViewActivity.this,p);
					break;
				case 4:
					// Location type 3 is the one shown with airport formatting; its area name is
					// blanked before saving, and a name that just repeats the parsed address is
					// blanked too.
					if (p.getLocation().getType() == 3) {
						Location l = p.getLocation();
						l.setAreaName("");
					}
					if (p.getName()
							.equals(Utilities.parseAddressFromLocation(p.getLocation())))
						p.setName("");
					MenuHelper.addToFavorite(DetailViewActivity.this,p);
					break;
				default:
					Nimlog.e(this, "Undefined switch code.");
			}
		}
	};

	

	private boolean dataHasChange = false;
	/**
	 * Set from cache.hasMore(); gates fetching in getMoreItems and keeps the right arrow enabled
	 * on the last page.
	 */
	private boolean hasMore;
	/**
	 * Source of the dialogs returned by onCreateDialog; getMoreData sets it to
	 * detailSearchCallback and locateTheater to tCallback, so it follows the latest request
	 * started.
	 */
	BaseCallback baseCallBack;
	private DetailSearchCallback detailSearchCallback = new DetailSearchCallback();
	
	
	/**
	 * Filled only when the intent has location_from_contact, by getProperLocationData or the call
	 * key handler; getCurrentPlace copies its first number.
	 */
	private Contact contact ;
	/**
	 * Receives replies to the more-data commands sent by getMoreData and routes cancel and dialog
	 * hooks back to the activity.
	 */
	class DetailSearchCallback extends BaseCallback{
		DetailSearchCallback() {
			super(DetailViewActivity.this, handler);
		}

		/**
		 * Advances currentScreen before handing the reply to handleKeyReply, then stores the
		 * advanced index as the highlight, so the index recorded is one past the previous page.
		 */
		protected void OnResult(int cmd, ISdkReply reply) {
			currentScreen ++;
			handleKeyReply((ISdkReply.KeyReply)reply);
			saveHighlight(mCacheKey, currentScreen);
			
		}

		@Override
		protected void cancelRequest() {
			// Passes mType so the cancel request built is of the same kind as the search
			// getMoreData started.
			DetailViewActivity.this.cancelRequest(mType);
		}

		@Override
		protected void showDemandDialog(int which) {
			DetailViewActivity.this.showDialog(which);
		}

		@Override
		protected void dismissDemandDialog(int which) {
			DetailViewActivity.this.dismissDialog(which);
		}
	}

	/**
	 * Click handler of the showtimes button on movie pages; it starts the theater search for the
	 * movie on screen.
	 */
	private View.OnClickListener buttonOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			if(dataHasChange) {
				dataHasChange = false;
			}
			locateTheater();
		}

	};

	/**
	 * Loads the layout, labels and type and wires the arrows; it builds no pages, and with no
	 * cache for this view it finishes at once.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Buttontoa = getResources().getStringArray(R.array.local_search_detail_buttons);
		setContentView(R.layout.resultview_linear_parent);
		mParent = (RelativeLayout) findViewById(R.id.resultview_linear_parent);
		mType = getIntent().getExtras().getInt("SEARCH_DETAIL_TYPE");
		CacheManager.ResultCacheInfo cache = getCacheInfoOfThisView();
		if(cache == null) {
			Nimlog.e(this, "Cache not exist, need exit the detail view.");
			finish();
		} else {
			// Starts on the page highlighted in the cache so the detail view opens at the entry
			// chosen before.
			currentScreen = cache.getCurrentHighLight();
			mInflater = LayoutInflater.from(this);
			leftContrl = (ImageView) findViewById(R.id.nb_left); 
			rightContrl = (ImageView) findViewById(R.id.nb_right);
			leftContrl.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
					mSpace.snapToPrev();
					saveHighlight(mCacheKey, currentScreen);
				}
			});
			
			
			rightContrl.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View arg0)
				{
					// The right arrow goes through getMoreItems, so on the last page it asks for
					// more results instead of snapping.
					getMoreItems();
					
				}
			});
		
			counter = (TextView) findViewById(R.id.nlr_count);
		    poiDistance = (TextView) findViewById(R.id.nlr_text);
			
		
		}
		
		
	}

	private void setResultViewTitle(int id) {
		TextView title = (TextView) findViewById(R.id.resultview_title_info);
		title.setText(id);
	}

	/**
	 * Each type maps to a UiEngine command with the cache key as argument: 0 to 8012, 1 to 8012 or
	 * 8015, 2 to 8033, 5 to 8028 with no arguments, 6 to 8018. Any other type, such as 3, 4, 9 or
	 * 10, is only logged. Requests are posted so they run after the current event finishes.
	 */
	private void getMoreData(int type) {
	// Set before posting, so dialogs shown while this request runs come from detailSearchCallback.
	baseCallBack = detailSearchCallback;
		switch (type) {
			case 0:
				handler.post(new Runnable() {

					public void run() {
						UiEngine.getInstance(DetailViewActivity.this).handleUiCmd(
								8012, new Object[] { mCacheKey },
								detailSearchCallback);
					}
				});
				break;

			case 1:
				handler.post(new Runnable() {
					public void run() {
						CacheManager.ResultCacheInfo cache = (CacheManager.ResultCacheInfo)UiEngine.getInstance(
								DetailViewActivity.this).getCacheManager().readCache(mCacheKey);
						// The LOCAL_SEARCH extra must be present in the cache, since the Boolean
						// is unboxed; true keeps command 8012, false uses 8015.
						boolean isLocalSearch = (Boolean)cache.getExtra("LOCAL_SEARCH");
						if (isLocalSearch)
							UiEngine.getInstance(DetailViewActivity.this).handleUiCmd(
									8012, new Object[] { mCacheKey },
									detailSearchCallback);
						else
							UiEngine.getInstance(DetailViewActivity.this).handleUiCmd(
									8015, new Object[] { mCacheKey },
									detailSearchCallback);
						
					}
				});
				
				break;
			case 2:
				handler.post(new Runnable() {

					public void run() {
						UiEngine.getInstance(DetailViewActivity.this).handleUiCmd(
								8033, new Object[] { mCacheKey },
								detailSearchCallback);
					}
				});
				break;
			case 5:
				handler.post(new Runnable() {

					public void run() {
						// Posted a second time from inside the first Runnable, so this command
						// runs only after anything queued behind the first post.
						handler.post(new Runnable() {

							public void run() {
								UiEngine.getInstance(DetailViewActivity.this).handleUiCmd(
										8028, null,
										detailSearchCallback);
							}
						});
					}
				});
				break;
			case 6:
				handler.post(new Runnable() {
					public void run() {
						UiEngine.getInstance(DetailViewActivity.this).handleUiCmd(
								8018, new Object[] { mCacheKey },
								detailSearchCallback);

					}
				});
				break;
			default:
				Nimlog.e(this, "getMoreData(int type).wrong type:" + type);
		}
	}

	/**
	 * Builds an empty request of the kind that matches the type, marks it with request type 3 and
	 * sends it under command 8024. Types 2 and 6 differ only in the EventSearchRequest argument,
	 * 1008 or 1009.
	 */
	private synchronized void cancelRequest(int type) {
		switch (type) {
			case 0:
				LocalSearchRequest localReq = new LocalSearchRequest();
				localReq.setRequestType(3);
				UiEngine.getInstance(this).handleUiCmd(8024,
						new Object[] { localReq }, detailSearchCallback);
				break;

			case 1:
				FuelSearchRequest fuelReq = new FuelSearchRequest();
				fuelReq.setRequestType(3);
				UiEngine.getInstance(this).handleUiCmd(8024,
						new Object[] { fuelReq }, detailSearchCallback);
				break;

			case 2:
				EventSearchRequest eventReq = new EventSearchRequest(1008);
				eventReq.setRequestType(3);
				UiEngine.getInstance(this).handleUiCmd(8024, new Object[] { eventReq },
						detailSearchCallback);
				break;
			case 6:
				EventSearchRequest venueReq = new EventSearchRequest(1009);
				venueReq.setRequestType(3);
				UiEngine.getInstance(this).handleUiCmd(8024, new Object[] { venueReq },
						detailSearchCallback);
				break;
			case 5:
				GeocodeRequest geocodeReq = new GeocodeRequest();
				geocodeReq.setRequestType(3);
				UiEngine.getInstance(this).handleUiCmd(8024,
						new Object[] { geocodeReq }, detailSearchCallback);
				break;
			default:
				Nimlog.e(this, "cancelRequest(int type).wrong type.");
		}
	}

	/**
	 * Reapplies the locale, rereads the cache and either finishes when nothing is left or rebuilds
	 * every page from it.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LanguageUtil.updateLocaleInfo(this);
		CacheManager.ResultCacheInfo cache = getCacheInfoOfThisView();
		if (cache == null || cache.getResultData().size() == 0) {
			finish();
			
			Nimlog.w(this, "No cache for key when resume " + mCacheKey + ", finish.");
		} else {
			int[] rangeData;
			// The three values go to the inherited first, last and duration fields before the
			// pages are rebuilt.
			rangeData = cache.calculateRange();
			first = rangeData[0];
			last = rangeData[1];
			duration = rangeData[2];
			fillViewsWithCache(cache);
		}
	}

	/**
	 * Refreshes the locale before each resource lookup, so every string this activity fetches
	 * follows the language set through LanguageUtil.
	 */
	public Resources getResources() {
        LanguageUtil.updateLocaleInfo(this);
        return super.getResources();
    }

	/**
	 * Sizes the page space to the display height minus reserved space: with a bar 800 - 177 = 623
	 * px, without one 800 - 85 = 715 px.
	 */
	private void restoreMiddleSpaceLayour() {
		int h = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		int titleAndFooterHight = KTitleButtonHeight ;
		if(!mHasFootButton){
			titleAndFooterHight -= KButtonHeight;
		}
		RelativeLayout.LayoutParams spaceParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, h - titleAndFooterHight);
		spaceParams.addRule(RelativeLayout.BELOW, R.id.result_headerlayout);
		mSpace.setLayoutParams(spaceParams);
	}

	/**
	 * Uses mSpace.getCurrentScreenIndex(), not currentScreen, to choose the entry. Types 2, 3 and
	 * 4 replace the categories with one fixed category, type 9 returns a FavoritePlace instead,
	 * and type 6 or an unlisted type returns an empty Place.
	 */
	private Place getCurrentPlace() {
		Place place = new Place();
		int position = mSpace.getCurrentScreenIndex();
		switch (mType) {
			case 0:
				place.copy(((POI) mDataSet.get(position)).getPlace());
				break;
			case 1:
				place.copy(((FuelPOI) mDataSet.get(position)).getFuelPlace());
				break;
			case 2:
				place.copy(((EventPOI) mDataSet.get(position)).getEventPlace());
				place.clearCategories();
				place.addCategory(new Category("MOV", getString(R.string.IDS_CATEGORY_MOVIE_THEATERS)));
				break;
			case 3:
				place.copy(((ExtendedEvent) mDataSet.get(position)).mEventPlace);
				place.clearCategories();
				place.addCategory(new Category("EVENT", getString(R.string.IDS_CATEGORY)+" "+getString(R.string.IDS_EVENTS)));
				break;
			
			case 4:
				place.clearCategories();
				place.addCategory(new Category("AIR", getString(R.string.IDS_AIRPORTS)));
				// falls through to the location handling below
			case 5:
				// For type 3 the name comes from getAirportTitle, for other types from the parsed
				// address.
				Location l = (Location) mDataSet.get(position);
				l = (Location)l.copy();
				place.setLocation(l);
				if(l.getType()!=3)
					place.setName(Utilities.parseAddressFromLocation(l));
				else
					place.setName(getAirportTitle(l));
				// A phone number is added only when the intent flag is set, a contact was already
				// loaded and it has at least one number.
				if (getIntent().getBooleanExtra("location_from_contact", false) 
						&& contact != null
						&&contact.getPhoneNumberlist().size() > 0) {
					place.addPhoneNumber(new PhoneNumber(
							0, null, null, contact.getPhoneNumberlist().get(0).toString()));
				}
				break;

			case 9:
				FavoritePlace favPlace = new FavoritePlace();
				FavoritePlace temp = ((FavoritePlace) mDataSet.get(position));
				favPlace.copy(temp);
				favPlace.setPhoneNum(temp.getPhoneNumber());
				favPlace.setStoreID(temp.getStoreID());
				// Phone number and store id are set from the stored entry explicitly after copy.
				return favPlace;

			case 10:
				place.copy((Place) mDataSet.get(position));
				break;
		}
		return place;
	}

	/**
	 * Refreshes the counter and the arrows: the left arrow is off on the first page, and the right
	 * arrow is off only on the last page when no more results exist.
	 */
	protected void changeStatus()
    {
    	// Evaluates left to right, so currentScreen + 1 is added as numbers first: currentScreen 2
    	// with 5 pages gives "3 of 5".
    	String countText =  currentScreen + 1 + " " + getString(R.string.IDS_OF)+ " " + mSpace.getChildCount();
		counter.setText(countText);
	    if( currentScreen == 0 )
	    {
	    	leftContrl.setEnabled(false);
	    	leftContrl.setClickable(false);
	    }
	    else{
	    	leftContrl.setClickable(true);
	    	leftContrl.setEnabled(true);
	    }
	    if (mSpace.isLastScreen()) {
			if (hasMore) {
				rightContrl.setClickable(true);
				rightContrl.setEnabled(true);
			} else {
				rightContrl.setClickable(false);
				rightContrl.setEnabled(false);
			}
	    } else {
			rightContrl.setClickable(true);
			rightContrl.setEnabled(true);
	    }
		
	}
	private void populateData() {
		// Reset here so only the bar built by the chosen populate method counts when the space is
		// resized.
		mHasFootButton = false;
		switch (mType) {
			case 0:
				populateBusinessData();
				break;
			case 1:
				populateGasData();

				break;
			case 2:
				populateTheaterData();
				break;
			case 6:
				populateMovieData();
				break;
			case 3:
				populateVenueData();
				break;
			case 4:
			case 5:
				populateLocationData();
				break;

			case 9:
			case 10:
				populatePlaceData();
				break;
			default:
		}
		changeStatus();
	}

	/**
	 * Builds only the page at currentScreen now; the other pages are built by readForward as they
	 * come into view.
	 */
	private void populatePlaceData() {
		
		int count = mDataSet.size();
		setResultViewTitle(R.string.IDS_ADDRESS);
		initDragableSpace(count, getProperPlaceData( currentScreen));
		populateButtonBar(ButtonRes, Buttontoa, mButtonBarListener);
		
	}

	/**
	 * The view id is set to the index so readForward can tell a built page from a blank one. The
	 * address is hidden when it equals the name; a FavoritePlace uses its stored phone string,
	 * other places format their first number.
	 */
	private View getProperPlaceData(int index) {
		String name;
		View view = mInflater.inflate(R.layout.place_detail_layout, null);
		view.setId(index);
		Place place = (Place) mDataSet.get(index);

		TextView poiName = (TextView) view.findViewById(R.id.eat_detail_name);
		name = place.getName();
		poiName.setText(name);

		TextView address = (TextView) view.findViewById(R.id.eat_detail_address);
		String addressStr;
		if (place.getLocation().getType()==3)
			addressStr = getAirportAddress(place.getLocation());
		else
			addressStr = Utilities.formatLocation(place.getLocation());
		if(!name.equals(addressStr)){
			address.setText(addressStr);
		}else{
			address.setVisibility(View.GONE);
		}

		LinearLayout phoneParent = (LinearLayout) view.findViewById(R.id.phone_detail);
		TextView textViewPhone = (TextView) view.findViewById(R.id.eat_detail_phone);
		
		if (place instanceof FavoritePlace) {
			FavoritePlace favoritePlace = (FavoritePlace) place;
			String phoneNum = favoritePlace.getPhoneNumber();
			if (phoneNum != null && phoneNum.length() > 0) {

				textViewPhone.setText(phoneNum);
				textViewPhone.setAutoLinkMask(Linkify.PHONE_NUMBERS);
			} else {

				textViewPhone.setText(R.string.PHONE_BLANK);
				phoneParent.setVisibility(View.GONE);
			}
		} else {
			if (place.getPhoneNumberCount() > 0) {
				String formattedPhoneNumber = Utilities.formatPhoneNumber(place.getPhoneNumber(0));
				if (formattedPhoneNumber != null && formattedPhoneNumber.length() > 0) {

					textViewPhone.setText(formattedPhoneNumber);
					textViewPhone.setAutoLinkMask(Linkify.PHONE_NUMBERS);
				} else {
					
					phoneParent.setVisibility(View.GONE);
				}
			} else {
				
				textViewPhone.setText(R.string.PHONE_BLANK);
				phoneParent.setVisibility(View.GONE);
			}
		}
		TextView textViewCategory = (TextView) view.findViewById(R.id.place_detail_category);

		// When getCategory yields nothing, the first category name is used with a trailing break,
		// or the "all" category name if that name is blank.
		CharSequence categroy = Utilities.getCategory(this, place);		
		if (categroy.length() == 0) {
			if(place.getCategory(0).getName().trim().equals("")){
				categroy = UiEngine.getInstance(this).getResourceEngine().getCategoryAll().getName();
			} else {
				categroy = Html.fromHtml(place.getCategory(0).getName().trim() + "<br>");
			}
		}
		textViewCategory.setText(categroy);

		return view;
	}
	/**
	 * Type 3 locations get the airport layout and title. When the intent says
	 * location_from_contact, the contact is looked up again for this page and the fields are
	 * overwritten: address type as name, person name in the distance field, one row per phone.
	 */
	private View getProperLocationData(int index) {
		View v = mInflater.inflate(R.layout.location_detail, null);

		v.setId(index);
		
		Location location = (Location) mDataSet.get(index);
		if(location.getType() != 3){
			TextView textView = (TextView) v.findViewById(R.id.loc_detail_name);
			String nameText = Utilities.formatLocation(location);
			textView.setText(nameText);
		}else{
			this.setResultViewTitle(R.string.IDS_AIRPORTS);
			TextView textViewAdd = (TextView) v.findViewById(R.id.loc_detail_name);
			textViewAdd.setText(getAirportTitle(location));
			textViewAdd.setVisibility(View.VISIBLE);

			TextView textViewAdd2 = (TextView) v.findViewById(R.id.loc_detail_address);
			textViewAdd2.setText(getAirportAddress(location));
			textViewAdd2.setVisibility(View.VISIBLE);

			TextView textViewAdd3 = (TextView) v.findViewById(R.id.loc_detail_cate);
			textViewAdd3.setText(getString(R.string.IDS_CATEGORY)+" "+getString(R.string.IDS_AIRPORTS));
			textViewAdd3.setVisibility(View.VISIBLE);
		}
		
		if(getIntent().getBooleanExtra("location_from_contact", false)){
			
			LinearLayout phoneParent = (LinearLayout) v.findViewById(R.id.phone_detail);
			phoneParent.setVisibility(View.VISIBLE);
			int persionId = getIntent().getIntExtra("contact_phone_number", -1);
			int type = getIntent().getIntExtra("contact_address_type", -1);
			contact = UiUtilities.getContactByPersion(this, persionId, type);
			TableLayout tl = (TableLayout)v.findViewById(R.id.phone_detail);
			List<Contact.Phone> phoneNumbers = contact.getPhonelist();
			inflatePhoneTable(tl, phoneNumbers);
			
			// This runs after the airport branch, so for contact entries the address title
			// replaces the airport title.
			this.setResultViewTitle(R.string.IDS_ADDRESS);
			TextView addressType = (TextView) v.findViewById(R.id.loc_detail_name);
			addressType.setText(contact.getAddressType());

			TextView name = (TextView) v.findViewById(R.id.loc_detail_distance);
			name.setText(contact.getPersonName());
			TextView add = (TextView) v.findViewById(R.id.loc_detail_address);
			// The address is filled only if still empty, so the airport address set above is kept.
			if (add.getText().length() == 0) {
				add.setVisibility(View.VISIBLE);
				add.setText(Utilities.parseAddressFromLocation(location));
			}
		}
		return v;
	}
	/**
	 * Adds one row per number, each a call icon plus a linkified number; an empty or null list
	 * adds nothing.
	 */
	private void inflatePhoneTable(TableLayout tl,
			List<Contact.Phone> phoneNumbers) {
		 if(phoneNumbers == null || phoneNumbers.size() == 0){
			 return;
		 }
		 for(Contact.Phone number : phoneNumbers)
		 {
			 TableRow tr = new TableRow(this);
			 ImageView img = new ImageView(this);
			 TextView tv = new TextView(this);
			 DisplayMetrics metrics = new DisplayMetrics();
			 metrics.setToDefaults();
			 // Divides the pixel size by scaledDensity so setTextSize, which takes sp, renders
			 // about that size: 24 px at density 1.5 gives 16.
			 int size = (int)(getResources().getDimensionPixelSize(R.dimen.font_size_content_fnt) * (1/(metrics.scaledDensity)));
			 
			 img.setImageDrawable(this.getResources().getDrawable(R.drawable.call));
			 img.setAdjustViewBounds(true);
			 
			 // Caps the icon at 25 scaled units; at density 1.5 this is 37 px after the int cast
			 // drops the .5.
			 img.setMaxHeight((int)(25 * metrics.scaledDensity));
			 img.setMaxWidth((int)(25 * metrics.scaledDensity));

			 tv.setAutoLinkMask(Linkify.PHONE_NUMBERS);
			 tv.setText(number.toString());
			 tv.setTextSize(size);
			 tv.setTextColor(this.getResources().getColor(R.color.eden_light));
			 
			 tr.addView(img);
			 tr.addView(tv);
			 tr.setPadding(0, 0, 0, 15);
			 
			 tl.addView(tr);
		 }
	}
	/**
	 * Joins the area name and the airport in parentheses, each only if non-empty: "Springfield"
	 * and "SPI" give "Springfield(SPI)"; both empty give "".
	 */
	private String getAirportTitle(Location location) {
		StringBuilder strRet = new StringBuilder();
		
		String strAeraName  = location.getAreaName();
		
		if(strAeraName != null && strAeraName.length() > 0){
			strRet.append(strAeraName);
		}
		
		String StrAirport = location.getAirport();
		
		if(StrAirport != null && StrAirport.length() > 0) {
			strRet.append("(").append(StrAirport).append(")");
		}
	

		
		return strRet.toString();
	}

	/**
	 * Joins the non-empty city, state, postal code and country with ", ", putting no separator
	 * before the first part: only city "Paris" and country "France" give "Paris, France".
	 */
	private String getAirportAddress(Location location) {

		StringBuilder strRet = new StringBuilder();
		
		String strCity  = location.getCity();
		String strState = location.getState();
		String strPostCode = location.getPostalCode();
		String strCountry = location.getCountry();
		if(strCity != null && strCity.length() > 0){
			strRet.append(strCity);
		}
				
		if(strState != null && strState.length() > 0) {
			if(strRet.length() > 0) strRet.append(", ");
			strRet.append(strState);
		}
		
		if(strPostCode != null && strPostCode.length() > 0) {
			if(strRet.length() > 0) strRet.append(", ");
			strRet.append(strPostCode);
		}
			
		if(strCountry != null && strCountry.length() > 0) {
			if(strRet.length() > 0) strRet.append(", ");
			strRet.append(strCountry);
			
		}
		return strRet.toString();
		
	}
	private void populateLocationData() {
		
		int count = mDataSet.size();
		// The title is set before the page is built, so getProperLocationData can replace it for
		// airport or contact entries.
		setResultViewTitle(R.string.IDS_ADDRESS);
		initDragableSpace(count, getProperLocationData( currentScreen));
		
		populateButtonBar(ButtonRes, Buttontoa, mButtonBarListener);
	}

	/**
	 * Builds an event page; the showtime line is always hidden and the description is built from
	 * the formatted text pieces as HTML.
	 */
	private View getProperVenueData(int index) {
		ExtendedEvent event = (ExtendedEvent) mDataSet.get(index);
		View v = mInflater.inflate(R.layout.event_detail, null);

		v.setId(index);

		String dis = Utilities.getDistanceByPreference(this, event.mDistance);
		TextView poiDistance = (TextView) v.findViewById(R.id.evt_detail_distance);
		poiDistance.setText(dis);

		TextView evtName = (TextView) v.findViewById(R.id.evt_detail_name);
		evtName.setText(event.mEvent.getName());

		String vName = event.mEventPlace.getName();
		String vAddress = Utilities.formatLocation(event.mEventPlace.getLocation());

		TextView venueName = (TextView) v.findViewById(R.id.evt_detail_venue);
		venueName.setText(vName);

		TextView thtrAddress = (TextView) v.findViewById(R.id.evt_detail_address);
		thtrAddress.setText(vAddress);

		TextView textViewCategory = (TextView) v.findViewById(R.id.evt_detail_category);
		StringBuilder sb = new StringBuilder();
		sb.append(getString(R.string.IDS_CATEGORY)).append(" ").append(getString(R.string.IDS_EVENTS));
		textViewCategory.setText(sb.toString());

		LinearLayout ll = (LinearLayout) v
				.findViewById(R.id.evt_detail_phone_parent);

		if (event.mEventPlace.getPhoneNumberCount() > 0) {

			TextView phone = (TextView) ll.findViewById(R.id.evt_detail_phone);

			String phoneNum = Utilities.formatPhoneNumber(event.mEventPlace.getPhoneNumber(0));
			if (phoneNum != null && phoneNum.length() > 0) {
				phone.setText(phoneNum);
			} else {

				ll.setVisibility(View.GONE);
			}
		} else {

			ll.setVisibility(View.GONE);
		}

		TextView showtime = (TextView) v.findViewById(R.id.evt_detail_time);
		showtime.setVisibility(View.GONE);
		TextView descript = (TextView) v.findViewById(R.id.evt_detail_descript);

		FormattedTextBlock formattedDescription = event.mEvent.getFormattedTextBlock();

		// Starts with a break, turns each newline piece into <br> and wraps style 1 in spaced bold
		// tags: bold "Doors", a newline, then "7pm" give "<br><b> Doors </b> <br>7pm".
		String text = "";
		text += "<br>";
		if (formattedDescription != null) {
			int texts = formattedDescription.getFormattedTextCount();
			for (int k = 0; k < texts; k++) {
				FormattedText fText = formattedDescription.getFormattedText(k);

				if (fText.isNewLine()) {
					text += "<br>";
				} else {
					// font style 1 is rendered bold
					if (fText.getFontStyle() == 1)
						text += "<b> ";
					text += fText.getText();
					if (fText.getFontStyle() == 1)
						text += " </b> ";
				}
			}
		}
		descript.setText(Html.fromHtml(text));

		return v;

	}

	/**
	 * Here the title is set after the page is built, unlike the location variant.
	 */
	private void populateVenueData() {
		int count = mDataSet.size();
		initDragableSpace(count, getProperVenueData(currentScreen));

		setResultViewTitle(R.string.IDS_EVENTS);
		populateButtonBar(ButtonRes, Buttontoa, mButtonBarListener);
	}

	/**
	 * Builds a theater page whose movie name, star rating and rating level come from this cache's
	 * extras, which TheaterSearchCallback writes into the cache it opens.
	 */
	private View getProperTheaterData(int index) {
		View v = mInflater.inflate(R.layout.theater_detail, null);

		v.setId(index);

		EventPOI poi = (EventPOI) mDataSet.get(index);

		String dis = Utilities.getDistanceByPreference(this, poi.getDistance());
		TextView poiDistance = (TextView) v.findViewById(R.id.tht_detail_distance);
		poiDistance.setText(dis);
		CacheManager.ResultCacheInfo cache = this.getCacheInfoOfThisView();

		String movieName = "";
		float rating = 0;
		String strMPAARating = "";
		if (cache != null) {
			movieName = (String) cache.getExtra("MOVIE_NAME");
			// The star extra must be present, as it is unboxed to int before Utilities.getRating
			// maps it to the bar value.
			int start = (Integer) cache.getExtra("MOVIE_RATING_STAR");
			rating = Utilities.getRating(start);
			strMPAARating = (String) cache.getExtra("MOVIE_LEVEL");
			}
		
		TextView mvName = (TextView) v.findViewById(R.id.tht_detail_mvname);
		mvName.setText(movieName);

		TextView mvLevel = (TextView) v.findViewById(R.id.tht_detail_mvlevel);
		mvLevel.setText(strMPAARating);

		RatingBar rBar = (RatingBar) v.findViewById(R.id.tht_detail_mvratingbar);
		rBar.setRating(rating);

		String thName = poi.getEventPlace().getName();
		String thAddress = Utilities.formatLocation(poi.getEventPlace().getLocation());

		TextView thtrName = (TextView) v.findViewById(R.id.tht_detail_thtname);
		thtrName.setText(thName);

		TextView thtrAddress = (TextView) v.findViewById(R.id.tht_detail_thtaddress);
		thtrAddress.setText(thAddress);

		TextView thCategory = (TextView) v.findViewById(R.id.tht_detail_cate);
		thCategory.setText(getString(R.string.IDS_CATEGORY_MOVIE_THEATERS));

		LinearLayout ll = (LinearLayout) v.findViewById(R.id.tht_phone_banner);
		if (poi.getEventPlace().getPhoneNumberCount() > 0) {

			TextView phone = (TextView) ll.findViewById(R.id.tht_detail_phone);

			String phoneNum = Utilities.formatPhoneNumber(poi.getEventPlace().getPhoneNumber(0));
			if (phoneNum != null && phoneNum.length() > 0) {
				phone.setText(phoneNum);
			} else {

				ll.setVisibility(View.GONE);
			}
		} else {

			ll.setVisibility(View.GONE);
		}
		TextView showtime = (TextView) v.findViewById(R.id.tht_detail_showtime);
		// Lists every performance of every event on one line, each time followed by two spaces.
		int evnetCount = poi.getEventPlace().getEventsCount();
		if (evnetCount > 0) {
			StringBuffer performance = new StringBuffer();
			performance.append("<b>").append(getString(R.string.IDS_SHOWTIMES))
					.append(getString(R.string.IDS_COLON)).append("</b>");
			performance.append("<br>");

			for (int j = 0; j < evnetCount; j++) {
				Event event = poi.getEventPlace().getEvent(j);
				int pcount = event.getEventPerformancesCount();
				for (int k = 0; k < pcount; k++) {

					EventPerformance ep = event.getEventPerformance(k);

					long startTime = ep.getStartTime();
					// Performance times are converted from GPS time to Java milliseconds before
					// comparing with the current clock.
					long startTimeMilis = DateTimeUtil.getJavaTimeFromGPSTime(startTime);
					String showTime = Utilities.getTimeFormatByMillis(startTimeMilis);
					long currentMilis = System.currentTimeMillis();
					// showtimes already started are shown in parentheses
					if (currentMilis > startTimeMilis) {
						
						performance.append("(").append(showTime).append(")  ");
						
					} else {
						
						performance.append(showTime).append("  ");
					}

				}
			}

			showtime.setText(Html.fromHtml(performance.toString()));

		} else {
			showtime.setVisibility(View.GONE);
		}
		return v;
	}


	private void populateTheaterData(){
		int count = mDataSet.size();
		setResultViewTitle(R.string.IDS_MOVIES);
		initDragableSpace(count, getProperTheaterData(currentScreen));
		populateButtonBar(ButtonRes, Buttontoa, mButtonBarListener);
	}
	
	/**
	 * Builds a movie page; unlike event descriptions, newline pieces become a blank line
	 * (<br><br>) and bold text gets no padding spaces.
	 */
	private View getProperMovieData(int index) {
		View v = mInflater.inflate(R.layout.movie_detail, null);

		v.setId(index);

		EventContent content = (EventContent) mDataSet.get(index);

		String movieName = content.getName();
		String mpaaRating = content.getMPAARating();
		float rating = Utilities.getRating(content.getRatingStar());

		RatingBar rBar = (RatingBar) v.findViewById(R.id.mv_detail_ratingbar);
		rBar.setRating(rating);

		TextView name = (TextView) v.findViewById(R.id.mv_detail_name);
		name.setText(movieName);

		TextView mpaa = (TextView) v.findViewById(R.id.mv_detail_rating);
		mpaa.setText(mpaaRating);

		TextView text = (TextView) v.findViewById(R.id.mv_detail_text);
		FormattedTextBlock formattedDescription = content.getFormattedTextBlock();

		String formatedText = "";
		if (formattedDescription != null) {
			int texts = formattedDescription.getFormattedTextCount();
			for (int j = 0; j < texts; j++) {
				FormattedText fText = formattedDescription.getFormattedText(j);

				if (fText.isNewLine()) {
					formatedText += "<br><br>";
				} else {
					if (fText.getFontStyle() == 1)
						formatedText += "<b>";
					formatedText += fText.getText();
					if (fText.getFontStyle() == 1)
						formatedText += "</b>";
				}
			}
		}
		text.setText(Html.fromHtml(formatedText));

		return v;
	}
	
	/**
	 * Shows the cached play time, or "now playing" when absent, in nlr_text, the same view held by
	 * poiDistance. Coming-soon movies get no showtimes bar and the space fills the parent below
	 * the header.
	 */
	private void populateMovieData(){
		
		int count = mDataSet.size();
		setResultViewTitle(R.string.IDS_MOVIES);
		initDragableSpace(count, getProperMovieData( currentScreen));
		CacheManager.ResultCacheInfo cache = this.getCacheInfoOfThisView();
		
		String playtime = "";
		if(cache!=null)
			playtime =  (String) cache.getExtra("MOVIE_PLAY_TIME");
		if(playtime == null){
			playtime = getString(R.string.IDS_NOW_PLAYING);
		}
		TextView tv = (TextView) findViewById(R.id.nlr_text);
		tv.setVisibility(View.VISIBLE);
		tv.setText(playtime);
		if (!playtime.equals(getString(R.string.IDS_COMING_SOON))) {
			
			populateMovieDetailButtonBar(getString(R.string.IDS_SHOWTIMES));
		} else {
			RelativeLayout.LayoutParams spaceParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			spaceParams.addRule(RelativeLayout.BELOW, R.id.result_headerlayout);
			mSpace.setLayoutParams(spaceParams);
		}
	
		
	}
	/**
	 * One instance is reused for every theater search started from this activity.
	 */
	final TheaterSearchCallback tCallback = new TheaterSearchCallback();
	
	/**
	 * Searches theaters for the movie on the current page: cache type 25 is asked for when this
	 * view's cache type is 22, otherwise 4; the search id is taken from the movie's filter. The
	 * command runs on a new thread named FIND_THT_REQ.
	 */
	protected void locateTheater() {
		baseCallBack = tCallback;
		SearchCondition sc = new SearchCondition();
		sc.setWhere(3);
		if(getCacheInfoOfThisView().getCacheType() == 22){
			
			sc.setCacheType((byte) 25);
		}else{
			
			sc.setCacheType((byte) 4);
		}
		EventContent content = (EventContent) mDataSet.get(currentScreen);
		GPSPoint templetePoint = new GPSPoint(0.0, 0.0);
		MovieSearchParameters param = new MovieSearchParameters(
				templetePoint);
		param.setSearchID(content.getSearchFilter());
		sc.setSearchParameters(param);
		new Thread("FIND_THT_REQ") {

			public void run() {
				UiEngine.getInstance(DetailViewActivity.this).handleUiCmd(8032,
						new Object[] { sc }, tCallback);
			}
		}.start();
	}

	class TheaterSearchCallback extends BaseCallback {
		TheaterSearchCallback() {
			super(DetailViewActivity.this, handler);
		}

		/**
		 * A key of -999 brings up the no-results alert. Any other key opens that cache, copies the
		 * movie's name, star rating and rating level into it for getProperTheaterData, then sends
		 * command 8020 with the key and no callback.
		 */
		protected void OnResult(int cmd, ISdkReply reply) {
			int key = ((ISdkReply.KeyReply) reply).getKey();
			if (key == -999) {
				UiUtilities.showAlertDialog(DetailViewActivity.this,R.string.IDS_NO_RESULTS_FOUND,0,R.string.IDS_OK);
				
			} else {
				EventContent content = (EventContent) mDataSet.get(currentScreen);
				String movieName = content.getName();
				int star = content.getRatingStar();
				String strMPAARating = content.getMPAARating();

				CacheManager.ResultCacheInfo cache = UiEngine
						.getInstance(DetailViewActivity.this).getCacheManager().readCache(key);
				if (cache != null) {
					cache.putExtra("MOVIE_NAME", movieName);
					cache.putExtra("MOVIE_RATING_STAR", star);
					cache.putExtra("MOVIE_LEVEL", strMPAARating);
				}
				UiEngine.getInstance(DetailViewActivity.this).handleUiCmd(
						8020, new Object[] { key }, null);
			}
		}

		/**
		 * Cancels with an EventSearchRequest of kind 1008 and passes this callback, not the detail
		 * callback.
		 */
		@Override
		protected void cancelRequest() {
			EventSearchRequest req = new EventSearchRequest(1008);
			req.setRequestType(3);
			UiEngine.getInstance(DetailViewActivity.this).handleUiCmd(8024,
					new Object[] { req }, this);
		}

		@Override
		protected void showDemandDialog(int which) {
			DetailViewActivity.this.showDialog(which);
		}

		@Override
		protected void dismissDemandDialog(int which) {
			DetailViewActivity.this.dismissDialog(which);
		}
	}


	/**
	 * Maps the three dialog ids to the error, progress and time-out dialogs of baseCallBack, or
	 * null if no request has started. Android calls this only the first time an id is shown, so
	 * later showDialog calls reuse that dialog.
	 */
	protected Dialog onCreateDialog(int id) {

		switch (id) {
			case 3927453:
				return baseCallBack != null?baseCallBack.getErrorDialog():null;
			case 3927451:
				return baseCallBack != null?baseCallBack.getProgressDialog():null;
			case 3927452:
				return baseCallBack != null?baseCallBack.getTimeOutDialog():null;
			default:
				return null;
		}
	}

	/**
	 * Builds a fuel page; the phone banner is hidden when there is no number or formatting yields
	 * nothing, and an empty category falls back to the "all" category.
	 */
	private View getProperGasData(int index) {

		View v = mInflater.inflate(R.layout.gas_detail, null);

		v.setId(index);
		FuelPOI poi = (FuelPOI) mDataSet.get(index);

		FuelPlace place = poi.getFuelPlace();

		TextView poiDistance = (TextView) v.findViewById(R.id.gas_detail_distance);
		String dis = Utilities.getDistanceByPreference(this, poi.getDistance());
		poiDistance.setText(dis);

		TextView poiName = (TextView) v.findViewById(R.id.gas_detail_name);
		poiName.setText(place.getName());

		TextView address = (TextView) v.findViewById(R.id.gas_detail_address);
		address.setText(Utilities.formatLocation(place.getLocation()));

		TextView phone = (TextView) v.findViewById(R.id.gas_detail_phone);
		if (place.getPhoneNumberCount() > 0) {
			String formattedPhoneNumber = Utilities.formatPhoneNumber(place.getPhoneNumber(0));
			if (formattedPhoneNumber != null && formattedPhoneNumber.length() > 0) {
				phone.setText(formattedPhoneNumber);
				phone.setAutoLinkMask(Linkify.PHONE_NUMBERS);
			} else {
				v.findViewById(R.id.phone_banner).setVisibility(View.GONE);
			}
		} else {
			v.findViewById(R.id.phone_banner).setVisibility(View.GONE);
		}

		TextView textViewCategory = (TextView) v.findViewById(R.id.gas_cate);
		CharSequence cate = Utilities.getCategory(this, place);
		if(cate == null || cate.length() == 0){
			cate = UiEngine.getInstance(this).getResourceEngine().getCategoryAll().getName();
		}
		textViewCategory.setText(cate);

		TextView price = (TextView) v.findViewById(R.id.gas_detail_price);

		String priceStr = "";
		int fcount = place.getFuelCount();
		if (fcount > 0) {
			for (int j = 0; j < fcount; j++) {
				Fuel f = place.getFuel(j);
				String tname = f.getFuelType().getTypeName();
				String tprice = Utilities.formatPrice(f.getFuelPrice().getValue());
				String currency = Utilities.getCurrencySymbolByCode(f.getFuelPrice().getCurrency());

				// One line per fuel: type name, ": ", currency symbol and price, so Regular, $ and
				// 3.49 give "Regular: $3.49".
				priceStr = priceStr + tname + ": " + currency + tprice + "\n";

			}
			price.setText(priceStr);
		} else {
			price.setVisibility(View.GONE);
		}

		return v;
	}

	private void populateGasData() {
		int count = mDataSet.size();
		setResultViewTitle(R.string.IDS_PLACES);
		initDragableSpace(count, getProperGasData(currentScreen));
		populateButtonBar(ButtonRes, Buttontoa, mButtonBarListener);
	}

	/**
	 * Builds a business page with distance, name, address, linkified first phone and category,
	 * hiding the phone banner and falling back to the "all" category as the fuel page does.
	 */
	private View getProperBusinessData(int index) {
		View v = mInflater.inflate(R.layout.eat_drink_detail, null);

		v.setId(index);
		POI poi = (POI) mDataSet.get(index);

		Place place = poi.getPlace();

		TextView poiDistance = (TextView) v.findViewById(R.id.eat_detail_distance);
		String dis = Utilities.getDistanceByPreference(this, poi.getDistance());
		poiDistance.setText(dis);

		TextView poiName = (TextView) v.findViewById(R.id.eat_detail_name);
		poiName.setText(place.getName());

		TextView address = (TextView) v.findViewById(R.id.eat_detail_address);
		address.setText(Utilities.formatLocation(place.getLocation()));

		TextView phone = (TextView) v.findViewById(R.id.eat_detail_phone);
		if (place.getPhoneNumberCount() > 0) {
			String formattedPhoneNumber = Utilities.formatPhoneNumber(place.getPhoneNumber(0));
			if (formattedPhoneNumber != null && formattedPhoneNumber.length() > 0) {
				phone.setText(formattedPhoneNumber);
				phone.setAutoLinkMask(Linkify.PHONE_NUMBERS);
			} else {
				v.findViewById(R.id.phone_banner).setVisibility(View.GONE);
			}
		} else {
			v.findViewById(R.id.phone_banner).setVisibility(View.GONE);
		}

	
		TextView textViewCategory = (TextView) v.findViewById(R.id.eat_detail_category);
		CharSequence cate = Utilities.getCategory(this, place);
		if(cate == null || cate.length() == 0){
			cate = UiEngine.getInstance(this).getResourceEngine().getCategoryAll().getName();
		}
		textViewCategory.setText(cate);
		return v;

	}

	private void populateBusinessData() {
		setResultViewTitle(R.string.IDS_PLACES);
		int count = mDataSet.size();
		initDragableSpace(count, getProperBusinessData( currentScreen));
		populateButtonBar(ButtonRes, Buttontoa, mButtonBarListener);
		
	}

	/**
	 * Maps each index to its icon and adds the bar at the bottom, KButtonHeight tall, but only
	 * when no view with id btnGoto is found under mParent; the page space is then resized for the
	 * bar.
	 */
	private void populateButtonBar(int[] ress, String[] toasts, ButtonBar.ButtonBarEventListener listener) {
		mHasFootButton = true;
		Hashtable<Integer, Integer> tab = new Hashtable<Integer, Integer>();
		for (int i = 0; i < ress.length; i++) {
			tab.put(i, ress[i]);
		}
		// favorites show an edit action instead of the last default button label
		if(mType==9 && toasts.length >1){
			toasts[toasts.length -1] = getString(R.string.IDS_EDIT_FAVORITE);
		}
		ButtonBar bb = new ButtonBar(this, tab, toasts, 0);
		bb.setButtonBarEventListener(listener);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, KButtonHeight);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		if(mParent.findViewById(R.id.btnGoto)==null)		
			mParent.addView(bb, lp);
		restoreMiddleSpaceLayour();
	}

	/**
	 * Builds a black strip with one centered bold button wired to buttonOnClickListener, places it
	 * at the bottom at KButtonHeight and resizes the page space.
	 */
	private void populateMovieDetailButtonBar(String buttonText) {
		mHasFootButton = true;
		RelativeLayout relativeLayout = new RelativeLayout(this);
		relativeLayout.setBackgroundColor(getResources().getColor(R.color.black));

		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		Button button = new Button(this);

		button.setOnClickListener(buttonOnClickListener);
		// Unlike the phone rows, the size is applied in pixels straight from the dimension.
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_content_fnt));
		button.setSingleLine();

		StringBuilder sb = new StringBuilder();
		sb.append("<b>").append(buttonText).append("</b>");

		button.setText(Html.fromHtml(sb.toString()));

		relativeLayout.addView(button, relativeLayoutParams);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, KButtonHeight);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Any earlier bar is removed first, so refilling does not stack another one.
		if (mMovieBar != null)
			mParent.removeView(mMovieBar);
		mMovieBar = relativeLayout;
		mParent.addView(relativeLayout, lp);
		restoreMiddleSpaceLayour();
	}

	/**
	 * The order must stay aligned with the indices handled by mButtonBarListener.
	 */
	private static final int[] ButtonRes = new int[] { R.drawable.ls_goto,
		R.drawable.ls_map, R.drawable.ls_share ,R.drawable.ls_find,R.drawable.ls_add};

	
	/**
	 * Takes the first phone number of the entry at the given page; types 4, 5 and 6 leave it
	 * empty, and an empty or null number places no call.
	 */
	private void makeCall(int position) {
		String phoneNum = "";

		switch (mType) {
			case 0:
				POI poi = (POI) mDataSet.get(position);
				if (poi.getPlace().getPhoneNumberCount() > 0) {
					phoneNum = poi.getPlace().getPhoneNumber(0).toString();
				}
				break;
			case 1:
				FuelPOI fpoi = (FuelPOI) mDataSet.get(position);
				if (fpoi.getFuelPlace().getPhoneNumberCount() > 0)
					phoneNum = fpoi.getFuelPlace().getPhoneNumber(0).toString();
				break;
			case 2:
				EventPOI tpoi = (EventPOI) mDataSet.get(position);
				if (tpoi.getEventPlace().getPhoneNumberCount() > 0)
					phoneNum = tpoi.getEventPlace().getPhoneNumber(0).toString();
				break;
			case 3:
				ExtendedEvent epoi = (ExtendedEvent) mDataSet.get(position);
				if (epoi.mEventPlace.getPhoneNumberCount() > 0)
					phoneNum = epoi.mEventPlace.getPhoneNumber(0).toString();
				break;

			case 9:
			case 10:
				Place place = (Place) mDataSet.get(position);
				if (place instanceof FavoritePlace) {
					FavoritePlace favoritePlace = (FavoritePlace) place;
					phoneNum = favoritePlace.getPhoneNumber();
				} else {
					if(place.getPhoneNumberCount()>0)
						phoneNum = place.getPhoneNumber(0).toString();
				}
				break;

		}

		if (phoneNum != null && !phoneNum.equals("")) {
			Utilities.makeCall(this, phoneNum);
		}
	}

	/**
	 * The call key dials the page's number. For contact-sourced locations with numbers it opens
	 * PhoneNumberList for a choice instead, and afterwards returns false. Other keys go to the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_CALL:
					if(getIntent().getBooleanExtra("location_from_contact", false)){
						Intent i = new Intent(this,PhoneNumberList.class);
						
						int persionId = getIntent().getIntExtra("contact_phone_number", -1);
						int type = getIntent().getIntExtra("contact_address_type", -1);
						
						contact = UiUtilities.getContactByPersion(this, persionId, type);
						List<String> numberlist = contact.getPhoneNumberlist();
						if(numberlist == null || numberlist.size() == 0){
							makeCall(mSpace.getCurrentScreenIndex());
						} else {
							// The number list is passed under the encoded path of the contacts URI
							// and must be an ArrayList for this cast.
							i.putStringArrayListExtra(Contacts.People.CONTENT_URI.getEncodedPath(),	(ArrayList<String>) numberlist);
							startActivityForResult(i, PICK_CONTACT_SUBACTIVITY);
						}
					}else{
						makeCall(mSpace.getCurrentScreenIndex());
					}
				retValue = false;
				break;
			case KeyEvent.KEYCODE_BACK:
				retValue = super.onKeyDown(keyCode, event);
				break;
			default:
				retValue = super.onKeyDown(keyCode, event);
		}
		return retValue;
	}
	/**
	 * A number picked in PhoneNumberList comes back in the PHONE_NUMBER extra and is dialed only
	 * when the result is RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case PICK_CONTACT_SUBACTIVITY:
					String number = intent.getStringExtra("PHONE_NUMBER");
					UiUtilities.makeCall(this, number);
				break;
				default:
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	/**
	 * Replaces any previous space with one of count pages that starts at currentScreen and holds
	 * the given view. Its height is fixed here at display height minus 177 px; the populate
	 * methods then call restoreMiddleSpaceLayour to correct for the bar.
	 */
	private void initDragableSpace(int count, View current) {
		if (mSpace != null) {
			mParent.removeView(mSpace);
		}
		mSpace = new DragableSpace(this, currentScreen,
				new DragableSpace.ScrollListener() {

					// Records the new page first, so changeStatus and the page building both work
					// on it.
					public void scrollComplete(int screen){


						currentScreen = screen;


						changeStatus();
						readForwards(screen);

					}

					public void readForwards(int screen){ 
						
						synchronized(obj){
						readForward(screen, mType);
						try{
							// A failure while blanking distant pages is logged and ignored, so the
							// header still updates.
							removeBackward(screen, mType);
						}catch (Exception e) {
							Log.e("DetailViewActivity", "Remove back ward exception");
						}
						setViewTitle(screen, mType);
						}
					}

					// Called by the space when dragged past its end; follows the same rule as the
					// right arrow.
					public void getMore() {
						getMoreItems();
					}
				}, count, mFullScreenParam, current);

		int h = getWindow().getWindowManager().getDefaultDisplay().getHeight();

		RelativeLayout.LayoutParams spaceParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, h - KTitleButtonHeight);
		spaceParams.addRule(RelativeLayout.BELOW, R.id.result_headerlayout);
		mParent.addView(mSpace, 1, spaceParams);
	}

	// Replaces a placeholder page with the real detail view for the given screen.
	private void readForward(int screen, int type){
		View v = mSpace.getChildAt(screen);
		
		// Built pages carry their index as id, while blank views keep View.NO_ID (-1), so only
		// blanks are rebuilt here. Type 3 also skips indexes past the last entry.
		if((v != null && v.getId() != screen)){

			switch(type) {
				case 0:
					mSpace.removeViewAt(screen);
					mSpace.addView(getProperBusinessData(screen), screen, mFullScreenParam);
					break;
				case 1:
					mSpace.removeViewAt(screen);
					mSpace.addView(getProperGasData(screen), screen, mFullScreenParam);
					break;
				case 2:
					mSpace.removeViewAt(screen);
					mSpace.addView(getProperTheaterData(screen), screen, mFullScreenParam);
					break;
				case 6:
					mSpace.removeViewAt(screen);
					mSpace.addView(getProperMovieData(screen), screen, mFullScreenParam);
					break;
				case 3:
					if(screen<=mDataSet.size()-1){
						mSpace.removeViewAt(screen);
						mSpace.addView(getProperVenueData(screen), screen, mFullScreenParam);
					}
					break;
				case 4:
				case 5:
					mSpace.removeViewAt(screen);
					mSpace.addView(getProperLocationData(screen), screen, mFullScreenParam);
					break;

				case 9:
				case 10:
					mSpace.removeViewAt(screen);
					mSpace.addView(getProperPlaceData(screen), screen, mFullScreenParam);
					break;
				default:
			}			
		}
	}
	// Swaps pages three and four away from the current screen for empty placeholders.
	private void removeBackward(int screen, int type){

		// With screen 5 and 10 entries, pages 2 and 1 before and 8 and 9 after become blanks,
		// keeping pages 3 to 7 built. For type 3 the count is size - 1, so page 9 is kept.
		if (screen -3>=0) {
			mSpace.removeViewAt(screen-3);
			mSpace.addView(new View(this), screen-3, mFullScreenParam);
		}
		if(screen -4 >=0){
			mSpace.removeViewAt(screen-4);
			mSpace.addView(new View(this), screen-4, mFullScreenParam);
		}
		
		int count;
		if(type==3){
			count = mDataSet.size()-1;
		}else{
			count = mDataSet.size();
		}
		if(screen +3 < count){
			mSpace.removeViewAt(screen+3);
			mSpace.addView(new View(this), screen+3, mFullScreenParam);
		}
		if(screen +4 < count){
			mSpace.removeViewAt(screen+4);
			mSpace.addView(new View(this), screen+4, mFullScreenParam);
		}
	}

	/**
	 * Copies the distance text of the page on screen into the header view poiDistance. Type 6
	 * leaves the header alone so the play time stays; other types use loc_detail_distance, which
	 * for contact entries holds the person name.
	 */
	private void setViewTitle(int screen, int type){
		
		View view = mSpace.getChildAt(screen);
		TextView distance = null;
		switch (type) {
			case 0:
				distance = (TextView)view.findViewById(R.id.eat_detail_distance);

				break;
			case 1:
				distance = (TextView)view.findViewById(R.id.gas_detail_distance);

				break;
			case 2:
				distance = (TextView)view.findViewById(R.id.tht_detail_distance);

				break;
			case 3:
				distance = (TextView)view.findViewById(R.id.evt_detail_distance);

				break;
			case 6:

				break;
			default:
				distance = (TextView)view.findViewById(R.id.loc_detail_distance);
				break;
		}
		if (distance != null)
			poiDistance.setText(distance.getText());
	}

	/**
	 * Movies get no weather item; every other type gets item id 0.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		if (mType != 6) {
			MenuItem item = menu.add(0, 0, 0, R.string.IDS_WEATHER);
			item.setIcon(R.drawable.menu_weather);
			
		}
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0: {
					
					
					// The weather is shown for the Place built from the page on screen.
					Place p = getCurrentPlace();
					MenuHelper.showWeather(this, p);
					
			}
			break;
			default:
				Nimlog.e(this, "Invaild option menu id");
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * Takes the entries and the more flag from the cache and rebuilds every page and bar.
	 */
	protected void fillViewsWithCache(CacheManager.ResultCacheInfo cache) {

		mDataSet = cache.getResultData();
		hasMore = cache.hasMore();
		populateData();
		changeStatus();
	}

	protected int getHighlightPosition() {
		return currentScreen;
	}

	protected void requestForMore() {

	}

	protected void onPause() {
		// Sets the inherited first field to 1 before the superclass pause runs;
		// onSaveInstanceState does the same.
		first = 1;
		super.onPause();
	}

	protected void onSaveInstanceState(Bundle outState) {
		first = 1;
		super.onSaveInstanceState(outState);
	}
	/**
	 * On the last page it requests more only when hasMore is set; otherwise it snaps to the next
	 * page and saves the highlight.
	 */
	private void getMoreItems() {
		if (mSpace.isLastScreen()) {
			if (hasMore)
				getMoreData(mType);
		} else {
			mSpace.snapToNext();
			saveHighlight(mCacheKey, currentScreen);
		}
	}
}
