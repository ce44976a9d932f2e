/*
 * A view that shows the chosen "Where" location as one clickable text and opens LocWizardActivity
 * to change it, registering itself as the wizard's completion listener. obtainResult maps a type
 * to a static LocWizardResult slot: 1 search, 2 message, 3 navigation start, 4 navigation
 * destination. Reads and writes go through a LocWizardResultHelper chosen in setType, which must
 * be called before the accessors that use mHelper. Window focus changes take and restore a backup
 * of the result unless the wizard was launched.
 */
package com.jalnetec.app.atlasbook.commonui;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.search.FavoriteDetailActivity;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;

public class LocWizardDropDownBtn extends LinearLayout implements LocWizardActivity.OnWizardSelectListener {

	public static int[] mWhereIcons = {
		R.drawable.events_icon,
		R.drawable.favorite_icon,
		R.drawable.find_icon,
		R.drawable.followme_icon,
		R.drawable.home_icon,
		R.drawable.movies_icon,
		R.drawable.address_icon,
		R.drawable.messages_icon
	};

	static int alongRouteImg = R.drawable.car_icon;
	static int aroundMeImg = R.drawable.me_icon;
	static int atMyDestinationImg = R.drawable.dt;
	private static final int enterStreetImg = android.R.drawable.ic_menu_edit;

	/**
	 * Set through setNavigationStatus; when non-zero, LocWizardActivity prepends the along-route
	 * and at-destination rows for type 1.
	 */
	static byte CURRENT_NAV_STATUS = 0;
	
	private int mLayoutImg;
	private String mLayoutText;
	private TextView mText;
	private Context context;
	private byte mType;
	private LocWizardResultHelper mHelper;
	static LocWizardResult mNavStartResult;
	static LocWizardResult mNavDestinationResult;
	static LocWizardResult mSearchResult;
	static LocWizardResult mMessageResult;
	private LocWizardResult mBackupResult;
	private boolean mStartingLocalwizard = false;
	private boolean hasPrefix = true;
	private boolean fromFavoriteDetailActivity = false;
	
	public interface OnContentChangedListener{
		void OnChange(Location oldLoc, Location newLoc);
	}
	
	public LocWizardDropDownBtn(Context context) {
		super(context);
		init(context);
		if(context instanceof FavoriteDetailActivity){
			fromFavoriteDetailActivity = true;
		}
	}
	
	public LocWizardDropDownBtn(Context context, AttributeSet attrs){
		super(context, attrs);
		init(context);
		if(context instanceof FavoriteDetailActivity){
			fromFavoriteDetailActivity = true;
		}
	}
	
	public void setType(byte componentType){
		mType = componentType;
		mHelper = LocWizardResultHelper.getInstance(context, componentType);
		updateState();
	}

	public void setOnContentChangedListener(
			final OnContentChangedListener listener) {
			// The listener fires only when latitude or longitude actually differs, with the
			// arguments passed as old then new.
			obtainResult(mType).setOnLocationChangeListener(new LocWizardResult.OnLocationChangedListener() {
				
				@Override
				public void onLocationChanged(Location newLoc, Location oldLoc) {
					if(newLoc.getLatitude()!=oldLoc.getLatitude() || newLoc.getLongitude()!=oldLoc.getLongitude()){
						listener.OnChange(oldLoc, newLoc);
					}
				}
			});
	}
	
	public boolean hasSelected(){
		return mHelper.getSelection(-1) != -1;
	}

	public Place getButNotUseSelectedPlace(){
		return mHelper.getResultPlace();
	}
	
	/**
	 * Unlike getButNotUseSelectedPlace, this also saves the place to the recent list.
	 */
	public Place getAndUseSelectedPlace(){
		Place p = mHelper.getResultPlace();
		MenuHelper.savePlaceToRecent(p);
		return p;
	}
	
	public int getSelection(){
		return mHelper.getSelection(-1);
	}
	public int getLocationType(){
		// Maps selection 0 to 1, -2 to 4, -3 to 5, -4 to 7, and anything else, including 1 from a
		// typed geocode, to 2.
		return mHelper.getSelection(0) == 0 ? 1 :
			mHelper.getSelection(0) == -2 ? 4 :
			mHelper.getSelection(0) == -3 ? 5 :
			mHelper.getSelection(0) == -4 ? 7 : 2;
	}

	public static LocWizardResult obtainResult(byte type){
		LocWizardResult result = null;
		switch (type) {
		case 1:
			result = mSearchResult;
			break;
		case 2:
			result = mMessageResult;
			break;
		case 3:
			result = mNavStartResult;
			break;
		case 4:
			result = mNavDestinationResult;
			break;
		default:
			break;
		}
		return result;
	}
	private void init(Context context){
		this.context = context;
		this.mText = (TextView) View.inflate(context, R.layout.drop_down_btn, null);
		this.addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		mText.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				LocWizardActivity.startLocWizardActivity(context, mType, fromFavoriteDetailActivity, LocWizardDropDownBtn.this);
				// The flag stops the focus handling from backing up or restoring while the wizard
				// is open; OnLocSelectCompleted clears it when the wizard finishes.
				mStartingLocalwizard = true;
				mBackupResult = null;
			}
		});
	}
	
	public void restoreDefaultValues(){
		// The destination type defaults to an "enter address" prompt with position -1, so
		// hasSelected is false. Other types default to the first wizard item at position 0.
		if(this.mType == 4){
			String enterStreetStr = context.getString(R.string.IDS_ENTER_ADDRESS);
			mHelper.storeSelectedPos(-1);
			mLayoutText = enterStreetStr;
			mLayoutImg = enterStreetImg;
			mHelper.storeLayout(mLayoutImg, mLayoutText);
		}else{

			mHelper.storeSelectedPos(0);
			mLayoutText = context.getResources().getStringArray(R.array.loc_wizard_items)[0];
			mLayoutImg = mWhereIcons[0];
			mHelper.storeLayout(mLayoutImg, mLayoutText);					
		}
		mHelper.storeLocation(0D, 0D);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if(hasWindowFocus){
			// When focus returns without a wizard launch, the snapshot taken at focus loss is
			// copied back over the result.
			if(!mStartingLocalwizard && mBackupResult != null){
				mHelper.getResult().Copy(mBackupResult);
			}
			updateState();
			if(mType != 3){
				this.requestFocus();
			}
		}else{
			// Navigation start and destination (types 3 and 4) are never backed up.
			if(!mStartingLocalwizard && mType != 3 && mType != 4){
				mBackupResult = mHelper.getResult().Clone();
			}
		}
	}

	private void updateState() {
		//update type and content.
		mLayoutText = mHelper.getLayoutString();
		
		// A null or empty label resets to the defaults, which also writes them into the helper.
		if(mLayoutText == null || mLayoutText != null && mLayoutText.length() == 0){
			restoreDefaultValues();
		}else{
			mLayoutImg = mHelper.getLayoutIcon(mWhereIcons[0]);
		}

		CharSequence text;
		if(hasPrefix){
			// Builds a grey "Where:" prefix followed by the label in bold, rendered as HTML.
			StringBuffer buffer = new StringBuffer();
			buffer.append("<font color=\"gray\">");
			buffer.append(getContext().getString(
					R.string.IDS_WHERE));
			buffer.append(": </font><b>");
			buffer.append("<b>");
			buffer.append(mLayoutText);
			buffer.append("</b>");		
			text = Html.fromHtml(buffer.toString());
		}else{
			text = mLayoutText;
		}
		mText.setText(text);
	}
	
	public void refreshState(){
		updateState();
	}
	
	/**
	 * Swaps the start and destination slots, so type 3 and type 4 buttons show each other's choice
	 * after a refresh.
	 */
	public static void swapNavResult(){
		LocWizardResult temp = mNavStartResult;
		mNavStartResult = mNavDestinationResult;
		mNavDestinationResult = temp;
	}
	
	public static void setNavigationStatus(byte status){
		CURRENT_NAV_STATUS = status;
	}

	public void OnLocSelectCompleted() {
		mStartingLocalwizard = false;
		mBackupResult = null;
	}

	public void setHasPrefix(boolean flag) {
		this.hasPrefix = flag;
	}

	/**
	 * Search and message results are always cleared. The navigation start is cleared only while it
	 * is still position 0, and the destination only while still -1, so other navigation choices
	 * survive.
	 */
	public static void resetAllResult() {
		mSearchResult = null;
		mMessageResult = null;
		if(mNavStartResult != null && mNavStartResult.getPosition() == 0){
			mNavStartResult = null;
		}
		if(mNavDestinationResult != null && mNavDestinationResult.getPosition() == -1){
			mNavDestinationResult = null;
		}
	}

}
