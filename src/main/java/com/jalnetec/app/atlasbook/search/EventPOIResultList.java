/*
 * Shows one page of cached event results as a list of rows with icon, name, address, phone marker
 * and distance, with header arrows for paging. fillViewsWithCache stores the cache's result table
 * and more-results flag, refreshes the header, then builds the rows for the inherited first..last
 * range. Taps, selections and long-presses all turn the page-relative row position into a
 * zero-based key in mDataSet and store it in highlight. The detail view, context actions, the call
 * key and getHighlightPosition all read that key. The options-menu map and the detail command pass
 * this view's cache key along.
 */
package com.jalnetec.app.atlasbook.search;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.jalnetec.app.atlasbook.core.interfaces.ExtendedEvent;
import com.jalnetec.app.atlasbook.fileset.Category;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Place;

import java.util.ArrayList;
import java.util.Hashtable;

public class EventPOIResultList extends AbsCacheReaderActivity {

    /**
     * Zero-based result table taken from the cache on each fillViewsWithCache, holding
     * ExtendedEvent values under keys 0..size-1.
     */
    private Hashtable<Integer, Object> mDataSet;

    /**
     * Zero-based key into mDataSet of the last tapped, selected or long-pressed row; -1 until
     * then, which makeCall treats as nothing chosen.
     */
    private int highlight = -1;

    private ListView mList;

    private ImageView mPrev;

    private ImageView mNext;

    private TextView resultInfo;

    /**
     * IDs shared by the context menu and onContextItemSelected; CTX_MAP is also the options-menu
     * map item, so it must differ from R.id.menu_home and R.id.menu_exit or that switch will not
     * compile.
     */
    private final static int CTX_MAP = 0;

    private final static int CTX_GOTO = 1;

    private final static int CTX_ADD = 2;

    private final static int CTX_SCH = 3;

    private final static int CTX_SHR = 4;

    private final static int CTX_WTHR = 5;

    /**
     * Row-map keys; populateList passes them to SimpleAdapter in the same order as the item view
     * IDs they fill.
     */
    private static final String KEY_ICON = "key_icon";//<ImageView>

    private static final String KEY_NAME = "key_name";

    private static final String KEY_ADDRESS = "key_address";

    private static final String KEY_PHONE = "key_phone";//<ImageView>

    private static final String KEY_DISTANCE = "key_distance";

    private static final String KEY_PRICE = "key_price"; //<TextView>

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.res_list_with_header);

        ((TextView)findViewById(R.id.l_r_title_info)).setText(R.string.IDS_EVENTS);

        resultInfo = (TextView)findViewById(R.id.l_r_header_info);
        mPrev = (ImageView)findViewById(R.id.nb_left);
        mPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrev();
            }
        });
        mNext = (ImageView)findViewById(R.id.nb_right);
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNext();
            }
        });

        mList = (ListView)findViewById(R.id.res_wh_list);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is zero-based within the shown page and first is the one-based number
                // of the page's first result, so first=11 and position 2 give key 12.
                highlight = first + position - 1;
                openDetailView(highlight);
            }
        });
        mList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                highlight = first + position - 1;
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Each item ID is one of the CTX_ constants that onContextItemSelected switches on; the
        // third argument sets display order.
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
        Nimlog.i(this, "creat");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // listHighLight is the inherited scroll position restored when the screen returns.
        mList.setSelection(listHighLight);

    }

    /**
     * The position itself is not passed to command 8009; only the cache key and type 3 are, while
     * the index is kept in highlight for getHighlightPosition.
     */
    private void openDetailView(int position) {
        highlight = position;
        UiEngine.getInstance(this)
                .handleUiCmd(8009,
                        new Object[] {
                            // type
                                3,
                            // list
                                this.mCacheKey
                        },
                        null);
    }

    /**
     * Reads keys first-1 through last-1, so first=1 and last=10 build rows for keys 0..9; every
     * key in that range must be present, because a missing one casts to null and the field access
     * throws.
     */
    private void populateList() {
        Nimlog.i(this, "populate first " + first + " last " + last);
        ArrayList<Hashtable<String, Object>> poiSet = new ArrayList<Hashtable<String, Object>>();
        // Fallback icon for events with no category or with a category code the resource engine
        // does not know.
        Bitmap allBm = UiEngine.getInstance(this).getResourceEngine().getAllCategoryImage();
        for (int i = first - 1; i < last; i++) {
            ExtendedEvent event = (ExtendedEvent)mDataSet.get(i);
            Hashtable<String, Object> row = new Hashtable<String, Object>();
            // Only the first category's code picks the row icon.
            if (event.mEventPlace.getCategoriesCount() > 0) {
                Category c = UiEngine.getInstance(EventPOIResultList.this).getResourceEngine()
                        .getCategoryByCode(event.mEventPlace.getCategory(0).getCode());
                if (c != null) {
                    row.put(KEY_ICON, c.getIcon());
                }
                else
                    row.put(KEY_ICON, allBm);
            }
            else {
                row.put(KEY_ICON, allBm);
            }
            row.put(KEY_NAME, event.mEvent.getName());
            String address = Utilities.parseAddressFromLocation(event.mEventPlace.getLocation());
            row.put(KEY_ADDRESS, address);
            row.put(KEY_DISTANCE, Utilities.getDistanceByPreference(this, event.mDistance));
            int phoneIcon;
            // The call icon appears only when the first phone number's text is non-empty; no
            // number or an empty one gets the blank drawable.
            if (event.mEventPlace.getPhoneNumberCount() > 0) {
                if (event.mEventPlace.getPhoneNumber(0).toString().length() == 0) {
                    phoneIcon = R.drawable.blank;
                }
                else {
                    phoneIcon = R.drawable.call;
                }
            }
            else
                phoneIcon = R.drawable.blank;
            row.put(KEY_PHONE, phoneIcon);
            // Events carry no price here, so the price view is always given an empty string.
            row.put(KEY_PRICE, "");
            poiSet.add(row);
        }
        SimpleAdapter adapter = new SimpleAdapter(
                this,
                poiSet,
                R.layout.search_res_item,
                new String[] {
                    KEY_ICON, KEY_NAME, KEY_ADDRESS, KEY_PHONE, KEY_DISTANCE, KEY_PRICE
                }, new int[] {
                    R.id.search_res_item_icon, R.id.search_res_item_text,
                    R.id.search_res_item_add_text, R.id.search_res_phone,
                    R.id.search_res_item_length, R.id.search_res_item_price
                });
        // SimpleAdapter binds only numbers and strings to ImageViews itself, so the Bitmap icons
        // depend on this custom binder.
        adapter.setViewBinder(new CustomViewBinder());
        mList.setAdapter(adapter);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // acmi.position is page-relative, turned into a data key the same way as in the click
        // listener.
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)item
                .getMenuInfo();
        Nimlog.i(this, item.getTitle() + " " + first + acmi.position);
        highlight = first + acmi.position - 1;
        // Each action gets a new Place filled from the event's place through copy, not the cached
        // object itself.
        Place place = new Place();
        place.copy(((ExtendedEvent)mDataSet.get(highlight)).mEventPlace);
        switch (item.getItemId()) {
            case CTX_MAP:
                Intent i = new Intent();
                // The map receives result type 3 and the cache key, the same pair the detail
                // command uses.
                i.putExtra("SEARCH_DETAIL_TYPE", 3);
                i.putExtra("KEY_OF_CACHE", mCacheKey);
                MenuHelper.openMap(this, i, place);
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
                Nimlog.i(EventPOIResultList.this, "Undefined switch case.");
                break;
        }

        // The superclass result is returned even when a case above handled the item.
        return super.onContextItemSelected(item);
    }

    /**
     * Dials only when a row has been chosen and its place has at least one number, always using
     * the first number.
     */
    private void makeCall() {
        if (highlight >= 0) {
            Place p = ((ExtendedEvent)mDataSet.get(highlight)).mEventPlace;
            if (p.getPhoneNumberCount() > 0) {
                String phoneNum = p.getPhoneNumber(0).toString();
                Utilities.makeCall(this, phoneNum);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_CALL) {
            makeCall();
            // Returning false after dialing reports the key as unhandled to the system.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Previous is enabled only past the first page. Next is enabled when cached results lie beyond
     * last, or when the page ends at the last cached result and the cache reports more. If last
     * exceeds the table size, neither branch runs and next keeps its earlier state.
     */
    protected void changeHeaderView() {

        if (first > 1) {
            mPrev.setEnabled(true);
            mPrev.setClickable(true);
        }
        else {
            mPrev.setEnabled(false);
            mPrev.setClickable(false);
        }

        // more is pending
        if (last < mDataSet.size()) {
            mNext.setEnabled(true);
            mNext.setClickable(true);
        }
        // we need request for more
        else if (last == mDataSet.size()) {
            if (hasMore) {
                mNext.setEnabled(true);
                mNext.setClickable(true);
            }
            else {
                mNext.setEnabled(false);
                mNext.setClickable(false);
            }
        }

        // With first=11 and last=20 this shows the results label followed by "11 - 20".
        String infoText = getString(R.string.IDS_RESULTS) + " " + first + " - " + last;
        resultInfo.setText(infoText);
    }

    @Override
    protected void fillViewsWithCache(CacheManager.ResultCacheInfo cache) {
        // Order matters: changeHeaderView reads mDataSet and hasMore, so both must be set first,
        // and populateList needs the new table.
        mDataSet = cache.getResultData();
        hasMore = cache.hasMore();
        changeHeaderView();
        populateList();
    }

    @Override
    protected int getHighlightPosition() {
        // Gives the base class the zero-based data key, or -1 when nothing was chosen.
        return highlight;
    }

    @Override
    protected void requestForMore() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater influater = this.getMenuInflater();
        // The map item is added ahead of the inflated basic menu, and onOptionsItemSelected
        // matches it by CTX_MAP.
        menu.add(0, CTX_MAP, 0, R.string.IDS_MAP).setIcon(
                R.drawable.menu_map);
        influater.inflate(R.menu.basic_option_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case CTX_MAP:
                Intent i = new Intent();
                i.putExtra("SEARCH_DETAIL_TYPE", 3);
                i.putExtra("KEY_OF_CACHE", mCacheKey);
                i.putExtra("map_showpoi_single", false);
                // The entry at key 0 supplies the place argument, while map_showpoi_single false
                // and the cache key go with it.
                ExtendedEvent event = (ExtendedEvent)mDataSet.get(0);
                MenuHelper.openMap(this, i, event.mEventPlace);
                ret = true;
                break;
            case R.id.menu_home:
                MenuHelper.homeMenuPressed(this);
                ret = true;
                break;
            case R.id.menu_exit:
                // 3927450 is the ID onCreateDialog maps to the exit confirmation; both places must
                // use the same value.
                showDialog(3927450);
                ret = true;
                break;
            default:
                break;
        }
        return ret;
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        // Any other ID falls through to the superclass.
        if (id == 3927450) {
            return UiUtilities.getExitConfirmDialog(this);
        }
        return super.onCreateDialog(id);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Locale info is reapplied after a configuration change, since the system may reset it.
        LanguageUtil.updateLocaleInfo(this);
    }

    @Override
    public Resources getResources() {
        // Refreshed on every resources lookup so that strings resolved here follow whatever
        // LanguageUtil applies.
        LanguageUtil.updateLocaleInfo(this);
        return super.getResources();
    }
}
