/*
 * Shows geocoded address results one page at a time from the shared result cache, with prev and
 * next arrows and a header giving the visible range. In find-address mode a tapped row sends
 * command 8009 with the cache key, adding contact extras when the intent says the location came
 * from a contact. Otherwise the tap stores the chosen location, label and place in
 * LocWizardResultHelper and returns RESULT_OK. Paging past the cache posts command 8028; the reply
 * reaches SearchCallBack, which hands it to the base class's handleKeyReply, and that refills the
 * list.
 */
package com.jalnetec.app.atlasbook.search;

import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.LocWizardResultHelper;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.sdk.GeocodeRequest;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;

import java.util.Hashtable;

public class AddressResultList extends AbsCacheReaderActivity {

    /**
     * Set from the intent's "SEARCH_ADDRESS_PLACE_MODE" extra; decides what a row tap does.
     */
    private boolean MODE_FIND_ADDRESS = false;
    private ListView mList;
    /**
     * Current cache results keyed by zero-based index; replaced on each fillViewsWithCache.
     */
    private Hashtable<Integer, Object> mDataSet;
    private ImageView mPrev;
    private ImageView mNext;
    private TextView resultInfo;
    /**
     * Wizard type from the intent, passed to LocWizardResultHelper; left 0 when there are no
     * extras.
     */
    private byte mType;
    /**
     * Zero-based index of the last tapped result; getHighlightPosition returns it so the base
     * class can store it.
     */
    private int highlight;
    /**
     * Created when the activity is constructed, so it posts to that thread's looper; it is also
     * handed to BaseCallback.
     */
    private Handler handler = new Handler();
    private SearchCallBack callback = new SearchCallBack();

    /**
     * Routes SDK replies and dialog requests to this activity: results go to handleKeyReply, and
     * the dialog hooks go through showDialog and dismissDialog so onCreateDialog can return this
     * callback's dialogs.
     */
    class SearchCallBack extends BaseCallback {

        SearchCallBack() {
            super(AddressResultList.this, handler);
        }

        @Override
        protected void OnResult(int cmd, ISdkReply reply) {
            // The cast expects every reply delivered to this callback to be a KeyReply.
            handleKeyReply((ISdkReply.KeyReply) reply);
        }

        @Override
        protected void cancelRequest() {
            // Cancels by sending a GeocodeRequest of request type 3 as command 8024, with this
            // callback as receiver.
            GeocodeRequest req = new GeocodeRequest();
            req.setRequestType(3);
            UiEngine.getInstance(AddressResultList.this).handleUiCmd(
                    8024, new Object[] { req }, this);
        }

        @Override
        protected void showDemandDialog(int which) {
            AddressResultList.this.showDialog(which);
        }

        @Override
        protected void dismissDemandDialog(int which) {
            AddressResultList.this.dismissDialog(which);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.res_list_with_header);
        ((TextView) findViewById(R.id.l_r_title_info))
                .setText(R.string.IDS_ADDRESS);
        resultInfo = (TextView) findViewById(R.id.l_r_header_info);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            MODE_FIND_ADDRESS = bundle
                    .getBoolean("SEARCH_ADDRESS_PLACE_MODE");
            mType = bundle.getByte("LOC_WIZARD_TYPE");
        } else {
            MODE_FIND_ADDRESS = false;
        }

        mPrev = (ImageView) findViewById(R.id.nb_left);
        mNext = (ImageView) findViewById(R.id.nb_right);
        mNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                showNext();
            }
        });

        mPrev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                showPrev();
            }

        });
        mList = (ListView) findViewById(R.id.res_wh_list);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
                // Converts the page-relative row to a zero-based cache index: with first = 11, row
                // 2 gives 12, the same key populateList read for that row.
                handleListSelected(first + position - 1);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // super.onResume has already filled the list from the cache (or finished), so the adapter
        // exists when the saved row is selected.
        mList.setSelection(listHighLight);
    }

    protected void handleListSelected(int position) {
        highlight = position;
        if (MODE_FIND_ADDRESS) {
            // Both contact extras default to -1 when absent.
            if (getIntent().getBooleanExtra("location_from_contact", false))
            {
                UiEngine.getInstance(this)
                        .handleUiCmd(
                            8009,
                            new Object[] {
                                Integer.valueOf(5),
                                Integer.valueOf(mCacheKey),
                                Integer.valueOf(getIntent().getIntExtra("contact_phone_number", -1)),
                                Integer.valueOf(getIntent().getIntExtra("contact_address_type", -1))}, null);
            } else {
                UiEngine.getInstance(this)
                        .handleUiCmd(
                                8009,
                                new Object[] {
                                        Integer.valueOf(5),
                                        Integer.valueOf(mCacheKey) }, null);
            }
        } else {
            Location l = (Location) mDataSet.get(position);
            String resultText;
            // An empty airport string gives a parsed address label; otherwise the label is the
            // airport code, a dash and the area name.
            if(l.getAirport().equals("")){
                resultText = Utilities.parseAddressFromLocation(l);
            }else{
                String code = l.getAirport();
                String name = l.getAreaName();
                resultText = code + " - " + name;
            }
            Place place = new Place();
            place.setLocation(l);
            // Stores selection, icon and label, coordinates and place before RESULT_OK goes back
            // to the caller.
            LocWizardResultHelper.getInstance(this, mType)
                    .storeSelectedPos(1)
                    .storeLayout(R.drawable.address_icon, resultText)
                    .storeLocation(l.getLatitude(), l.getLongitude())
                    .storePlace(place);
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Maps four fixed dialog ids to the callback's error, progress and timeout dialogs and to
        // the exit confirmation; any other id gets null.
        return (id == 3927453) ? callback.getErrorDialog()
                : (id == 3927451) ? callback
                        .getProgressDialog()
                        : (id == 3927452) ? callback
                                .getTimeOutDialog()
                                : (id == 3927450) ? UiUtilities
                                        .getExitConfirmDialog(this)
                                        : null;
    }

    protected void changeHeaderView() {
        // Prev is enabled only when the window does not start at result 1.
        if (first > 1) {
            mPrev.setClickable(true);
            mPrev.setEnabled(true);
        } else {
            mPrev.setEnabled(false);
            mPrev.setClickable(false);
        }
        // Next stays enabled at the last cached item only if the cache reports more to fetch, e.g.
        // last = 20 of 20 enables it with hasMore and disables it without.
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

    private void populateList() {
        // One label per result in the window, e.g. first = 11 and last = 20 read keys 10 to 19
        // into slots 0 to 9.
        String[] strs = new String[last - first + 1];
        for (int i = first - 1; i < last; i++) {
            Location l = (Location) mDataSet.get(i);
            String resultText;
            // Type 3 entries show airport code and area name; every other type uses the parsed
            // address.
            if(l.getType() != 3){
                resultText = Utilities.parseAddressFromLocation(l);
            }else{
                resultText = l.getAirport() + " - " + l.getAreaName();
            }
            strs[i - first + 1] = resultText;
        }
        mList.setAdapter(new ArrayAdapter<String>(this,R.layout.simple_list_item, strs));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.basic_option_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        case R.id.menu_home:
            MenuHelper.homeMenuPressed(this);
            break;
        case R.id.menu_exit:
            showDialog(3927450);
            break;
        default:
            handled = false;
            break;
        }
        return handled;
    }

    @Override
    protected void fillViewsWithCache(CacheManager.ResultCacheInfo cache) {
        // Data and hasMore are set before changeHeaderView and populateList, which both read them.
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
        // Posted rather than called directly, so the command is issued after the current click
        // handling returns.
        handler.post(new Runnable() {
            public void run() {
                UiEngine.getInstance(AddressResultList.this).handleUiCmd(
                        8028, null, callback);
            }
        });
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        LanguageUtil.updateLocaleInfo(this);
    }
    
    /**
     * Locale info is refreshed before each resource lookup, including the strings read in onCreate
     * and changeHeaderView.
     */
    @Override
    public Resources getResources(){
        LanguageUtil.updateLocaleInfo(this);
        return super.getResources();
    }
}
