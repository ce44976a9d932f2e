/*
 * Lets the user add or edit a favorite place. onCreate reads the favorite type and edit extras
 * from the intent, builds a location drop-down button, and fills the name and phone fields. Saving
 * either stores the drop-down's place at once or, when selection 0 is picked, asks for a GPS
 * location on a background thread; GpsLocationSearchCallback and ReverseGeocodeCallback then pass
 * locations back through processLocationResult until save writes to the favorites database. save
 * then refreshes the cached favorites list and finishes the activity. The back key compares the
 * fields against their starting text before leaving.
 */
package com.jalnetec.app.atlasbook.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.commonui.BaseCallback;
import com.jalnetec.app.atlasbook.commonui.LocWizardDropDownBtn;
import com.jalnetec.app.atlasbook.commonui.LocWizardResultHelper;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.persistence.FavoritePlace;
import com.jalnetec.app.atlasbook.core.sdk.GpsLocationReply;
import com.jalnetec.app.atlasbook.core.sdk.LocalSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.RevGeocodeReply;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Place;

import java.util.ArrayList;
import java.util.Hashtable;

public class FavoriteDetailActivity extends Activity{
	private boolean beEdit = false;/*Flag of editing favorite or not*/
	private int storeID = -1;/*Favorite selected for editing*/
	private EditText editTextName;/*EditText control for entering name*/
	private EditText editTextPhone;/*EditText control for entering phone number*/
	private Place backup = new Place();/*Store a place object to backup*/
	private String startTextName;/*Start Name string value*/
	private String startTextPhone;/*Start Phone string value*/
	private Handler handler = new Handler();
	private TextView title; /*Text to indicate "Add Favorite" or "Edit Favorite"*/
	private LocWizardDropDownBtn mDropDownBtn;
	/**
	 * Defaults to 1 unless the intent carries "favorite_type"; passed both to the drop-down button
	 * and to LocWizardResultHelper in clearDropDownBtn.
	 */
	private byte type = 1;
	/**
	 * Created once per activity and reused for every save. onCreateDialog draws its error,
	 * progress and timeout dialogs from this callback only.
	 */
	private GpsLocationSearchCallback callback = new GpsLocationSearchCallback();
	private ReverseGeocodeCallback reverseGeocodecallback = new ReverseGeocodeCallback();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.favorite_detail_layout);
		
	    if (getIntent().hasExtra ("favorite_type")) {
	    	type = getIntent().getByteExtra("favorite_type", (byte) 1);
	    }
		// The listeners set here read editTextName, editTextPhone and mDropDownBtn only when
		// clicked, so those fields can still be assigned after this call.
		initButtons();
        editTextName = (EditText)findViewById(R.id.name_edit);
        title = (TextView)findViewById(R.id.title);
        LinearLayout container = (LinearLayout)findViewById(R.id.locWizardDropDownBtn_container);
    	mDropDownBtn = new LocWizardDropDownBtn(this);
    	mDropDownBtn.setHasPrefix(false);
		mDropDownBtn.setType(type);
    	container.addView(mDropDownBtn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
		editTextPhone = (EditText)findViewById(R.id.phone_edit);
		/*Get the currently selected place*/
		Place place = mDropDownBtn.getButNotUseSelectedPlace();/*One should get place not recycle it!!!*/
		// Keeps its own copy of the place, because the drop-down's place object is changed in
		// place later by processLocationResult and save.
		backup.copy(place);
		String name = place.getName();
		if(name != null){
			editTextName.setText(name);
		}
        // Edit mode takes the phone and store ID from the extras and switches the title.
        // Otherwise, with or without extras, the place's first phone number is formatted into the
        // field, if it has one.
        Bundle bundle = getIntent().getExtras();
        /*Get phone number str if received an edit event*/
        if(bundle !=null){ 
        	beEdit = bundle.getBoolean("favorite_place_edit");
           if(beEdit){
                storeID = bundle.getInt("favorite_place_store_id");
                String phoneNumber = bundle.getString("favorite_place_phonenumber");
                editTextPhone.setText(phoneNumber);
                title.setText(R.string.IDS_EDIT_FAVORITE);
           }else if(place.getPhoneNumberCount()>0){
      			String phoneNum = Utilities.formatPhoneNumber(place.getPhoneNumber(0));
      			if(phoneNum != null){
      				editTextPhone.setText(phoneNum);
      			}	
           } 
        }else if(place.getPhoneNumberCount()>0){
 			String phoneNum = Utilities.formatPhoneNumber(place.getPhoneNumber(0));
 			if(phoneNum != null){
 				editTextPhone.setText(phoneNum);
 			}	
        }
        
        
        /*Save current String value for later comparison*/
        startTextName = editTextName.getText().toString();
        startTextPhone = editTextPhone.getText().toString();
	}

	/**
	 * Setting onClick event for "save" and "clear" buttons
	 */
	private void initButtons(){
		Button btnSave = (Button)findViewById(R.id.save);
		btnSave.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				saveFavorite();
			}
		});
		Button btnClear = (Button)findViewById(R.id.clear);
		btnClear.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Empties both fields, then restores the drop-down's default selection, signals
				// the selection as complete and redraws it, in that order.
				editTextName.setText("");
				editTextPhone.setText("");
	    		mDropDownBtn.restoreDefaultValues();
	    		mDropDownBtn.OnLocSelectCompleted();
	    		mDropDownBtn.refreshState();
	    		
			}
		});
	}
	
	/**
	 * Selection 0 needs a fresh GPS fix before saving, which finishes later in a callback. Any
	 * other selection already holds a place and is saved directly.
	 */
	private void saveFavorite() {
		//check if current location is selected
		if(mDropDownBtn.getSelection() == 0){
			// The command runs off the UI thread; its reply goes to callback, which was built with
			// this activity's handler.
			Thread thread = new Thread("FavoriteDetailActivity:SEARCH_GET_GPS_LOCATION"){
				public void run(){
					UiEngine.getInstance(FavoriteDetailActivity.this)
					.handleUiCmd(8036, null, callback);
				}
			};
			thread.start();									
		}else{
			save(mDropDownBtn.getButNotUseSelectedPlace());
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.favorite_detail_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.menu_exit:
			// This ID matches the exit-confirm branch in onCreateDialog.
			showDialog(3927450);
			break;
		case R.id.gohome:
			MenuHelper.homeMenuPressed(this);
			break;
		}
		// Reports every item as handled, including ids not matched above.
		return true;
	}
	
	/**
	 * Looks up an existing favorite by the typed name and the place's location. -1 from that
	 * lookup or in storeID means no row. Only when both are -1 is a new row inserted; otherwise
	 * the found row wins over storeID. Example: editing storeID 5 under a name and location that
	 * match row 7 updates row 7.
	 */
	private void save(Place place){
		String name = editTextName.getText().toString();
		
		int tempId = UiEngine.getInstance(this).getDBEngine().
		getFavoritePlaceManager().favoriteAlreadyInDB(name, place.getLocation());
		place.setName(name);
		FavoritePlace favoritePlace = new FavoritePlace(place);
        String phoneNum = editTextPhone.getText().toString().trim();
        if(phoneNum.equals("\n")){
        	phoneNum = "";
        }
		favoritePlace.setPhoneNum(phoneNum);
		favoritePlace.setClientModTime(System.currentTimeMillis());
		
		try {
			if(tempId == -1 && storeID == -1){
				UiEngine.getInstance(this).getDBEngine()
				.getFavoritePlaceManager().insert(favoritePlace);
			}else{
				UiEngine.getInstance(this).getDBEngine()
				.getFavoritePlaceManager().update(favoritePlace,tempId == -1 ? storeID: tempId);
			}
			Utilities.showToast(this, R.string.IDS_SAVED_TO_FAVORITES);
			
			//update the cached favorites list
			CacheManager cachMgr = UiEngine.getInstance().getCacheManager();
			// A key of -999 means no cache exists for type 9. The cache is rebuilt only when its
			// first entry is a FavoritePlace: all favorites are fetched ordered by clientModTime
			// and stored under keys 0 to n-1.
			int key = cachMgr.getKeyFromType((byte) 9);
			if (key != -999){
				CacheManager.ResultCacheInfo ri = cachMgr.readCache(key);
				if (ri != null){
					Hashtable<Integer, Object> datas = ri.getResultData();
					if (datas != null && datas.size() > 0){
						Object obj = datas.get(0);
						if (obj instanceof FavoritePlace){
						    ArrayList<FavoritePlace> favoritePlaceDataList = UiEngine.getInstance(this).getDBEngine().
													                              getFavoritePlaceManager().
													                                fetchAllByOrder("clientModTime", false);
						    Hashtable<Integer, Object> hashTable = new Hashtable<Integer, Object>();
						    for (int i = 0 ;i < favoritePlaceDataList.size(); i++){
						        hashTable.put(Integer.valueOf(i), favoritePlaceDataList.get(i));
						    }
						    ri.setResultData(hashTable);
						}
					}
				}
			}
		} catch (NimAppException e) {
			// A database failure is logged and shown as a toast; the activity still finishes
			// below.
			Nimlog.e(this, e.getMessage());
			Utilities.showToast(this, R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST); 
		}		
		// Runs on success and on failure alike, so every save attempt closes the screen.
		finish();
	}
	
	/**
	 * Writes position 0, the first icon, the first loc_wizard_items label and location 0,0 into
	 * the helper for this type, so the stored drop-down state starts from the first entry next
	 * time.
	 */
	private void clearDropDownBtn(){
    	LocWizardResultHelper mHelper = LocWizardResultHelper.getInstance(this, type);
		mHelper.storeSelectedPos(0).
		storeLayout(LocWizardDropDownBtn.mWhereIcons[0], 
			 (String)(getResources().getStringArray(R.array.loc_wizard_items)[0])).
		storeLocation(0, 0);
	}

    @Override
    protected void onDestroy() {
    	clearDropDownBtn();
        super.onDestroy();
    }	
    
    /**
     * Maps each dialog ID to its builder through a chained conditional; any unknown ID yields
     * null.
     */
    protected Dialog onCreateDialog(int id) {
    	return (id == BaseCallback.ERROR_DIALOG_ID) ? 
    			callback.getErrorDialog()                      : (
    			id == BaseCallback.PROGRESS_DIALOG_ID)      ? 
    			callback.getProgressDialog()                   : (
    			id == BaseCallback.TIMEOUT_DIALOG_ID)     ? 
    			callback.getTimeOutDialog()                    : (
    			id == 3927450)         ? 
    			UiUtilities.getExitConfirmDialog(this) 		             : null;
    }

	class GpsLocationSearchCallback extends BaseCallback {
		GpsLocationSearchCallback(){
			super(FavoriteDetailActivity.this, FavoriteDetailActivity.this.handler);
		}
		protected void OnResult(int cmd, ISdkReply reply){
			FavoriteDetailActivity.this.processLocationResult(((GpsLocationReply)reply).getLocation());
			// The progress dialog is dismissed only after processLocationResult has returned.
			dismissProgressDialog();
		}
		
		/**
		 * Cancels by sending command 8024 with a LocalSearchRequest of request type 3 through the
		 * same callback.
		 */
		protected void cancelRequest(){
			LocalSearchRequest req = new LocalSearchRequest();
			req.setRequestType(3);
			UiEngine.getInstance(FavoriteDetailActivity.this)
				.handleUiCmd(8024, new Object[] {req}, this);
		}
		/**
		 * Show dialog.
		 */
		protected void showDemandDialog(int which){
			FavoriteDetailActivity.this.showDialog(which);
	    }
		
		/**
		 * Dismiss dialog.
		 */
		protected void dismissDemandDialog(int which){
			FavoriteDetailActivity.this.dismissDialog(which);
		}	
	}
	
	class ReverseGeocodeCallback extends BaseCallback {
		ReverseGeocodeCallback(){
			super(FavoriteDetailActivity.this, FavoriteDetailActivity.this.handler);
		}
		
		protected void OnResult(int cmd, ISdkReply reply){
			// Unlike the GPS callback, this result handler does not dismiss the progress dialog
			// itself.
			FavoriteDetailActivity.this.processLocationResult(((RevGeocodeReply)reply).getLocation());
		}
		
		protected void cancelRequest(){
			UiEngine.getInstance(FavoriteDetailActivity.this)
			.handleUiCmd(8037, null, this);
		}
		
		protected void showDemandDialog(int which){
			FavoriteDetailActivity.this.showDialog(which);
	    }
		
		/**
		 * Dismiss dialog.
		 */
		protected void dismissDemandDialog(int which){
			FavoriteDetailActivity.this.dismissDialog(which);
		}
	}	

	/**
	 * Overwrites the drop-down place's location, drops its categories and saves it. This overload
	 * and the one below differ only in the Location type, so each reply's getLocation type decides
	 * which one runs.
	 */
	private void processLocationResult(com.jalnetec.nb.data.Location location){
		Place place = mDropDownBtn.getButNotUseSelectedPlace();
		place.setLocation(location);
		place.clearCategories();
		save(place);		
	}
	
	private void processLocationResult(Location location) {
		// Copied into a final local so the anonymous thread can read it.
		final Location tLocation = location;
		Thread thread = new Thread("FavoriteDetailActivity:SEARCH_REVGEOCODE"){
			public void run(){
				// Sends latitude and longitude with command 8001; the reply comes back through
				// reverseGeocodecallback.
				UiEngine.getInstance(FavoriteDetailActivity.this)
				.handleUiCmd(8001, new Object[] {tLocation.getLatitude(), tLocation.getLongitude()},
						reverseGeocodecallback);
			}
		};
		thread.start();			
	}
	//backKey pressed    
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back with both fields unchanged falls through to the default handling. If either field
		// changed, a confirm dialog is shown and false is returned. Other keys also return false
		// without calling super.
		if(keyCode == KeyEvent.KEYCODE_BACK){	    	
	        // Nothing changed? leave; otherwise pop up a confirm dialog
			if (editTextName.getText().toString().equals(startTextName)
				&& editTextPhone.getText().toString().equals(startTextPhone)){   	       	        
				return super.onKeyDown(keyCode, event);
			}
			UiUtilities.showAlertDialog (this, R.string.IDS_CHANGES_WILL_BE_LOST_CONTINUE,  R.string.IDS_YES,  R.string.IDS_NO);
		}
		return false;
	}
	
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the chosen locale after each configuration change.
        LanguageUtil.updateLocaleInfo(this);
    }
    
    public Resources getResources() {
        // Reapplies the locale on every call, so any resource lookup, including those in
        // clearDropDownBtn, uses the chosen language.
        LanguageUtil.updateLocaleInfo(this);
        return super.getResources();        
    }
	
}
