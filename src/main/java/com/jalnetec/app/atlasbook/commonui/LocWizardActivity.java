/*
 * A location wizard: the user types a free-form address, with suggestions from search-history
 * category 3, or picks a list entry such as GPS, recent, favorite, contact, airport, along-route
 * or at-destination. Entries that resolve directly are written through LocWizardResultHelper for
 * the wizard type, and then the activity finishes. Other entries open LocWizardChooseListActivity
 * or AddressResultList, and a non-cancelled result from them finishes the wizard. Typed addresses
 * are geocoded on a worker thread with UI command 8003. SearchCallBack drives this activity's
 * progress and error dialogs, and handleKeyReply turns the cached reply into a selection.
 */
package com.jalnetec.app.atlasbook.commonui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.sdk.GeocodeRequest;
import com.jalnetec.app.atlasbook.search.AddressResultList;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;

import java.util.Arrays;
import java.util.Hashtable;

public class LocWizardActivity extends Activity {
	
	/**
	 * Static, so only one pending listener exists; a second launch before finish replaces the
	 * first.
	 */
	static OnWizardSelectListener mSelectListener = null;
	public static void startLocWizardActivity(Context context, byte type, boolean fromFavoriteDetailActivity,
			OnWizardSelectListener OnSelected) {
		mSelectListener = OnSelected;
		Intent intent = new Intent(context, LocWizardActivity.class);
		intent.putExtra("LOC_WIZARD_TYPE", type);
		intent.putExtra("from_favorite_detail_activity", fromFavoriteDetailActivity);
		context.startActivity(intent);
	}

	public interface OnWizardSelectListener {
		void OnLocSelectCompleted();
	}
	
	private static final int LOCATION_LIST = 5;
	private AutoCompleteTextView mEditor;
	private ArrayAdapter<String> adapter;
	private String[] strSearchResult;
	private LocWizardListView mLocWizardList;
	private byte mType;
	/**
	 * Shares the icon array with LocWizardDropDownBtn, so index 0 is the same icon the button
	 * shows by default.
	 */
	private int[] mWhereIcons = LocWizardDropDownBtn.mWhereIcons;
	/**
	 * Read once when the activity is constructed; used as the geocode country and passed on to the
	 * contact list.
	 */
	private String mCountryCode = UiEngine.getInstance().getConfigEngine().getDefaultCountryCode();
	private LocWizardResultHelper mHelper;
	private Handler mHandler = new Handler();
	private SearchCallBack callback = new SearchCallBack();
	private boolean fromFavoriteDetailActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loc_wizard_activity);
		mEditor = (AutoCompleteTextView) findViewById(R.id.loc_wizard_text);
		// Category 3 is also the one addToHistory writes to, so addresses entered here appear as
		// later suggestions.
		strSearchResult = UiEngine.getInstance(this).getDBEngine()
				.getSearchHistoryMgr().fetchByCategory(3);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
				strSearchResult);
		mEditor.setAdapter(adapter);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// Without extras, mType stays 0 and fromFavoriteDetailActivity stays false.
			mType = bundle.getByte("LOC_WIZARD_TYPE");
			fromFavoriteDetailActivity = bundle.getBoolean("from_favorite_detail_activity");
		}

		mHelper = LocWizardResultHelper.getInstance(this, mType);

		LinearLayout listParent = (LinearLayout) findViewById(R.id.loc_wizard_list_parent);
		// The list reports raw row positions; handleListSelecte maps them to actions according to
		// type and navigation state.
		mLocWizardList = new LocWizardListView(this, new LocWizardListView.OnLocWizardSelectListener() {
			public void onSelected(int position) {
				handleListSelecte(position);
			}
		}, showMyGPSPosition(), false, fromFavoriteDetailActivity, mType);
		listParent.addView(mLocWizardList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		Button okBtn = (Button) findViewById(R.id.loc_wizard_ok_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Trimming is only for the emptiness check; the untrimmed text is what gets stored
				// and geocoded.
				String addr = mEditor.getText().toString().trim();
				if (addr.length() == 0) {
					Utilities.showToast(LocWizardActivity.this, R.string.IDS_PLEASE_ENTER_AN_ADDRESS);
				} else {
					// History is written before geocoding, so an address is remembered even if the
					// geocode finds nothing.
					addToHistory();
					doGeocode(mEditor.getText().toString());
				}
			}
		});
	}

	@Override
	public void finish() {
		// Notifies and then clears the static listener, so it fires once per launch and is not
		// held after the wizard closes.
		if (mSelectListener != null){
			mSelectListener.OnLocSelectCompleted();
			mSelectListener = null;
		}
		super.finish();
	}

	private boolean showMyGPSPosition() {
		// Always true, so the type 4 position shift in handleListSelecte never applies.
		return (true);
	}

	protected void addToHistory() {
		try {
			String str = mEditor.getText().toString();
			if (str != null && str.length() > 0) {
				// A -1 return leaves the suggestions unchanged. Otherwise a copy one longer is
				// sorted and set in a new adapter, because an ArrayAdapter built from an array
				// cannot grow; ["b","d"] plus "c" gives ["b","c","d"].
				if(Utilities.addToHistory(this, 3, str) != -1){
					String[] strAyyTmp = new String[strSearchResult.length + 1];
					System.arraycopy(strSearchResult, 0, strAyyTmp, 0, strSearchResult.length);
					strAyyTmp[strAyyTmp.length - 1] = str;
					Arrays.sort(strAyyTmp);

					strSearchResult = strAyyTmp;
					adapter = new ArrayAdapter<String>(this,
							android.R.layout.simple_dropdown_item_1line, strSearchResult);
					mEditor.setAdapter(adapter);
				}
			}
		} catch (NimAppException e) {
			Log.i("AUTO_COMPLETE", e.toString());
		}
	}
	

	protected void doGeocode(String addressFreeForm) {
		final Location l = new Location();
		l.setFreeform(addressFreeForm);
		l.setCountry(mCountryCode);

		// handleUiCmd runs off the UI thread so the screen stays responsive; the outcome arrives
		// through callback.
		new Thread("GEO_CODE") {
			public void run() {
				UiEngine.getInstance(LocWizardActivity.this).handleUiCmd(
						8003, new Object[] { l },
						callback);
			}
		}.start();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// With text entered, back shows a confirmation and the key is consumed instead of closing
		// the wizard.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mEditor.getText().length() > 0) {
			UiUtilities
					.showAlertDialog(this, R.string.IDS_CHANGES_WILL_BE_LOST_CONTINUE,
							R.string.IDS_YES, R.string.IDS_NO);
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}


	protected void handleListSelecte(int position) {

		// For type 1 during navigation (status non-zero) and not from the favorite detail screen,
		// two navigation rows sit on top. Taps on them are handled directly, and other positions
		// move down by 2; for example, position 3 becomes 1, which is Recent.
		if (mType == 4) {
			if (!showMyGPSPosition()) {
				position++;
			}
		}else if(mType == 1 && LocWizardDropDownBtn.CURRENT_NAV_STATUS != 0 && !fromFavoriteDetailActivity){
			if (position == 0) {
				handleAlongMyRouteSelected();
				return;
			} else if(position == 1) {
				handleAtMyDestinationSelected();
				return;
			}
			position -= 2;
		}

		switch (position) {
		case 0:
			handleMyGpsSelected();
			break;
		case 1:
			handleRecentSelected();
			break;
		case 2:
			handleFavoriteSelected();
			break;
		case 3:
			handleContactSelected();
			break;
		case 4:
			handleAirportSelected();
			break;
		default:
			break;
		}
	}
	

	
	/**
	 * Position -4 with zero coordinates; LocWizardDropDownBtn.getLocationType maps -4 to 7.
	 */
	private void handleAtMyDestinationSelected() {
		mHelper.storeSelectedPos(-4)
				.storeLayout(LocWizardDropDownBtn.atMyDestinationImg, getString(R.string.IDS_MY_DESTINATION))
				.storeLocation(0D, 0D);
		finish();
	}

	/**
	 * Position -2 with zero coordinates; getLocationType maps -2 to 4.
	 */
	private void handleAlongMyRouteSelected() {
		mHelper.storeSelectedPos(-2)
				.storeLayout(LocWizardDropDownBtn.alongRouteImg, getString(R.string.IDS_ALONG_MY_ROUTE))
				.storeLocation(0D, 0D);
		finish();
	}

	private void handleAirportSelected() {
		Intent intent = new Intent(this, LocWizardChooseListActivity.class);
		intent.putExtra("LOC_WIZARD_SELECTED_POSITION", 4);
		intent.putExtra("LOC_WIZARD_TYPE", mType);
		// Request codes equal the list positions 1 to 4; onActivityResult treats only 3 (contact)
		// separately, so a non-cancelled result from the others finishes the wizard.
		startActivityForResult(intent, 4);
	}

	private void handleFavoriteSelected() {
		Intent intent = new Intent(this, LocWizardChooseListActivity.class);
		intent.putExtra("LOC_WIZARD_SELECTED_POSITION", 2);
		intent.putExtra("LOC_WIZARD_TYPE", mType);
		intent.putExtra("from_favorite_detail_activity", fromFavoriteDetailActivity);
		startActivityForResult(intent, 2);
	}

	private void handleContactSelected() {
		Intent intent = new Intent(this, LocWizardChooseListActivity.class);
		intent.putExtra("LOC_WIZARD_SELECTED_POSITION", 3);
		intent.putExtra("LOC_WIZARD_TYPE", mType);
		intent.putExtra("country_code", mCountryCode);
		startActivityForResult(intent, 3);
	}

	private void handleRecentSelected() {
		Intent intent = new Intent(this, LocWizardChooseListActivity.class);
		intent.putExtra("LOC_WIZARD_SELECTED_POSITION", 1);
		intent.putExtra("LOC_WIZARD_TYPE", mType);
		startActivityForResult(intent, 1);
	}

	private void handleMyGpsSelected() {
		// Position 0 with zero coordinates marks the GPS choice; getLocationType maps 0 to 1.
		mHelper.storeSelectedPos(0)
				.storeLayout(mWhereIcons[0], getResources() .getStringArray(R.array.loc_wizard_items)[0])
				.storeLocation(0D, 0D);
		finish();
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled child leaves the wizard open so the user can choose again.
		if (resultCode != RESULT_CANCELED) {
			if (requestCode == 3) {
				// A contact result without data simply closes the wizard. With data, the contact's
				// address fills the editor, which is then locked, so OK geocodes exactly that
				// address.
				if (data == null) {
					finish();
				} else {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						String str = bundle.getString("CONTACT_ADDRESS");
						mEditor.setText(str);
						mEditor.setEnabled(false);
					}
				}
			} else if (requestCode == LOCATION_LIST) {
				Nimlog.i(this, "Back from list");
				finish();
			} else {
				finish();
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		// Dialogs are built by the callback; an unknown id yields null.
		if (id == BaseCallback.ERROR_DIALOG_ID) {
			dlg = callback.getErrorDialog();
		} else if (id == BaseCallback.PROGRESS_DIALOG_ID) {
			dlg = callback.getProgressDialog();
		} else if (id == BaseCallback.TIMEOUT_DIALOG_ID) {
			dlg = callback.getTimeOutDialog();
		}

		return dlg;
	}
	
	private void handleKeyReply(ISdkReply.KeyReply reply) {
		final int key = reply.getKey();
		// -999 means the reply carries no cache key, reported as no results.
		if (key != -999) {
			CacheManager.ResultCacheInfo cache = UiEngine.getInstance(this)
					.getCacheManager().readCache(reply.getKey());
			Hashtable<Integer, Object> dataSet = cache.getResultData();
			int count = dataSet.size();
			if (count > 0) {
				// A single hit is stored directly as position 1 with its coordinates and a Place.
				// An airport is labelled code, " - ", then area name, such as "ABC - Area", and
				// any other hit gets its parsed address.
				if (count == 1) {
					Location l = (Location) (dataSet.get(0));
					String str;
					if (l.getAirport().equals("")) {
						str = Utilities.parseAddressFromLocation(l);
					} else {
						String airportCode = l.getAirport();
						String airportName = l.getAreaName();
						str = airportCode + " - " + airportName;
					}
					Place place = new Place();
					place.setLocation(l);
					mHelper.storeSelectedPos(1).storeLayout(mWhereIcons[0], str)
							.storeLocation(l.getLatitude(), l.getLongitude()).storePlace(place);
					finish();
				} else {
					// Several hits open AddressResultList; its return under LOCATION_LIST finishes
					// the wizard.
					Intent intent = new Intent(this, AddressResultList.class);
					intent.putExtra("KEY_OF_CACHE", key);
					intent.putExtra("LOC_WIZARD_TYPE", mType);
					intent.putExtra("SEARCH_ADDRESS_PLACE_MODE", false);
					startActivityForResult(intent, LOCATION_LIST);
				}

			} else {
				UiUtilities
						.showAlertDialog(this, R.string.IDS_NO_RESULTS_FOUND, 0, R.string.IDS_OK);
			}
		} else {
			UiUtilities.showAlertDialog(this, R.string.IDS_NO_RESULTS_FOUND, 0, R.string.IDS_OK);
		}
	}

	class SearchCallBack extends BaseCallback {

		/**
		 * Binds BaseCallback to this activity and mHandler so it can drive this activity's
		 * dialogs.
		 */
		SearchCallBack() {
			super(LocWizardActivity.this, mHandler);
		}

		@Override
		protected void OnResult(int cmd, ISdkReply reply) {
			handleKeyReply((ISdkReply.KeyReply) reply);
		}

		@Override
		protected void cancelRequest() {
			// Cancelling sends a GeocodeRequest of request type 3 through UI command 8024.
			GeocodeRequest req = new GeocodeRequest();
			req.setRequestType(3);
			UiEngine.getInstance(LocWizardActivity.this).handleUiCmd(
					8024, new Object[] { req }, callback);
		}

		protected void onStart(int info) {
			// The text is set before the dialog is shown, so a reused dialog does not keep an
			// older message.
			mProgressText = context.getString(R.string.IDS_FINDING_ADDRESS) + context.getString(R.string.IDS_ELLIPSIS);
			if (mProgressDialog != null)
				mProgressDialog.setMessage(mProgressText);
			showSingleDialog(PROGRESS_DIALOG_ID);
		}

		protected void changeProgressMessage(int precentage) {
			if (mProgressDialog != null) {
				// Appends the percentage to the progress text, so 45 adds "45%" after the
				// ellipsis; it does nothing before the dialog exists.
				mProgressText = context.getString(R.string.IDS_FINDING_ADDRESS)
						+ context.getString(R.string.IDS_ELLIPSIS) + precentage + "%";
				mProgressDialog.setMessage(mProgressText);
			}
		}

		@Override
		protected void showDemandDialog(int which) {
			LocWizardActivity.this.showDialog(which);
		}

		@Override
		protected void dismissDemandDialog(int which) {
			LocWizardActivity.this.dismissDialog(which);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LanguageUtil.updateLocaleInfo(this);
	}

	@Override
	public Resources getResources() {
		LanguageUtil.updateLocaleInfo(this);
		return super.getResources();
	}
	
	

}
