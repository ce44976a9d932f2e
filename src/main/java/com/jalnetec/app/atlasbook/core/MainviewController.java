/*
 * Drives the main view's location-based carousel: it obtains a GPS fix, reverse-geocodes it into
 * an address, then runs each configured MainViewState search in turn and keeps their results in a
 * shared map keyed by code. Control moves from requestNewGPS or getGPS to onLocationChanged, then
 * a revGeoCode callback, then startSearchData, and each state calls back through
 * updateNextStateData to advance searchStateIndex until the list is done. currentState records
 * which async step is pending, so cancelCurrentSearching knows whether to cancel the GPS request,
 * the geocode or the active state search. After each normal fix a repeating timer requests a new
 * one, and the controller also posts server-message requests for two preference and menu screens.
 */
package com.jalnetec.app.atlasbook.core;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;

import com.jalnetec.ab.servermessage.ServerMessage;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.interfaces.SdkRequestListener;
import com.jalnetec.app.atlasbook.core.mainviewstate.EventSearchState;
import com.jalnetec.app.atlasbook.core.mainviewstate.GasSearchState;
import com.jalnetec.app.atlasbook.core.mainviewstate.MainViewState;
import com.jalnetec.app.atlasbook.core.mainviewstate.MovieSearchState;
import com.jalnetec.app.atlasbook.core.mainviewstate.TipsSearchState;
import com.jalnetec.app.atlasbook.core.mainviewstate.WeatherSearchState;
import com.jalnetec.app.atlasbook.core.sdk.RevGeocodeReply;
import com.jalnetec.app.atlasbook.core.sdk.ServerMessageReply;
import com.jalnetec.app.atlasbook.core.sdk.ServerMessageRequest;
import com.jalnetec.app.atlasbook.mainmenu.MainViewActivity;
import com.jalnetec.app.atlasbook.map.MapFeatureActivity;
import com.jalnetec.app.atlasbook.preference.AdvancedPreferenceScreen;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.pal.android.gps.GPSSettings;
import com.jalnetec.pal.android.gps.IGpsObserver;
import com.jalnetec.util.Spatial;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MainviewController implements IGpsObserver {
	private static final int STATE_MAINVIEW_IDLE = 0;
	private static final int STATE_GET_GPS = 1;
	private static final int STATE_GEO_CODE = 2;
	private static final int STATE_SEARCH_CONTENT = 3;
	/**
	 * 5 × 1609.344 = 8046.72, five miles in meters; needSearchContent compares a new fix's
	 * distance from the last one against this.
	 */
	private static final double DISTANCE_THRESHOLD = 5*1609.344;
	/**
	 * 20 × 60 × 1000 = 1,200,000 ms, the period of the repeating fix timer.
	 */
	private static final long UPDATE_DATA_INTERVAL = 20*60*1000;
	/**
	 * 5 × 60 × 1000 = 300,000 ms; getGPS requests a new fix when the engine's cached one is older
	 * than this.
	 */
	private static final long GPS_EXPIRE_TIME = 5*60*1000;
	/**
	 * Position of the state currently searching in stateList; a value at or past the list size
	 * means every state has run.
	 */
	private volatile int searchStateIndex = 0;
	private ArrayList<MainViewState> stateList = new ArrayList<MainViewState>();
	/**
	 * Results keyed by state code plus "ADDRESS"; guarded by its own monitor where it is
	 * rewritten.
	 */
	private HashMap<String,Object> dataList = new HashMap<String,Object>();
	private Location lastLocation;
	private long lastLocationStamp;
	private UiEngine.UiCallBack observer;
	private Timer updateGPSTimer = null;
	private UiEngine engine;
	private volatile boolean hasCanceled = false;
	/**
	 * When true, the next startSearchData restarts the carousel from index 0 instead of resuming.
	 */
	private volatile boolean needSearchContentFromScatch = true;
	MainviewController(UiEngine engine) {
		this.engine = engine;
	}
	
	/**
	 * Starts true so the first registerObserver builds stateList from the carousel preference.
	 */
	private volatile boolean isPreferenceChanged = true;
	public void carouselPreferenceChanged(){
		isPreferenceChanged = true;
	}
	
	public void doStart(int cmd, UiEngine.UiCallBack callback) {
		Nimlog.i(this,"MainView Controller is starting...");
		// The device monitor is started only when the roaming setting is "0".
		if(PreferenceEngine.getInstance(engine.getAppContenxt()).getRoamingSetting().equals("0")){
			engine.getDeviceMonitorEngine().start();
		}
		
	}
	
	private int currentState = STATE_MAINVIEW_IDLE;
	private boolean gettingfirstGPS = true;
	private boolean tieredFixes = "vzw_lbs".equals("network");

	public void doExitWholeApp(int cmd, Object[] data, UiEngine.UiCallBack callback) {
		// data[0] must be a Boolean; a null or other type fails the cast before anything shuts
		// down.
		boolean isShutDownForMasterClear = (Boolean)data[0];
        // Runs first so the last position is saved and searches are cancelled before the engines
        // below are torn down and the process exits.
        exitMainViewController(isShutDownForMasterClear);  //carousel controller
		engine.getGPSEngine().cancel(1006);
		engine.getGPSEngine().clearCachePosition();
		engine.getCacheManager().clearAllCache();	
		engine.getDeviceMonitorEngine().stop();
		engine.getSDKConnector().StopServer();
		engine.getFilesetController().cleanFilesetDownloader();
		UiEngine.getInstance().getConfigEngine().getNBContext().destroy();
		System.exit(0);				
	}

	/**
	 * Persists the last fix and address unless shutting down for a master clear, then cancels work
	 * and resets every field to its startup value so a later registerObserver starts fresh.
	 */
	private void exitMainViewController(boolean isShutDownForMasterClear){
        synchronized (dataList) {
            String lon = "";
            String lat = "";
            String address = "";
            if (!isShutDownForMasterClear && lastLocation != null) {
                lon = Double.toString(lastLocation.getLongitude());
                lat = Double.toString(lastLocation.getLatitude());
                for (String data : dataList.keySet()) {
                    if (data.equalsIgnoreCase("ADDRESS")) {
                        String[] addressList = (String[]) dataList.get(data);
                        // Joins entries with ";" and no trailing separator, e.g. {"Main St",
                        // "Springfield"} gives "Main St;Springfield".
                        for (int i = 0; addressList != null && i < addressList.length; i++) {
                            if (i != addressList.length - 1) {
                                address += (addressList[i] + ";");
                            } else {
                                address += addressList[i];
                            }

                        }
                    }
                }
                PreferenceEngine.getInstance(engine.getAppContenxt()).savePositionPreference(
                        lon, lat, address);
            }
            Nimlog.i(this, "cancel search from exitMainViewController");
            cancelCurrentSearching(null);
            stopTimer();

            stateList.clear();
            searchStateIndex = 0;
            currentState = STATE_MAINVIEW_IDLE;
            isPreferenceChanged = true;
            dataList.clear();
            needSearchContentFromScatch = true;
            hasCanceled = false;
            lastLocation = null;
            lastLocationStamp = 0;
        }
	}

	public void newSearch(){
		Nimlog.i(this,"cancel search from newSearch");
		this.cancelCurrentSearching(null);
		requestNewGPS();
	}

	/**
	 * Advances the carousel; once the index passes the last state the controller is marked idle,
	 * otherwise the next state searches with the given location.
	 */
	public void updateNextStateData(Location loc) {
		this.searchStateIndex++;
		if (searchStateIndex >= stateList.size())
			finishCurrentUpdate();
		else {
			updateCurrentStateData(loc);
		}
	}

	public synchronized UiEngine.UiCallBack getObserver() {
		return observer;
	}

	/**
	 * Publishes a first snapshot to the new observer through onStatusChanged(4005, 6, {map,
	 * cmdList}), then calls getGPS to refresh location and content.
	 */
	void registerObserver(UiEngine.UiCallBack cb) {
		synchronized (this) {
			this.observer = cb;
		}
		
		// Ensures an ADDRESS entry exists, using a placeholder if none was stored.
		Object address = fillAddressInfoIntoCache();
		// When roaming, all cached state and results are discarded and only the address plus the
		// roaming tip (tips[5]) are sent.
		if(Utilities.isRoaming()){
			dataList.clear();
			stateList.clear();
			searchStateIndex = 0;
			currentState = STATE_MAINVIEW_IDLE;
			isPreferenceChanged = true;
			needSearchContentFromScatch = true;
			hasCanceled = false;
            HashMap<String, Object> map = new HashMap<String, Object>();
			ArrayList<String> cmdList = new ArrayList<String>();
			map.put("ADDRESS", address);
			cmdList.add("ADDRESS");
			String[] tips = engine.getResourceEngine().getProductTips();
			if(tips != null){
				map.put("ROAMING", tips[5]);
				cmdList.add("ROAMING");
			}
			observer.onStatusChanged(4005, 6, new Object[]{map,cmdList});
			getGPS();
		}else{
			if(isPreferenceChanged){
				// Rebuilds stateList only after a preference change, keeping results of states
				// that are still configured.
				reInitDataByPreference();		
			}
			getTips();
            // Sends a copy so later writes to dataList do not change what the observer received.
            HashMap<String, Object> map = new HashMap<String, Object>(dataList);
			ArrayList<String> cmdList = new ArrayList<String>();
			sortDataList(map,cmdList);
			observer.onStatusChanged(4005, 6, new Object[]{map,cmdList});
			getGPS();
		}
	}
	
	/**
	 * Orders codes by the carousel preference first, then appends any other keys such as ADDRESS;
	 * e.g. preference {fuel, weather} with keys {weather, ADDRESS} gives [weather, ADDRESS].
	 */
	private void sortDataList(HashMap<String,Object> map, ArrayList<String> cmdList){
		String[] stateCode = PreferenceEngine.getInstance(engine.getAppContenxt()).getCarouselPreference(true);
		for(String code : stateCode){
			if(map.containsKey(code)){
				cmdList.add(code);
			}
		}
		
		for (String data : dataList.keySet()) {
			if(!cmdList.contains(data)){
				cmdList.add(data);
			}
		}
	}
	
	/**
	 * Runs only the first state whose code is "CAROUSEL_VALUE_TIPS", with a null location.
	 */
	private void getTips(){
		for(MainViewState state : stateList){
			if(state.getCode().equals("CAROUSEL_VALUE_TIPS")){
				state.search(null);
				break;
			}			
		}
	}
	

	/**
	 * Returns the stored ADDRESS value (key matched ignoring case) or stores and returns a
	 * placeholder pair of the localized updating text plus "..." and "outofbox".
	 */
	private Object fillAddressInfoIntoCache() {
		Object o = null;
		for (String data : dataList.keySet()) {
			if (data.equalsIgnoreCase("ADDRESS")) {
				o = dataList.get(data);
				return o;
			}
		}
		PreferenceEngine.getInstance(engine.getAppContenxt()).getPostionInformation();
		String updating = engine.getAppContenxt().getText(R.string.IDS_UPDATING_LOCATION).toString();
		String[] address = new String[]{updating +"...", "outofbox"};
		Nimlog.i(this, "address is:" + address[0] + ", " + address[1]);
		addResultData("ADDRESS", address);
		o = address;
		return o;
	}

	void unregisterObserver() {
		synchronized (this) {
			this.observer = null;	
		}

		stopTimer();
		Nimlog.i(this,"cancel search from unregisterObserver");
		cancelCurrentSearching(null);
	}

	/**
	 * Starts the map screen with a copy holding only latitude and longitude; when no fix can be
	 * found nothing is started.
	 */
	void showMapActivity(Activity context) {
		Intent i = new Intent();
		i.setClass(context, MapFeatureActivity.class);

		Location loc = getGPSFixForMapActivity();
		if (loc == null) {
			return;
		} else {
			Location location = new Location("temp");
			location.setLatitude(loc.getLatitude());
			location.setLongitude(loc.getLongitude());			
			i.putExtra("location_intent", location);
			i.putExtra("map_feature_type", 0);
			context.startActivity(i);
		}

	}

	/**
	 * Falls back in order: last fix in memory, position saved in preferences, then the default fix
	 * from the fileset where fix[0] is latitude and fix[1] is longitude; null if all are missing.
	 */
	private Location getGPSFixForMapActivity() {
		Location result = null;
		if (lastLocation != null) {
			result = lastLocation;
		} else {
			//lastLocation is null, maybe user only click show map button without any other operation
			//get gps from preference first
			result = getLastLocationFromPreference();
			/*
			 * no last location has been retrieved and no location info in preference,
			 * read gps of out of box address from fileset
			 */
			if(result == null){
				float[] fix = engine.getResourceEngine().getDefaultAddressGPS();
				if (fix == null) {
					Nimlog.e(this, "default gps for out of box address is null in fileset");
					result = null;
				} else {
					result = new Location("tmp");
					result.setLatitude(fix[0]);
					result.setLongitude(fix[1]);
					Nimlog.i(this, "read gpx from fileset, latitude:" + result.getLatitude() + ", longitude:"
							+ result.getLongitude());
				}
			}

		}
		return result;
	}

	/**
	 * check the last location status, if it is expired, then get GPS again
	 */
	private void getGPS(){
		if(System.currentTimeMillis() - engine.getGPSEngine().getLastestLocationTimeStamp() > GPS_EXPIRE_TIME){//expired
			requestNewGPS();
		}else{	
			/*
			 * revgeocode the cached fix only when it is newer than the one shown
			 * in the main view and lies at a different position
			 */
			boolean isEqual = true;
			// With no previous fix the cached one always counts as different.
			if(lastLocation == null){
				isEqual = false;
			}else{
				if(isEqual && (lastLocation.getLatitude() == engine.getGPSEngine().getLatestLocation().getLatitude())){
					isEqual = true;
				}else{
					isEqual = false;
				}
				if(isEqual && (lastLocation.getLongitude() == engine.getGPSEngine().getLatestLocation().getLongitude())){
					isEqual = true;
				}else{
					isEqual = false;
				}
			}
			// A fresh cached fix is processed as a new location only if both its timestamp and its
			// coordinates differ from what the main view last geocoded; otherwise content is
			// searched with the current lastLocation.
			if((engine.getGPSEngine().getLastestLocationTimeStamp() != lastLocationStamp) && !isEqual){
				onLocationChanged(engine.getGPSEngine().getLatestLocation());
			}else{
				Nimlog.i(this,"GPS in mainview and GPSEngine is the same");
				startSearchData();
			}
		}
	}
	
	/**
	 * Marks the GPS step pending and clears hasCanceled before asking the engine, so a cancel
	 * during the request reaches the GPS branch.
	 */
	private void requestNewGPS(){
		synchronized (this) {
			currentState = STATE_GET_GPS;
			hasCanceled = false;
		}
		// The single-shot request with accuracy 0 is used only while the first fix is pending and
		// tieredFixes is set; otherwise a normal fix is requested.
		if(gettingfirstGPS && tieredFixes){
			GPSSettings setting = UiEngine.getInstance().getContentEngine().getGpsConfig("localsearch", false).clone();
			setting.accuracy = 0;
			Nimlog.i(this, "Start getting first GPS...");
			engine.getGPSEngine().startGPSSingleShot(1006, setting, this);
		}else{
			Nimlog.i(this, "Start getting accurate GPS...");
			engine.getGPSEngine().getCurrentGPS(1006, "normalmap", this);
		}
	}
	
	
	/**
	 * Rebuilds stateList in preference order but puts already existing states first, followed by
	 * new ones, and sets searchStateIndex to the count of kept states so a resumed search starts
	 * at the first new state.
	 */
	private void reInitDataByPreference() {
		ArrayList<MainViewState> foundStateList = new ArrayList<MainViewState>();
		ArrayList<MainViewState> newStateList = new ArrayList<MainViewState>();
		ArrayList<MainViewState> totalStateList = new ArrayList<MainViewState>();
		String[] stateCode = PreferenceEngine.getInstance(engine.getAppContenxt()).getCarouselPreference(true);
		initStateList(totalStateList, stateCode);
		int searchIndex = 0;

		// calculate the order of state array
		for (MainViewState tmpState : totalStateList) {
			boolean isFound = false;
			for (MainViewState preState : stateList) {
				if (preState.hasSameCode(tmpState)) {
					isFound = true;
					foundStateList.add(preState);
					searchIndex++;
					break;
				}
			}
			if (!isFound) {
				newStateList.add(tmpState);
			}
		}
		// initialize state array
		stateList.clear();
		stateList.addAll(foundStateList);
		stateList.addAll(newStateList);
		searchStateIndex = searchIndex;
		// reset data list
		synchronized (dataList) {
            // Keeps ADDRESS and results of kept states; results of removed states are dropped.
            HashMap<String, Object> tmpDataList = new HashMap<String, Object>();
			for (String data : dataList.keySet()) {
				if (data.equalsIgnoreCase("ADDRESS")) {
					tmpDataList.put(data, dataList.get(data));
				} else {
					for (MainViewState mvState : foundStateList) {
						if (data.equals(mvState.getCode())) {
							tmpDataList.put(data, dataList.get(data));
							break;
						}
					}
				}
			}
			dataList.clear();
			dataList.putAll(tmpDataList);
			isPreferenceChanged = false;
		}
	}

	private synchronized void stopTimer() {
		stopGetGPSTimer();
	}

	private synchronized void stopGetGPSTimer() {
		if (this.updateGPSTimer != null) {
			this.updateGPSTimer.cancel();
			this.updateGPSTimer = null;
		}
	}
	
	/**
	 * Does nothing without an observer; otherwise resets the index when a full restart is flagged
	 * and searches with lastLocation.
	 */
	private void startSearchData() {
		synchronized (this) {
			if (this.observer == null)
				return;
			hasCanceled = false;
			if (this.needSearchContentFromScatch) {
				searchStateIndex = 0;
				needSearchContentFromScatch = false;
			}
		}
		updateCurrentStateData(lastLocation);
	}

	/**
	 * Returns true only when a carousel state's cancel was dispatched, in which case the given
	 * callback hears when it finishes; any other path returns false and leaves the controller
	 * idle.
	 */
	private boolean cancelCurrentSearching(UiEngine.UiCallBack callback) {
		synchronized(this){
			// hasCanceled prevents cancelling the same pending step twice; it is cleared when a
			// new GPS, geocode or search step begins.
			if(hasCanceled) {
				currentState = STATE_MAINVIEW_IDLE;
				Nimlog.i(this,"hasCanceled before, no need to cancel once more");
				return false;
			}
			hasCanceled = true;
		}
		Nimlog.i(this,"cancelCurrentSearching: currentState: " + Integer.toString(currentState));
		switch (currentState) {
		case STATE_GET_GPS:
			Nimlog.i(this,"cancel gps from cancelCurrentSearching");
			engine.getGPSEngine().cancel(1006);
			break;
		case STATE_GEO_CODE:
			engine.handleUiCmd(8037, null, null);
			break;
		case STATE_SEARCH_CONTENT: // there are some async pending search for
									// carousel
			Nimlog.i(this,"searchStateIndex:"+searchStateIndex+",stateList.size()"+stateList.size());
			if (searchStateIndex < stateList.size()) {
				stateList.get(searchStateIndex).cancelCurrentSeaching(callback);
				Nimlog.i(this,"Index:"+searchStateIndex+"is cancelling...");
				currentState = STATE_MAINVIEW_IDLE;
				return true;
			}
			break;
		}
		currentState = STATE_MAINVIEW_IDLE;
		return false;
	}

	void showDetail(int cmd, Object[] data, UiEngine.UiCallBack callBack) {
		String code = (String) data[0];
		for (MainViewState state : stateList) {
			if (code.equals(state.getCode())) {
				state.openSearchList(callBack);
				break;
			}
		}
	}

	public synchronized void addResultData(String cmd, Object data) {
		synchronized(dataList){
			dataList.put(cmd, data);
		}
	}

	/**
	 * Sets STATE_SEARCH_CONTENT before starting the state search so a cancel during it reaches
	 * that state.
	 */
	private void updateCurrentStateData(Location location) {
		if (!hasCanceled) {
			if (searchStateIndex >= this.stateList.size()) {
				currentState = STATE_MAINVIEW_IDLE;
			} else {
				currentState = STATE_SEARCH_CONTENT;
				this.stateList.get(searchStateIndex).search(location);
			}
		}
	}

	/**
	 * Both the first run and each repeat happen after UPDATE_DATA_INTERVAL, and requestNewGPS runs
	 * on the Timer's own thread.
	 */
	private void startGetGPSTimer() {
		this.updateGPSTimer = new Timer();
		this.updateGPSTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				requestNewGPS();
			}
		}, UPDATE_DATA_INTERVAL, UPDATE_DATA_INTERVAL);// first update after one interval,
														// then update mainview data
														// every interval.
	}

	/**
	 * Picks a state type by a case-insensitive substring of the code, checked in this order; any
	 * code matching none becomes an EventSearchState.
	 */
	private void initStateList(ArrayList<MainViewState> statesList, String[] stateCodes) {
		statesList.clear();
		for (String stateCode : stateCodes) {
			if (stateCode.toLowerCase().indexOf("weather") != -1) {
				statesList.add(new WeatherSearchState(this, stateCode));
			} else if (stateCode.toLowerCase().indexOf("fuel") != -1) {
				statesList.add(new GasSearchState(this, stateCode));
			} else if (stateCode.toLowerCase().indexOf("movie") != -1) {
				statesList.add(new MovieSearchState(this, stateCode));
			} else if(stateCode.toLowerCase().indexOf("tips") != -1){
				statesList.add(new TipsSearchState(this, stateCode));
			}else {
				statesList.add(new EventSearchState(this, stateCode));
			}
		}
	}

   	
	public void doCancel(int cmd, UiEngine.UiCallBack callback) {
		Nimlog.i(this,"cancel search from doCancel");
		cancelCurrentSearching(callback);
	}

	private synchronized void finishCurrentUpdate(){
		currentState = STATE_MAINVIEW_IDLE;
	}

	/**
	 * The address array is delivered only while an observer is registered.
	 */
	private synchronized void callBackUIForDataChange(int cmd,int status,String[] address) {
			if(observer != null)
				observer.onStatusChanged(cmd, status, new Object[] { address });
	}

	@Override
	public void onLocationChanged(Location loc) {			
		synchronized (this) {
			currentState = STATE_MAINVIEW_IDLE;
		}	
		if(gettingfirstGPS){
			Nimlog.i(this, "RevGeoCode for first GPS fix");
			revGeoCodeForFirstGPS(loc);
		}else{
			stopGetGPSTimer();
			startGetGPSTimer();
			revGeoCode(loc);
		}
	}

	@Override
	public void onLocationError(int errorCode) {
		Nimlog.e(this, "Error is: " + errorCode);
		// Error code 1 is ignored; other errors either retry without the first-fix shortcut or
		// search content with the last known or saved position.
		if (errorCode != 1) {
			if(gettingfirstGPS){
				Nimlog.e(this, "Error Happens when getting first GPS");
				gettingfirstGPS = false;
				requestNewGPS();
			}
			else {
				synchronized (this) {
					currentState = STATE_MAINVIEW_IDLE;
				}
				if (this.lastLocation == null) {
					this.lastLocation = getLastLocationFromPreference();
				}
				startSearchData();
			}
		}
	}

	
	/**
	 * Posts a server-message request with timestamp 0 and, on reply, shows the first message of
	 * type 1 as a dialog whose title and text are stored on the activity.
	 */
	public void startEularequest(final AdvancedPreferenceScreen activity){
		ServerMessageRequest request = new ServerMessageRequest();
		request.setTimeStampe(0);

		SdkRequestListener sdkRequestListener = new SdkRequestListener() {

			@Override
			public void requstStatusChanged(int reqID, int reason, ISdkReply message) {
				switch (reqID) {
				case 3: {
					// Dialogs must be changed on the UI thread, so each status posts a Runnable
					// rather than acting from the listener's thread.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							activity.dismissDialog(10);
							activity.showDialog(13);
						}
					});
					break;
				}
				case 4: {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							activity.showDialog(10);
						}
					});
					break;
				}
				case 5: {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							activity.dismissDialog(10);
							activity.showDialog(13);
						}
					});
					break;
				}
				case 6: {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							activity.dismissDialog(10);
						}
					});
					ServerMessageReply serverMsg = (ServerMessageReply) message;
					int msgCount = serverMsg.getResult().size();
					if (serverMsg.getResult().hasMessageOfType(1)) {
						for (int i = 0; i < msgCount; i++) {
							if (serverMsg.getResult().getMessage(i).getType() == 1) {
								ServerMessage msg = serverMsg.getResult().getMessage(i);
								// Appends each non-null text followed by "<br>", e.g. "Hi", null,
								// "There" gives "Hi<br>There<br>".
								StringBuilder strMessage = new StringBuilder("");
								for (int j = 0; j < msg.getFormattedTextBlock().getFormattedTextCount(); j++) {
									if (msg.getFormattedTextBlock().getFormattedText(j).getText() != null) {
										strMessage.append(msg.getFormattedTextBlock().getFormattedText(j).getText());
										strMessage.append("<br>");
									}

								}
								// Fields are set before the Runnable is posted so the dialog reads
								// the finished text.
								activity.dialogTitle = msg.getTitle();
								activity.dialogMessage = strMessage.toString();
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										activity.showDialog(11);
									}
								});
								break;
							}
						}
					}
					break;
				}
				default:
					Nimlog.e(this, "Not handled status " + reqID);
				}
			}
		};
		
		engine.getSDKConnector().postRequest(request, sdkRequestListener);
	}
	
	
	/**
	 * Same flow as startEularequest but looks for a type 3 message carrying a URL and accept and
	 * decline texts, showing dialog 12, or dialog 11 when no such message exists.
	 */
	public void startOTArequest(final MainViewActivity activity){
		ServerMessageRequest request = new ServerMessageRequest();
		request.setTimeStampe(0);

		SdkRequestListener sdkRequestListener = new SdkRequestListener() {

			@Override
			public void requstStatusChanged(int reqID, int reason, ISdkReply message) {
				switch (reqID) {
				case 3: {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							activity.dismissDialog(10);
							activity.showDialog(13);
						}
					});
					break;
				}
				case 4: {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							activity.showDialog(10);
						}
					});
					break;
				}
				case 5: {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							activity.dismissDialog(10);
							activity.showDialog(13);
						}
					});
					break;
				}
				case 6: {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							activity.dismissDialog(10);
						}
					});
					ServerMessageReply serverMsg = (ServerMessageReply) message;
					int msgCount = serverMsg.getResult().size();
					if (serverMsg.getResult().hasMessageOfType(3)) {
						for (int i = 0; i < msgCount; i++) {
							if (serverMsg.getResult().getMessage(i).getType() == 3) {
								ServerMessage msg = serverMsg.getResult().getMessage(i);
								StringBuilder strMessage = new StringBuilder("");
								for (int j = 0; j < msg.getFormattedTextBlock().getFormattedTextCount(); j++) {
									if (msg.getFormattedTextBlock().getFormattedText(j).getText() != null) {
										strMessage.append(msg.getFormattedTextBlock().getFormattedText(j).getText());
										strMessage.append("<br>");
									}

								}
								activity.setUrl(msg.getUrl());
								activity.setStrTitle(msg.getTitle());
								activity.setStrMessage(strMessage.toString(), msg.getAcceptText(), msg.getDeclineText());
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										activity.showDialog(12);
									}
								});
								break;
							}
						}
					} else {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								activity.showDialog(11);
							}
						});
					}
					break;
				}
				default:
					Nimlog.e(this, "Not handled status " + reqID);
				}
			}
		};

		engine.getSDKConnector().postRequest(request, sdkRequestListener);
	}
	/**
	 * try to load user last location
	 * will return a cached location or null, 
	 * when GPS  is unavaiable, it will use this location as origin
	 */
	private Location getLastLocationFromPreference() {
		// Preferences store longitude at info[0] and latitude at info[1], matching
		// savePositionPreference(lon, lat, address); an empty or null value yields null and a
		// non-numeric one makes Double.valueOf throw NumberFormatException.
		Location result;
		String[] info = PreferenceEngine.getInstance(engine.getAppContenxt()).getPostionInformation();
			if (info[0] == null || info[0].equals("")) {
				result = null;
			} else if (info[1] == null || info[1].equals("")) {
				result = null;
			} else {
				result = new Location("tmp");
				result.setLongitude(Double.valueOf(info[0]));
				result.setLatitude(Double.valueOf(info[1]));
			}
		return result;
	}

	/**
	 * True when there is no previous fix or the new one lies more than 8046.72 from it.
	 */
	private boolean needSearchContent(Location loc) {
		return lastLocation == null ? true : 
				(Spatial.losDistance(lastLocation.getLatitude(), lastLocation.getLongitude(), loc.getLatitude(), loc.getLongitude(), null) > DISTANCE_THRESHOLD ? true : false);
	}

	private void revGeoCode(final Location location) {
		synchronized (this) {
			hasCanceled = false;
			currentState = STATE_GEO_CODE;
		}
		UiEngine.getInstance().handleUiCmd(8001,
				new Object[] { location.getLatitude(), location.getLongitude() },
				new UiEngine.UiCallBack() {

					@Override
					public void onStatusChanged(int cmd, int status, Object[] result) {						
						switch (status) {
						case 6:
							RevGeocodeReply reply = (RevGeocodeReply) result[1];
							com.jalnetec.nb.data.Location loc = reply.getLocation();
							String[] addressList = Utilities.getMainViewAddressOfHighAccurate(loc);
							String addressResult = "";
							if (addressList != null) {
								for (String address : addressList) {
									addressResult += address + ";";
								}
							}
							Nimlog.i(MainviewController.this, "RevGeoCode Result:" + addressResult);						
							synchronized (MainviewController.this) {
								currentState = STATE_MAINVIEW_IDLE;
								addResultData("ADDRESS", addressList);
								// Computed while lastLocation still holds the previous fix;
								// assigning lastLocation first would always compare the fix with
								// itself.
								needSearchContentFromScatch = needSearchContent(location);
								Nimlog.i(MainviewController.this,"Need search from needSearchContentFromScatch:" + needSearchContentFromScatch);
							}
							callBackUIForDataChange(4007, status, addressList);
							lastLocation = new Location(location);
							lastLocationStamp = engine.getGPSEngine().getLastestLocationTimeStamp();
							if (needSearchContentFromScatch) {
								Nimlog.i(MainviewController.this, "RevGeoCode for high accuracy fix success, cancel current searching");
								if(!hasCanceled){
									// Set before cancelling so cancelCurrentSearching takes the
									// carousel branch and stops the state that is running.
									currentState = STATE_SEARCH_CONTENT;
									Nimlog.i(MainviewController.this, "cancel ongoing carousel searching");
									boolean isCarouselCanceled = cancelCurrentSearching(new UiEngine.UiCallBack() {
										
										@Override
										public void onStatusChanged(int cmd, int status, Object[] result) {
											switch(status){
												case 0:
													Nimlog.i(MainviewController.this, "cancel success, go on with new search");
													startSearchData();
													break;
												default:
													Nimlog.i(MainviewController.this, "cancel carousel search call back, status:" + status + ",cmd:" + cmd);
													break;
											}
										}
									});
									// When a state cancel was dispatched, the restart waits for
									// its status 0 callback instead of starting here.
									if(isCarouselCanceled){
										break;
									}
								}
							}
							// cancelCurrentSearching set hasCanceled, so a cancel that had nothing
							// pending restarts the search right away.
							if(hasCanceled){
								startSearchData();
							}
							
							break;							
						case 3:
						case 5:
							synchronized (MainviewController.this) {
								currentState = STATE_MAINVIEW_IDLE;
							}
							break;								
						}
					}
				});
	}

	/**
	 * Geocodes the coarse first fix with low-accuracy address formatting and always starts content
	 * search, then clears the first-fix flag; a failed geocode drops the coarse fix and requests a
	 * normal one.
	 */
	private void revGeoCodeForFirstGPS(final Location location) {
		synchronized (this) {
			currentState = STATE_GEO_CODE;
			hasCanceled = false;
		}
		UiEngine.getInstance().handleUiCmd(8001,
				new Object[] { location.getLatitude(), location.getLongitude() },
				new UiEngine.UiCallBack() {

					@Override
					public void onStatusChanged(int cmd, int status, Object[] result) {						
						switch (status) {
						case 6:
							RevGeocodeReply reply = (RevGeocodeReply) result[1];
							com.jalnetec.nb.data.Location loc = reply.getLocation();
							String[] addressList = Utilities.getMainViewAddressOfLowAccurate(loc);
							String addressResult = "";
							if (addressList != null) {
								for (String address : addressList) {
									addressResult += address + ";";
								}
							}
							Nimlog.i(MainviewController.this, "RevGeoCode Result:" + addressResult);						
							synchronized (MainviewController.this) {
								currentState = STATE_MAINVIEW_IDLE;
								addResultData("ADDRESS", addressList);
								needSearchContentFromScatch = needSearchContent(location);
								Nimlog.i(MainviewController.this,"Need search from needSearchContentFromScatch:" + needSearchContentFromScatch);
							}
							callBackUIForDataChange(4007, status, addressList);
							lastLocation = new Location(location);
							lastLocationStamp = engine.getGPSEngine().getLastestLocationTimeStamp();
								startSearchData();
								gettingfirstGPS = false;
								/*
								 * get the accurate fix after the coarse first fix
								 */
								if (tieredFixes) {
									requestNewGPS();
								}
							
							break;							
						case 3:
						case 5:
							// give up the coarse fix and request an accurate one
							gettingfirstGPS = false;
							requestNewGPS();
							break;								
						}
					}
				});
	}
	
	/**
	 * Posts a request of type 3 with no listener, so its reply is not handled here.
	 */
	public void cancelOTArequest(){
		ServerMessageRequest request = new ServerMessageRequest();
		request.setRequestType(3);
		engine.getSDKConnector().postRequest(request, null);
	}

}
