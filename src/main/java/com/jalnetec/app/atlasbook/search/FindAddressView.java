/*
 * Screen where the user types a freeform address and geocodes it, or picks a place source from a
 * list that opens LocWizardChooseListActivity. The find button calls addToHistory and then
 * findAddress, which hands a Location to UiEngine together with SearchCallBack. The callback's
 * OnResult reads the cached result by key and passes it to handleResult, which alerts on zero
 * hits, sends command 8009 for one hit and opens AddressResultList for several. The callback shows
 * and dismisses the progress, error and timeout dialogs through showDialog ids, and onCreateDialog
 * maps those ids back to the callback's dialogs.
 */
package com.jalnetec.app.atlasbook.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.CountrySpinner;
import com.jalnetec.app.atlasbook.commonui.LocWizardChooseListActivity;
import com.jalnetec.app.atlasbook.commonui.LocWizardListView;
import com.jalnetec.app.atlasbook.commonui.SearchAutoCompleteTextView;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.sdk.GeocodeRequest;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;

import java.util.Arrays;

public class FindAddressView extends Activity {
	public static Place mSelectedPlace;
    /**
     * Row positions reported by LocWizardListView. Each handler sends a
     * LOC_WIZARD_SELECTED_POSITION one higher than its row: row 0 sends 1 and row 3 sends 4.
     */
    private static final int POS_RECENT = 0;
    private static final int POS_FAVORATE = 1;
    private static final int POS_CONTACTS = 2;
    private static final int POS_AIRPORT = 3;
    /**
     * Request code used when handleResult launches AddressResultList.
     */
    private static final int RESULT_LIST = 4;
    /**
     * Field initializers run in declaration order, so this Handler exists before SearchCallBack's
     * constructor passes it to BaseCallback; moving it below callback would hand over null.
     */
    private Handler handler = new Handler();
    protected String mSelectedCountry;
    /**
     * Read once when the activity is constructed. findAddress and handleContactSelected use it
     * only when it is non-empty.
     */
    private String mCountryCode = UiEngine.getInstance().getConfigEngine().getDefaultCountryCode();
    private SearchCallBack callback = new SearchCallBack();
    private CountrySpinner mSpinner;
    private LocWizardListView mLocWizardList;
    private SearchAutoCompleteTextView mName;
    private ImageButton mFindBtn;
    /**
     * History entries for category 3, the same category addToHistory writes. addToHistory replaces
     * the array rather than changing it, and the adapter is rebuilt each time.
     */
    private String[] strSearchResult;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.find_base_view);
        ((TextView) findViewById(R.id.fb_name)).setText(R.string.IDS_ADDRESS);

        mName = (SearchAutoCompleteTextView) findViewById(R.id.fb_text);
        mName.setHintRes(R.string.IDS_ENTER_ADDRESS);
        strSearchResult = UiEngine.getInstance(this).getDBEngine().getSearchHistoryMgr().fetchByCategory(3);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, strSearchResult);
        mName.setAdapter(adapter);

        // If the field is disabled, a tap enables it and reattaches the find button's listener
        // through initButton.
        mName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mName.isEnabled()) {
					mName.setEnabled(true);
					initButton();
				}
			}
        });

        mFindBtn = (ImageButton) findViewById(R.id.fb_text_more);
        initButton();

		LinearLayout listParent = (LinearLayout) findViewById(R.id.fb_list_parent);
		boolean displayAirport = false;
		// The last argument, displayAirport, is false here.
		mLocWizardList = new LocWizardListView(this, new LocWizardListView.OnLocWizardSelectListener() {
			public void onSelected(int selectedPosition) {
				handleListSelecte(selectedPosition);
			}
		}, false, true, false, 1, displayAirport);
		listParent.addView(mLocWizardList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// A stretched divider image is added below the list.
		ImageView footDivider = new ImageView(this);
		footDivider.setImageResource(R.drawable.divider);
		footDivider.setScaleType(ImageView.ScaleType.FIT_XY);
		listParent.addView(footDivider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

	/**
	 * Enables the text field and (re)installs the find listener. It is called from onCreate, from
	 * a tap on a disabled field, and from handleResult when nothing was found. An empty field only
	 * shows a toast, so no history entry or request is made.
	 */
	private void initButton() {
		mName.setEnabled(true);
        mFindBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mName.getText().toString().equals("")) { 
                    Utilities.showToast(getApplicationContext(), getString(R.string.IDS_PLEASE_ENTER_AN_ADDRESS));
                } else {
                	addToHistory();
                	findAddress();
                }
            }
        });
	}
	
    /**
     * Adds the entry only when the text is non-empty and Utilities.addToHistory does not return
     * -1. On NimAppException the entry is logged, and the suggestions stay as they were.
     */
    protected void addToHistory() {
        try {
			String text = mName.getText().toString();
			if (null != text && text.length() > 0 && Utilities.addToHistory(this, 3, text) != -1) {
		    	// Copies the old array, appends the text and sorts, so the list stays
		    	// alphabetical. For example, ["b","d"] plus "c" gives ["b","c","d"].
		    	String[] strAyyTmp = new String[strSearchResult.length+1]; 
		    	System.arraycopy(strSearchResult, 0, strAyyTmp, 0, strSearchResult.length);
		    	strAyyTmp[strAyyTmp.length - 1] = text;
		    	Arrays.sort(strAyyTmp);
		    	strSearchResult = strAyyTmp;
		    	// A new adapter is needed because the previous one wraps the old array.
		    	adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, strSearchResult);
		    	mName.setAdapter(adapter);
			}
		} catch (NimAppException e) {
			Log.i("AUTO_COMPLETE",e.toString());
		}
	}

	/**
	 * Builds a type 9 Location carrying the raw text. The country is set only when mCountryCode is
	 * non-empty. It is sent as command 8003 so that SearchCallBack receives the reply.
	 */
	protected void findAddress() {
        Location location = new Location();
        location.setType(9);
        location.setFreeform(mName.getText().toString());
        if(mCountryCode != null && mCountryCode.length() > 0) {
            location.setCountry(mCountryCode);
        }
        UiEngine.getInstance(this).handleUiCmd(8003, new Object[] { location }, callback);
	}

    /**
     * Unknown positions are only logged, and nothing opens.
     */
    protected void handleListSelecte(int selectedPosition) {
        switch (selectedPosition) {
            case POS_RECENT:
                handleRecentSelected();
                break;
            case POS_FAVORATE:
                handleFavoriteSelected();
                break;
            case POS_CONTACTS:
                handleContactSelected();
                break;
            case POS_AIRPORT:
                handleAirportSelected();
                break;
            default:
                Nimlog.e(this, "Undefined switch case.");
        }
    }

    private void handleAirportSelected() {
        Intent intent = new Intent(this, LocWizardChooseListActivity.class);
        intent.putExtra("SEARCH_ADDRESS_PLACE_MODE", true);
        intent.putExtra("LOC_WIZARD_SELECTED_POSITION", 4);
        startActivity(intent);
    }

    private void handleFavoriteSelected() {
        Intent intent = new Intent(this, LocWizardChooseListActivity.class);
        intent.putExtra("SEARCH_ADDRESS_PLACE_MODE", true);
        intent.putExtra("LOC_WIZARD_SELECTED_POSITION", 2);
        startActivity(intent);
    }

    private void handleContactSelected() {
        Intent intent = new Intent(this, LocWizardChooseListActivity.class);
        intent.putExtra("SEARCH_ADDRESS_PLACE_MODE", true);
        intent.putExtra("LOC_WIZARD_SELECTED_POSITION", 3);
        // The country code is forwarded only for the contacts source.
        if(mCountryCode != null && mCountryCode.length() > 0) {
            intent.putExtra("country_code", mCountryCode);
        }
        startActivity(intent);
    }

    private void handleRecentSelected() {
        Intent intent = new Intent(this, LocWizardChooseListActivity.class);
        intent.putExtra("SEARCH_ADDRESS_PLACE_MODE", true);
        intent.putExtra("LOC_WIZARD_SELECTED_POSITION", 1);
        startActivity(intent);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Maps the four dialog ids to dialogs: three come from the callback, and 3927450 gives the
        // exit confirmation. Any other id returns null.
        return id == 3927453 ? callback.getErrorDialog() : id == 3927451 ? callback.getProgressDialog()
                : id == 3927452 ? callback.getTimeOutDialog()
                : id == 3927450 ? UiUtilities.getExitConfirmDialog(this) : null;
    }

    /**
     * Branches on the number of cached results. With zero, the find button is rearmed and an alert
     * is shown. With one, command 8009 is sent with {5, key} and no callback. With more, the cache
     * key goes to AddressResultList.
     */
    public void handleResult(int key, CacheManager.ResultCacheInfo cache) {
        int count = cache.getResultData().size();
        if (count == 0) {
            initButton();
            UiUtilities.showAlertDialog(this, R.string.IDS_NO_RESULTS_FOUND, 0, R.string.IDS_OK);
            return;
        } else if (count == 1) {
            UiEngine.getInstance(this).handleUiCmd(8009, new Object[] { 5, key }, null);
        } else {
            Intent intent = new Intent(this, AddressResultList.class);
            intent.putExtra("SEARCH_ADDRESS_PLACE_MODE", true);
            intent.putExtra("KEY_OF_CACHE", key);
            startActivityForResult(intent, RESULT_LIST);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.basic_option_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_home:
                MenuHelper.homeMenuPressed(this);
                return true;
            case R.id.menu_exit:
                showDialog(3927450);
                return true;
            default:
                return false;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With text typed, Back shows a discard confirmation, and super is not called, so the
            // activity stays open. Keys other than Back return false without reaching super.
            if (mName.getText().length() > 0) {
                UiUtilities.showAlertDialog(this, R.string.IDS_CHANGES_WILL_BE_LOST_CONTINUE, R.string.IDS_YES, R.string.IDS_NO);
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageUtil.updateLocaleInfo(this);
    }

    /**
     * The locale is refreshed on every call, so strings fetched through here, such as the progress
     * text, use the current language.
     */
    public Resources getResources() {
        LanguageUtil.updateLocaleInfo(this);
        return super.getResources();
    }

    /**
     * Search-specific hooks for BaseCallback that connect the request lifecycle to this activity's
     * dialogs and results.
     */
    class SearchCallBack extends BaseCallback {
        SearchCallBack() {
            super(FindAddressView.this, handler);
        }

        protected void onStart() {
            // The message is set on the existing progress dialog before showing id 3927451, which
            // onCreateDialog maps to getProgressDialog.
            mProgressText = FindAddressView.this.getResources().getString(R.string.IDS_FINDING_ADDRESS) + context.getString(R.string.IDS_ELLIPSIS);
            if (mProgressDialog != null) {
                mProgressDialog.setMessage(mProgressText);
            }
            showSingleDialog(3927451);
        }

        protected void changeProgressMessage(int precentage) {
            if (mProgressDialog != null) {
                // Appends the percentage after the ellipsis; 40 gives the finding-address text,
                // the ellipsis, then "40%".
                String temp = FindAddressView.this.getResources().getString(R.string.IDS_FINDING_ADDRESS) + context.getString(R.string.IDS_ELLIPSIS) + precentage + "%";
                mProgressDialog.setMessage(temp);
            }
        }

        protected void OnResult(int cmd, ISdkReply reply) {
            int key = ((ISdkReply.KeyReply) reply).getKey();
            // A key of -999 means nothing was cached, so only an alert is shown.
            if (key == -999) {
                UiUtilities.showAlertDialog(FindAddressView.this, R.string.IDS_NO_RESULTS_FOUND, 0, R.string.IDS_OK);
            } else {
                CacheManager.ResultCacheInfo cache = UiEngine.getInstance(FindAddressView.this).getCacheManager().readCache(key);
                handleResult(key, cache);
            }
        }

        /**
         * Cancels through command 8024, using a GeocodeRequest with request type 3.
         */
        protected void cancelRequest() {
            GeocodeRequest req = new GeocodeRequest();
            req.setRequestType(3);
            UiEngine.getInstance(FindAddressView.this).handleUiCmd(8024, new Object[] { req }, callback);
        }

        /**
         * Routes the callback's dialog requests to the activity's managed dialogs, which are built
         * in onCreateDialog.
         */
        protected void showDemandDialog(int which) {
            FindAddressView.this.showDialog(which);
        }

        protected void dismissDemandDialog(int which) {
            FindAddressView.this.dismissDialog(which);
        }
    }
}
