/*
 * Shows one page of fuel-station search results taken from a cached result set. Once
 * fillViewsWithCache receives a cache entry, it stores the entry's data and more-results flag,
 * updates the Prev and Next buttons and the "first - last" label, and builds one list row per
 * result in that range. Clicks, selections and context-menu choices turn a list position into a
 * key in the data set through the inherited first field. requestForMore posts a command chosen by
 * the cache's LOCAL_SEARCH extra. SearchCallback passes replies to handleKeyReply and shows or
 * dismisses dialogs that onCreateDialog builds from their ids.
 */
package com.jalnetec.app.atlasbook.search;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import com.jalnetec.app.atlasbook.core.sdk.FuelSearchRequest;
import com.jalnetec.app.atlasbook.fileset.Category;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.FuelPOI;
import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.data.Price;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * GasResultList.java
 */
public class GasResultList extends AbsCacheReaderActivity {

    /**
     * Item ids for the row context menu, matched in onContextItemSelected; the display order given
     * in onCreateContextMenu differs from these ids (share is listed third but has id 4).
     */
    private static final int CTX_MAP = 0;
    private static final int CTX_GOTO = 1;
    private static final int CTX_ADD = 2;
    private static final int CTX_SCH = 3;
    private static final int CTX_SHR = 4;
    private static final int CTX_WTHR = 5;
    
    
    /**
     * Keys of each row map; the SimpleAdapter in populateList binds them to view ids by matching
     * array position, so both arrays must keep the same order.
     */
    private final static String KEY_ICON = "key_icon";
    private final static String KEY_NAME = "key_name";
    private final static String KEY_ADDRESS = "key_address";
    private final static String KEY_DISTANCE = "key_distance";
    private final static String KEY_PHONE = "key_phone";
    private final static String KEY_PRICE = "key_price";
    /**
     * Created when the activity is constructed; shared with SearchCallback through its constructor
     * and used by requestForMore to post work.
     */
    private Handler handler = new Handler();
    private ImageView mPrev;
    private ImageView mNext;
    private ListView mList;

    private SearchCallback callback = new SearchCallback();
    /**
     * Absolute key into mDataSet of the last clicked, selected or long-pressed row; stays -1 until
     * one of those happens, and is returned by getHighlightPosition.
     */
    private int highlight = -1;
    /**
     * Result data keyed by zero-based index; replaced on every fillViewsWithCache call and null
     * before the first one.
     */
    private Hashtable<Integer, Object> mDataSet;
    /**
     * Lowest and average prices read from the cache extras; set only when a cache entry exists at
     * creation.
     */
    private double low, avg;
    private TextView resultInfo;
    String currency;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gas_list_with_header);
        TextView main = (TextView) findViewById(R.id.l_r_title_info);
        main.setText(R.string.IDS_PLACES);
        resultInfo = (TextView) findViewById(R.id.gas_list_header_info);
        CacheManager.ResultCacheInfo cache = getCacheInfoOfThisView();
        String lowAndAvg = null;
        // With no cache entry, both the low and average parts show the empty-value string.
        if (cache == null) {
            lowAndAvg = getString(R.string.IDS_LOW) + " "
                    + getString(R.string.IDS_EMPTY_DISTANCE_NAV) + ", "
                    + getString(R.string.IDS_AVG) + " "
                    + getString(R.string.IDS_EMPTY_DISTANCE_NAV);
        } else {
            low = (Double)cache.getExtra("FULE_SEARCH_LOW");
            avg = (Double)cache.getExtra("FULE_SEARCH_AVG");
            currency = (String)cache.getExtra("FULE_SEARCH_CURRENCY");
            // The currency symbol goes straight before the formatted number with no space, giving
            // the form "<Low> <symbol><price>, <Avg> <symbol><price>".
            lowAndAvg = getString(R.string.IDS_LOW) + " " + currency + Utilities.formatPrice(low)
                    + ", " + getString(R.string.IDS_AVG) + " " + currency + Utilities.formatPrice(avg);
        }
        TextView lowAvgText = (TextView) findViewById(R.id.gas_list_avg_price);
        lowAvgText.setText(lowAndAvg);
        mPrev = (ImageView) findViewById(R.id.nb_left);
        mNext = (ImageView) findViewById(R.id.nb_right);

        // showNext and showPrev are inherited; they are expected to move the first and last page
        // bounds.
        mNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showNext();
            }
        });
        mPrev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPrev();
            }
        });

        mList = (ListView) findViewById(R.id.gas_list);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                    long arg3) {
                // position is zero-based within the page while first is one-based, so with first =
                // 11 and a tap on position 2, highlight becomes 10 + 2 = 12. The command then gets
                // 1 and the cache key.
                highlight = first + position - 1;
                UiEngine.getInstance(GasResultList.this).handleUiCmd(
                        8009,
                        new Object[] {1, mCacheKey }, null);
            }
        });

        mList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // A keyboard or trackball selection updates highlight with the same formula but
                // sends no command.
                highlight = first + position - 1;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The same menu is built for every long-pressed row; which row it was is resolved later
        // from the menu info in onContextItemSelected.
        mList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                    ContextMenu.ContextMenuInfo menuInfo) {
                menu.add(0, CTX_MAP, 0, R.string.IDS_MAP);
                menu.add(0, CTX_GOTO, 1, R.string.IDS_NAVIGATE);
                menu.add(0, CTX_SHR, 2, R.string.IDS_SHARE);
                menu.add(0, CTX_SCH, 3, R.string.IDS_FIND);
                menu.add(0, CTX_ADD, 4, R.string.IDS_ADD_TO_FAVORITES);
                menu.add(0, CTX_WTHR, 5, R.string.IDS_WEATHER);
            }
        });

    }

    /**
     * Builds rows for data keys first-1 through last-1, so first = 11 and last = 20 read keys 10
     * to 19. Every key in that range must exist and hold a FuelPOI, or the cast or the call on the
     * result fails.
     */
    private void populateList(){
        ArrayList<Hashtable<String, Object>> poiSet = new ArrayList<Hashtable<String,Object>>();
        for(int i = first -1; i <last ; i ++){
            FuelPOI poi = (FuelPOI) mDataSet.get(i);
            Nimlog.i(this, i +"  " + poi.getFuelPlace().getName());
            Hashtable<String, Object> row = new Hashtable<String, Object>();
            
            // A star icon stands in when the place has no category or its first category code is
            // unknown to the resource engine.
            if(poi.getFuelPlace().getCategoriesCount() > 0) {
                Category c = UiEngine.getInstance(this).getResourceEngine().getCategoryByCode(poi.getFuelPlace().getCategory(0).getCode());
                if (c != null) {
                    row.put(KEY_ICON, c.getIcon());
                } else {
                    row.put(KEY_ICON, android.R.drawable.star_big_on);
                }
            } else {
                row.put(KEY_ICON, android.R.drawable.star_big_on);
            }

            row.put(KEY_NAME, poi.getFuelPlace().getName());
            String address = Utilities.parseAddressFromLocation(poi.getFuelPlace().getLocation());
            row.put(KEY_ADDRESS, address);
            row.put(KEY_DISTANCE, Utilities.getDistanceByPreference(this, poi.getDistance()));
            int phoneIcon;
            // The phone column shows a call icon only when the first phone number has non-empty
            // text; otherwise it shows a blank drawable.
            if (poi.getFuelPlace().getPhoneNumberCount() > 0) {
                if (poi.getFuelPlace().getPhoneNumber(0).toString().length() == 0) {
                    phoneIcon = R.drawable.blank;
                } else {
                    phoneIcon = R.drawable.call;
                }
            } else {
                phoneIcon = R.drawable.blank;
            }
            row.put(KEY_PHONE, phoneIcon);
            String price;
            // Only the first fuel entry is priced. Its symbol comes from that price's own currency
            // code, not from the header's currency extra.
            if (poi.getFuelPlace().getFuelCount() > 0) {
                Price pri = poi.getFuelPlace().getFuel(0).getFuelPrice();
                double value = pri.getValue();
                String currency = Utilities.getCurrencySymbolByCode(pri.getCurrency());
                price = currency + Utilities.formatPrice(value);
            } else {
                price = getString(R.string.IDS_EMPTY_DISTANCE_NAV);
            }
            row.put(KEY_PRICE, price);
            poiSet.add(row);
        }
        SimpleAdapter adapter = new SimpleAdapter(this,
                poiSet,
                R.layout.search_res_item, 
                new String[] { KEY_ICON, KEY_NAME, KEY_ADDRESS, KEY_PHONE, KEY_DISTANCE,
                        KEY_PRICE },
                new int[] {
                    R.id.search_res_item_icon, R.id.search_res_item_text,
                    R.id.search_res_item_add_text, R.id.search_res_phone, R.id.search_res_item_length,
                    R.id.search_res_item_price
        });

        // Binding of these values to their views is handed to CustomViewBinder.
        adapter.setViewBinder(new CustomViewBinder());

        mList.setAdapter(adapter);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is relative to the page, so it is converted to a data key the same way as
        // a tap, and highlight is updated before the action runs.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Nimlog.i(this, item.getTitle() + " " + info.position);
        highlight = first + info.position - 1;
        Place place = new Place();

        FuelPOI poi = (FuelPOI) mDataSet.get(highlight);
        // The action works on a Place filled by copy from the POI's fuel place rather than on the
        // fuel place object itself.
        place.copy(poi.getFuelPlace());

        switch (item.getItemId()) {

            case CTX_MAP: {
                // The map is opened with detail type 1 and the cache key, matching the extras the
                // options-menu map uses.
                Intent intent  = new Intent();
                intent.putExtra("SEARCH_DETAIL_TYPE", 1);
                intent.putExtra("KEY_OF_CACHE", mCacheKey);
                MenuHelper.openMap(GasResultList.this, intent, place);
            }
                break;
            case CTX_GOTO:
                MenuHelper.openNavigation(this, place);
                break;
            case CTX_SHR:
                MenuHelper.sharePlace(this, place);
                break;
            case CTX_ADD:
                MenuHelper.addToFavorite(this, place);
                break;
            case CTX_SCH:
                MenuHelper.searchNearby(this, place);
                break;
            case CTX_WTHR:
                MenuHelper.showWeather(this, place);
                break;
            default:
                Nimlog.i(this, "Undefined switch case.");
                break;
        }
        // The superclass result is returned whether or not a case above handled the item.
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // listHighLight is inherited; it restores the list position each time the activity
        // resumes.
        mList.setSelection(listHighLight);
    }

    /**
     * Prev is enabled only when first > 1. Next is enabled when the cache holds rows past last, or
     * when last equals the size and hasMore is set. If last is larger than the size, neither
     * branch runs and Next keeps its current state.
     */
    protected void changeHeaderView() {
        if (first > 1) {
            mPrev.setEnabled(true);
            mPrev.setClickable(true);
        } else {
            mPrev.setEnabled(false);
            mPrev.setClickable(false);
        }

        if (last < mDataSet.size()) { // cache can support show data if it has
            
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
        // With first = 11 and last = 20 the label reads "<Results> 11 - 20".
        String infoText = getString(R.string.IDS_RESULTS) + " " + first + " - "
                + last;
        resultInfo.setText(infoText);
    }

    /**
     * Does nothing until a row has set highlight, or when that place has no phone number.
     */
    private void makeCall() {
        if (highlight >= 0) {
            FuelPOI poi = (FuelPOI) mDataSet.get(highlight);
            if (poi.getFuelPlace().getPhoneNumberCount() > 0) {
                String phoneNum = poi.getFuelPlace().getPhoneNumber(0)
                        .toString();
                Utilities.makeCall(this, phoneNum);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The call key runs makeCall but leaves rst false, so it is still reported as unhandled;
        // every other key goes to the superclass.
        boolean rst = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_CALL:

                makeCall();
                break;
            default:
                rst = super.onKeyDown(keyCode, event);
                break;
        }

        return rst;

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Three of these ids come from SearchCallback's dialogs and 3927450 is the exit
        // confirmation shown by the exit menu item; any other id gets null.
        return id == 3927453 ? callback.getErrorDialog() : id == 3927451 ? callback
                .getProgressDialog() : id == 3927452 ? callback.getTimeOutDialog() : id == 3927450 ? UiUtilities
                .getExitConfirmDialog(this) : null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater influater = getMenuInflater();
        // Item id 0 is added by hand before the shared menu is inflated and is matched by case 0
        // in onOptionsItemSelected; the inflated menu supplies the home and exit items.
        menu.add(0, 0, 0, R.string.IDS_MAP).setIcon(R.drawable.menu_map);
        influater.inflate(R.menu.basic_option_menu, menu);
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean rst = false;
        switch (item.getItemId()) {
            case 0: {
                Intent intent = new Intent();
                intent.putExtra("SEARCH_DETAIL_TYPE", 1);
                intent.putExtra("KEY_OF_CACHE", mCacheKey);
                intent.putExtra("map_showpoi_single", false);
                // The map option always uses the entry at key 0, whatever page is shown, and
                // passes map_showpoi_single as false.
                POI poi = (POI) mDataSet.get(0);
                MenuHelper.openMap(GasResultList.this, intent, poi.getPlace());
                rst = true;
            }

                break;

            case R.id.menu_home: {
                MenuHelper.homeMenuPressed(this);
                rst = true;
            }
                break;

            case R.id.menu_exit: {
                showDialog(3927450);
                rst = true;
            }
                break;

            default:
                break;
        }

        return rst;

    }

    @Override
    protected void fillViewsWithCache(CacheManager.ResultCacheInfo cache) {
        // The data and hasMore are stored first because changeHeaderView reads both and
        // populateList reads mDataSet.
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
        // Posted to the handler rather than run inline. The LOCAL_SEARCH extra of this view's
        // cache entry picks command 8012 when true and 8015 otherwise, and both report to
        // callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean isLocalSearch = (Boolean) UiEngine.getInstance(GasResultList.this)
                    .getCacheManager().readCache(mCacheKey).getExtra("LOCAL_SEARCH");
                if(isLocalSearch){
                    UiEngine.getInstance(GasResultList.this).
                    handleUiCmd(8012, 
                            new Object[]{mCacheKey}, 
                            callback);
                }else {
                    UiEngine.getInstance(GasResultList.this).
                    handleUiCmd(8015, 
                            new Object[]{mCacheKey}, 
                            callback);
                }
            }
        });
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refreshes the locale after a configuration change so resources reflect the chosen
        // language.
        LanguageUtil.updateLocaleInfo(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#getResources()
     */
    @Override
    public Resources getResources() {
        // The locale is refreshed on every resource lookup, before the superclass returns its
        // resources.
        LanguageUtil.updateLocaleInfo(this);
        return super.getResources();
    }

    /**
     * Connects BaseCallback to this activity; it is built while the fields are set up, using the
     * same handler.
     */
    class SearchCallback extends BaseCallback {

        SearchCallback() {

            super(GasResultList.this, handler);
        }
        
        @Override
        protected void OnResult(int cmd, ISdkReply reply) {

            // Every reply is cast to ISdkReply.KeyReply before handleKeyReply gets it.
            handleKeyReply((ISdkReply.KeyReply)reply);

        }

        @Override
        protected void cancelRequest() {

            // Cancelling sends a new FuelSearchRequest of type 3 with command 8024, using this
            // callback for the reply.
            FuelSearchRequest req = new FuelSearchRequest();
            req.setRequestType(3);
            UiEngine.getInstance(GasResultList.this).handleUiCmd(
                    8024, new Object[] { req }, this);
        }

        @Override
        protected void showDemandDialog(int which) {

            // Dialogs are shown through the activity's managed dialogs, so onCreateDialog builds
            // them from their ids.
            showDialog(which);

        }

        @Override
        protected void dismissDemandDialog(int which) {

            dismissDialog(which);

        }

    }
}
