/*
 * Shows traffic incidents either as a numbered list or as swipeable detail pages, chosen by a mode
 * byte read from the launching Intent. onCreate reads the extras, inflates the list layout, loads
 * incidents from one of the navigation controller's caches through getData, and then populate
 * picks the first screen. The list and the detail view share mIncidents, so a list position is
 * also a detail page index. In the detour modes the detail view gets a button that returns
 * RESULT_OK with the incident's distance from the trip start. mCurrentShowing records which view
 * is on screen so Back can return from the detail view to the list.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.search.CustomViewBinder;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.TrafficIncidentPOI;
import com.jalnetec.nb.data.TrafficIncidentPlace;
import com.jalnetec.util.Spatial;

import java.util.ArrayList;
import java.util.Hashtable;

public class TrafficIncidentActivity extends Activity {

	/**
	 * Keys of each list row's map; populateList's SimpleAdapter binds them to views in this order.
	 */
	private static final String DISTANCE = "dis";
    private static final String INDEX = "idx";
    private static final String NAME = "name";
	
	/**
	 * Read from "incident_show_mode" and defaulting to MODE_LIST_AND_DETAIL; with no extras at all
	 * it stays 0, which equals MODE_DETAIL_ONLY.
	 */
	private byte mMode;
	/**
	 * From "incident_which"; used only in MODE_DETAIL_WITH_DETOUR as the first detail page.
	 */
	private int mInitPage;
	
    // mode that shows both the traffic incident detail view and traffic incident list
    public static final byte MODE_LIST_AND_DETAIL = 1;
    // mode that shows the traffic incident detail view only
    public static final byte MODE_DETAIL_ONLY = 0;
    // mode that shows traffic incident detail view with a detour button
    public static final byte MODE_DETAIL_WITH_DETOUR = 2;
    // mode that shows both traffic incident detail and list view with a detour button
    public static final byte MODE_LIST_AND_DETAIL_WITH_DETOUR = 3;
    
    /**
     * Dialog id for the stop-navigation confirmation built in onCreateDialog.
     */
    private static final int DIALOG_EXIT_TO_HOME = 1000;
    /**
     * Sentinel for indexToShow when "incident_data_index" is absent.
     */
    public static final int INVALID_INDEX = -1;
    
    /**
     * Values of the "incident_data_type" extra that pick the cache getData reads; getShort returns
     * 0 when the key is missing, which selects DATA_TYPE_PLACE.
     */
    public static final short DATA_TYPE_PLACE = 0;
    public static final short DATA_TYPE_POI = 1;
    
    private ListView mList;
    private TextView mHeader;
	/**
	 * Read by onKeyDown to decide whether Back returns to the list.
	 */
	private byte mCurrentShowing;
	private static final byte CURRENT_SHOWING_LIST = 0;
	private static final byte CURRENT_SHOWING_DETAIL = 1;
    private ViewGroup.LayoutParams			mFullScreen = new ViewGroup.LayoutParams(
    		ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

	/**
	 * Created on the first detail request and reused afterwards.
	 */
	private TrafficIncidentDetailView mDetailView;
	/**
	 * Inflated once in onCreate and kept so Back can put the already populated list back without
	 * rebuilding it.
	 */
	private View  mListView;
	/**
	 * From "incident_data_index"; only MODE_DETAIL_ONLY uses it.
	 */
	private int indexToShow;
	
	/**
	 * Reference point for the distances getData computes for place data; both are 0 when the
	 * extras are missing.
	 */
	double latitudeScreenCenter;
	double longitudeScreenCenter;

	/**
	 * The same list object is handed to TrafficIncidentDetailView.
	 */
	private ArrayList<TrafficIncidentPOI> mIncidents;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature has to run before the first setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle extras = getIntent().getExtras();
		short type = DATA_TYPE_PLACE;
		if(extras != null){
			this.mMode = extras.getByte("incident_show_mode", MODE_LIST_AND_DETAIL);
			type = extras.getShort("incident_data_type");
			this.mInitPage = extras.getInt("incident_which");
			longitudeScreenCenter = extras.getDouble("SEARCH_CONDITION_LONGITUDE");
			latitudeScreenCenter = extras.getDouble("SEARCH_CONDITION_LATITUDE");
			this.indexToShow = extras.getInt("incident_data_index", INVALID_INDEX);
        }
		
        this.mListView = View.inflate(this, R.layout.nav_traffic_incident_list_with_header , null);
        setContentView(mListView, mFullScreen);
		
		// getData must run before populate, because the list and the detail view both read
		// mIncidents.
		getData(type);
		populate();
    }

    /**
     * Populate the activity according to the MODE.
     */
    private void populate() {
    	switch (this.mMode) {
    	// The list is built first so it exists behind the detail view; the detail view opens only
    	// when an index was supplied. In this mode Back goes to the default handling instead of
    	// returning to the list.
    	case MODE_DETAIL_ONLY:
    		this.showTrafficIncidentList();
    		if (this.indexToShow != INVALID_INDEX) {
    			this.showTrafficIncidentDetail(this.indexToShow);
    		}
    		break;
    		
    	case MODE_LIST_AND_DETAIL:
    		this.showTrafficIncidentList();
    		break;
    	case MODE_DETAIL_WITH_DETOUR:
    		// Opens the detail view straight away; getViews and populateList never run in this
    		// mode.
    		this.showTrafficIncidentWithDetour(this.mInitPage);
    		break;
    	case MODE_LIST_AND_DETAIL_WITH_DETOUR:
    		this.showTrafficIncidentList();
    		break;
    		
    	default:
    		// An unknown mode is only logged, and the inflated but empty list layout stays on
    		// screen.
    		Nimlog.e(this, "Unknown mode ." + this.mMode);
    		break;
    	}//switch
    }

    /**
     * When current mode is "MODE_DETAIL_WITH_DETOUR", incident details view must be entered first.
     */
    private void showTrafficIncidentWithDetour(int curPage) {
    	showTrafficIncidentDetail(curPage);
    }
    
    private void showTrafficIncidentList() {
    	// getViews must set mList and mHeader before populateList writes to them.
    	getViews();
    	populateList();
    }
    
    private boolean needDetourFunction(){
    	return (mMode == MODE_DETAIL_WITH_DETOUR) || (mMode == MODE_LIST_AND_DETAIL_WITH_DETOUR);
    }
    
	/**
	 * Show incident detail page.
	 * @param curPage Specify which page to show.
	 */
	protected void showTrafficIncidentDetail(int curPage) {
		// Set before the view switch so that onKeyDown sees the detail state.
		mCurrentShowing = CURRENT_SHOWING_DETAIL;

        // Built only once; later calls just switch the content view and the page.
        if (mDetailView == null) {
        	mDetailView = new TrafficIncidentDetailView(this, mIncidents);
        	if(needDetourFunction()){//need to add a detour button
        		// The footer ViewStub gets the detour button layout, and inflate swaps the stub
        		// for that layout.
        		ViewStub vs = (ViewStub) mDetailView.findViewById(R.id.nav_transition_footer);
        		vs.setLayoutResource(R.layout.nav_traffic_incident_detour_button);
        		
        		Button btn = (Button) vs.inflate().findViewById(R.id.nav_traffic_incident_detour_btn);
        		btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The page is read when the button is clicked, and it indexes mIncidents
						// directly because the pages were built in list order.
						int page = mDetailView.getCurrentPage();
						TrafficIncidentPOI poi = mIncidents.get(page);
						if(poi == null){
							quitWithFalseResult();
						}else{
							Intent i = new Intent();
							// Distance from the trip start is sent back under
							// "incident_detour_start".
							double start = poi.getTrafficIncidentPlace().getDistanceFromStartOfTrip();
							i.putExtra("incident_detour_start", start);
							setResult(RESULT_OK, i);
							finish();
						}

					}
        		});
        	}//if

        }
        // Replaces the list as the content; the list survives in mListView.
        setContentView(mDetailView);
        
        // Called after the view is attached so the scroll view can move to the requested page.
        mDetailView.gotoPage(curPage);
	}
	
	protected void quitWithFalseResult(){
		setResult(RESULT_CANCELED);
		finish();
	}
	
	private void quitWithExitResult(){
		// RESULT_FIRST_USER is a code distinct from RESULT_CANCELED; it is set when the
		// stop-navigation dialog is confirmed.
		setResult(RESULT_FIRST_USER);
		finish();
	}
	
	/**
	 * 	Get data to be displayed.
	 * @param type DATA_TYPE_PLACE or DATA_TYPE_POI
	 */
	private void getData(short type) {
	    // Place data: each cached place is wrapped with its straight-line distance to the screen
	    // center.
	    if (type == DATA_TYPE_PLACE) {
	    	ArrayList<TrafficIncidentPlace> incidentPlc = UiEngine.getInstance(this).getNavigationController().readTrafficIncidentsCache();
	    	// The list is created only when null, and items are appended to whatever it already
	    	// holds.
	    	if(this.mIncidents == null){
	    		this.mIncidents = new ArrayList<TrafficIncidentPOI>();
	    	}
	        for (int i = 0, count = incidentPlc.size(); i < count; i++) {
	        	TrafficIncidentPlace t = incidentPlc.get(i);
	        	Location trafficIncidentLocation = t.getLocation();
	    		double lon = trafficIncidentLocation.getLongitude();
	    		double lat = trafficIncidentLocation.getLatitude();
	    		double[] headling = new double[1];
	    		double distance = Spatial.losDistance(lat, lon, latitudeScreenCenter, longitudeScreenCenter, headling );
	    		if(this.mIncidents == null){
	    			this.mIncidents = new ArrayList<TrafficIncidentPOI>();
	    		}
	    		
	    		this.mIncidents.add(new TrafficIncidentPOI(t, distance));
	    	}
	    } else {
	        // POI data: the cached list is used as is, with its distances already set.
	        this.mIncidents = UiEngine.getInstance(this).getNavigationController().readTrafficIncidentPOICache();   
	    }
	  
	}

	/**
	 * 	Sort indexed Traffic incident by sort them from near to far
	 */
	@SuppressWarnings("unused")
	private void sortIndientsByDistance() {
		// With fewer than two entries the list is already ordered.
		if(this.mIncidents == null || this.mIncidents.size() <= 1){
			return;
		}
		int size = this.mIncidents.size();
		// Bubble-style passes: each pass walks the pairs below i, carries the larger distance in
		// maxDis and swaps a nearer item forward. Example [5,2,8]: on the first pass 5>2 swaps to
		// [2,5,8], then 5<8 makes maxDis 8; later passes make no swaps.
		for(int i = size; i > 0 ; i -- ){
			double maxDis = -1;
			for(int j = 0; j < size; j ++){
				if(maxDis < 0){
					maxDis = this.mIncidents.get(j).getDistance();
				}
				if(j < i - 1){
					if(maxDis > this.mIncidents.get(j + 1).getDistance()){
						TrafficIncidentPOI temp = this.mIncidents.get(j);
						this.mIncidents.set(j, this.mIncidents.get(j + 1));
						this.mIncidents.set(j + 1, temp);
					}else{
						maxDis = this.mIncidents.get(j + 1).getDistance();
					}
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//back
    	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && this.mMode != MODE_DETAIL_WITH_DETOUR) {
    		if (this.mMode == MODE_DETAIL_ONLY) {
    			return super.onKeyDown(keyCode, event);
			} else {
				if (mCurrentShowing != CURRENT_SHOWING_DETAIL) {
					return super.onKeyDown(keyCode, event);
				} else {
					if (this.mListView != null) {
						mCurrentShowing = CURRENT_SHOWING_LIST;
						setContentView(this.mListView);
						return true;
					}
				}

			}
    	}
		return super.onKeyDown(keyCode, event);
	}

	private void getViews() {
		this.mList = (ListView) this.mListView.findViewById(R.id.nav_incident_list);
		// A row position equals an mIncidents index because populateList adds rows in list order.
		this.mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TrafficIncidentActivity.this.showTrafficIncidentDetail(position);	
			}

		});
		this.mHeader = (TextView)this.mListView.findViewById(R.id.nav_incident_list_header);
	}

	private void populateList() {
		this.mCurrentShowing = CURRENT_SHOWING_LIST;
		ArrayList<Hashtable<String, Object>> dataSet = new ArrayList<Hashtable<String, Object>>();
		int count = this.mIncidents.size();
		// With four incidents the header reads the IDS_RESULTS text followed by " 1 - 4"; with
		// none it ends in " 1 - 0".
		mHeader.setText(this.getString(R.string.IDS_RESULTS) + " 1 - " + count);
		for(int i = 0; i < count; i ++ ){
			TrafficIncidentPlace t = this.mIncidents.get(i).getTrafficIncidentPlace();
			Hashtable<String, Object> row = new Hashtable<String, Object>(3);
			// The distance is formatted in the user's preferred units.
			row.put(DISTANCE, 
					Utilities.getDistanceByPreference(this, this.mIncidents.get(i).getDistance()));
			int severity = t.getSeverity();
			// Severity picks the background of the index badge, and the badge label is 1-based
			// (i=0 shows "1").
			int background = TripUtils.getTrafficIncidentBackgroundBySeverity(severity);
			row.put(INDEX, new CustomViewBinder.DrawableBackgroundTextViewInfo(background, String.valueOf(i + 1)));
			String roadName = t.getRoad();
			//In some situation, road name from server is empty string, so should return description too.
			if (roadName == null || roadName.trim().equals("")) {
				roadName = t.getDescription();
			}
			row.put(NAME, roadName);
			dataSet.add(row);
		}
		
		SimpleAdapter adapter = new SimpleAdapter(this, 
				dataSet, 
				R.layout.nav_traffic_incident_item, 
				new String[]{DISTANCE, INDEX, NAME},
				new int[]{R.id.nav_incident_item_distance, R.id.nav_incident_item_index, R.id.nav_incident_item_name});
		// CustomViewBinder binds the DrawableBackgroundTextViewInfo values stored under INDEX.
		adapter.setViewBinder(new CustomViewBinder(this));
		mList.setAdapter(adapter);		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.basic_option_menu, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bResult = true;
		
		switch (item.getItemId()) {			
			case R.id.menu_home:
				handleExitToHome();
				break;
			case R.id.menu_exit:
				// exit confirmation dialog id
				showDialog(3927450);
				break;
			default:
				bResult = false;
			break;
		}	
		return bResult;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids that match neither branch return null.
		Dialog dialog = null;
		
		if(id == 3927450){
			dialog = UiUtilities.getExitConfirmDialog(this);
		} else if(id == DIALOG_EXIT_TO_HOME){
			// Yes ends the activity with RESULT_FIRST_USER; No only dismisses the dialog.
			dialog = new AlertDialog.Builder(this)
				.setMessage(R.string.IDS_STOP_NAVIGATION)
				.setPositiveButton(R.string.IDS_YES,
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						quitWithExitResult();			
					}
					})
				.setNegativeButton(R.string.IDS_NO,	new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						
					}
				})
					.create();
		}
		
		return dialog;
	}

	
	private void handleExitToHome(){
		// The stop-navigation prompt appears only once navigation has started; otherwise home is
		// handled directly by MenuHelper.
		if(NavStateObserver.hasNavigationStarted()){
			showDialog(DIALOG_EXIT_TO_HOME);
		}else{
			MenuHelper.homeMenuPressed(this);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {	
		super.onConfigurationChanged(newConfig);
		LanguageUtil.updateLocaleInfo(this);
	}
	
	@Override
	public Resources getResources(){
		// Locale info is reapplied on every resource lookup so that strings follow the language
		// LanguageUtil selects.
		LanguageUtil.updateLocaleInfo(this);
		return super.getResources();	
	}
	
}
