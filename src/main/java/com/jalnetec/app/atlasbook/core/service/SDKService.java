/*
 * Runs every SDK request on one background thread. Callers queue a request and its listener with
 * the static postRequest, then wake the thread through onStart. The thread takes the head of the
 * queue and routes it by type code to a handle method, which picks an operation from the request's
 * own subtype and passes it to a worker. Workers are built lazily from the shared PALImpl and kept
 * in fields, so paging and cancel calls reach the worker that began the search. onCreate must run
 * first: it sets up PALImpl, the SMS worker and the thread that onDestroy later stops.
 */
package com.jalnetec.app.atlasbook.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkRequest;
import com.jalnetec.app.atlasbook.core.interfaces.SdkRequestListener;
import com.jalnetec.app.atlasbook.core.sdk.AuthRequest;
import com.jalnetec.app.atlasbook.core.sdk.EventSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.FuelSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.GeocodeRequest;
import com.jalnetec.app.atlasbook.core.sdk.LocalSearchRequest;
import com.jalnetec.app.atlasbook.core.sdk.NavigationRequest;
import com.jalnetec.app.atlasbook.core.sdk.PlaceMessageRequest;
import com.jalnetec.app.atlasbook.core.sdk.PrivacySettingRequest;
import com.jalnetec.app.atlasbook.core.sdk.RasterMapRequest;
import com.jalnetec.app.atlasbook.core.sdk.RevGeocodeRequest;
import com.jalnetec.app.atlasbook.core.sdk.ServerMessageRequest;
import com.jalnetec.app.atlasbook.core.sdk.SyncFavAndRecentRequest;
import com.jalnetec.app.atlasbook.core.sdk.SyncMessageRequest;
import com.jalnetec.app.atlasbook.core.sdk.WeatherSearchRequest;
import com.jalnetec.app.atlasbook.core.worker.AuthWorker;
import com.jalnetec.app.atlasbook.core.worker.EventSearchWorker;
import com.jalnetec.app.atlasbook.core.worker.FuelSearchWorker;
import com.jalnetec.app.atlasbook.core.worker.GeocodeWorker;
import com.jalnetec.app.atlasbook.core.worker.LicenseWorker;
import com.jalnetec.app.atlasbook.core.worker.LocalSearchWorker;
import com.jalnetec.app.atlasbook.core.worker.MovieSearchWorker;
import com.jalnetec.app.atlasbook.core.worker.NavigationWorker;
import com.jalnetec.app.atlasbook.core.worker.PlaceMessageWorker;
import com.jalnetec.app.atlasbook.core.worker.PrivacySettingWorker;
import com.jalnetec.app.atlasbook.core.worker.RasterMapWorker;
import com.jalnetec.app.atlasbook.core.worker.ReverseGeocodeWorker;
import com.jalnetec.app.atlasbook.core.worker.ServerMessageWorker;
import com.jalnetec.app.atlasbook.core.worker.SmsWorker;
import com.jalnetec.app.atlasbook.core.worker.SyncMessageWorker;
import com.jalnetec.app.atlasbook.core.worker.SyncRecAndFavWorker;
import com.jalnetec.app.atlasbook.core.worker.TheaterSearchWorker;
import com.jalnetec.app.atlasbook.core.worker.WeatherSearchWorker;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.search.SearchParameters;
import com.jalnetec.nb.search.event.EventSearchInformation;
import com.jalnetec.nb.search.event.MovieSearchParameters;
import com.jalnetec.nb.search.fuel.FuelSearchInformation;
import com.jalnetec.nb.search.fuel.FuelSearchParameters;
import com.jalnetec.nb.search.poi.POISearchInformation;
import com.jalnetec.nb.search.poi.POISearchParameters;
import com.jalnetec.pal.android.PALImpl;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

/**
 * SDKService is a Service class which dispatches all service request.
 */

public class SDKService extends Service {
	private static final String LOG_TAG = "SDK_SERVICE";
	/**
	 * Parallel queue with listenerArray: the listener at index i belongs to the request at index
	 * i. Both lists are added to and removed from together while holding the requestArray lock.
	 * Being static, the queue can be filled without a bound service instance.
	 */
	private static ArrayList<ISdkRequest> requestArray = new ArrayList<ISdkRequest>();
	private static ArrayList<SdkRequestListener> listenerArray = new ArrayList<SdkRequestListener>();
	/**
	 * The only consumer of the queues; set to null in onDestroy.
	 */
	private SdkThread sdkThread;
	/**
	 * Shared platform object handed to every worker built below; it is set in onCreate before any
	 * worker is created.
	 */
	private PALImpl mPal;
	private SdkServiceBinder mBinder = new SdkServiceBinder();
	/**
	 * Set while a notify helper thread started by SdkThread.onResume is running; onResume starts
	 * no new helper while it is true.
	 */
	private volatile boolean isNotifyThreadStart = false;

	/**
	 * Worker fields start null and are filled on first use by the matching get method; only
	 * mNavigationWorker is reset to null again, by clearWorker.
	 */
	private EventSearchWorker mEventSearchWorker;
	private NavigationWorker mNavigationWorker;
	private FuelSearchWorker mFuelSearchWorker;
	private LocalSearchWorker mLocalSearchWorker;
	private WeatherSearchWorker mWeatherSearchWorker;
	private RasterMapWorker mRasterMapWorker;
	private GeocodeWorker mGeocodeWorker;
	private ReverseGeocodeWorker mReverseGeocodeWorker;
	private PlaceMessageWorker mPlaceMsgWorker;
	private SyncMessageWorker mSyncMsgWorker;
	private AuthWorker mAuthWorker;
	private LicenseWorker mLicenseWorker;
	private TheaterSearchWorker mTheaterSearchWorker;
	private MovieSearchWorker mMovieSearchWorker;
	private SmsWorker mSmsWorker;
	private ServerMessageWorker mServerMessageWorker;
	private SyncRecAndFavWorker mSyncRecAndFavWorker;


	/**
	 * Gives callers that bind to the service the service object itself, so they can call its
	 * methods directly.
	 */
	public class SdkServiceBinder extends Binder {
		public SDKService getService() {
			return SDKService.this;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// PALImpl must exist before getSmsWorker, since the SMS worker is built from its NB
		// context, and before the request thread starts, since every worker is built from it.
		mPal = PALImpl.getInstance(this);
		// registers the SMS inbox observer that onDestroy unregisters
		getSmsWorker();
		Nimlog.i(LOG_TAG, "created.");
		// Started once per service instance; it waits whenever the queue is empty until onStart
		// wakes it.
		sdkThread = new SdkThread();
		sdkThread.start();//start the requset thread
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onStart(android.content.Intent, int)
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Nimlog.i(LOG_TAG, "onStart");
		Nimlog.i(LOG_TAG, intent==null?"null":""+intent.toString());
        // A null intent is logged and ignored. An SMS intent hands its body to the SMS worker
        // without waking the request thread. Any other intent wakes the thread to drain requests
        // queued by postRequest.
        if(intent==null){
        	Nimlog.e(LOG_TAG, "Null intent for SDK; not activating");
        	return;
        }else if (intent.getBooleanExtra("sms_receive", false)) {
			// This is an SMS notification.
			processNewSmsMessages(intent.getStringExtra("smsbody"));
		}else
			sdkThread.onResume();// notify the request thread to	handle new service request
	}
	
	/**
	 * The SMS inbox observer is unregistered before the request thread is stopped.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		// unregister the SMS inbox observer
		getSmsWorker().unregisterInboxObserver();
		
		// onStop sets the stop flag and wakes the thread, so guardedRun leaves its loop once any
		// request still running has returned.
		sdkThread.onStop();
		sdkThread = null;
		stopSelf();
		System.runFinalization();
    }
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		Nimlog.i(LOG_TAG, "onBind");
		return mBinder;
	}

	/**
	 * Queue a request for the request thread.
	 * @param req  the service request
	 * @param listener the listener to receive result from the service 
	 */
	public static void postRequest(ISdkRequest req, SdkRequestListener listener) {
		// Does not wake the request thread, which in this class is woken only from onStart and
		// onStop. A queued request therefore waits for the next onStart, unless the thread is
		// still draining earlier requests.
		Nimlog.i(LOG_TAG, "get new post " + (null==requestArray?"null":requestArray.size()));
		// Both lists are appended under the same lock the request thread takes, so it never sees a
		// request without its listener.
		synchronized (requestArray) {
			requestArray.add(req);
			listenerArray.add(listener);
		}
	}
	
	/**
	 * Handle the service request. 
	 * all service will be process in background Thread.
	 * @precondition: request and listener must not be null!
	 * @param request the service request
	 * @param listener the listener to receive result from the service 
	 */
	private void doRequest(ISdkRequest request, SdkRequestListener listener) {
		// Type codes run from 1000 to 1018. An unknown code is only logged, and guardedRun still
		// removes that request from the queue.
		int requestType = request.getType();
		Nimlog.i(LOG_TAG, "Request code is " + requestType);
		switch (requestType) {
			case 1000:
				handleGeocode(request, listener);
				break;
				
			case 1001:
				handleRevGeocode(request, listener);
				break;
				
			case 1002:
				handleLocalSearch(request, listener);
				break;

			case 1003:
				handleFuleSearch(request, listener);
				break;
			
			case 1004:
				handleWeatherSearch(request, listener);
				break;
				
			case 1005:
				handleEventSearch(request, listener);
				break;
				
			case 1006:
				handleRasterMap(request, listener);
				break;
				
			case 1007:
				handleNavigation(request, listener);
				break;
				
			case 1008:
				handleTheaterSearch(request, listener);
				break;

			case 1009:
				handleMovieSearch(request, listener);
				break;
				
			case 1010:
				handleSendPlaceMsg(request, listener);
				break;
				
			case 1011:
				handleAddNewPlaceMsg(request, listener);
				break;
				
			case 1012:
				handleSyncPlaceInbox(request, listener);
				break;
			
			case 1013:
			    handleServerMessage(request,listener);
			    break;
			    
			case 1014:
                 handleCheckServerMsgStatus(request,listener);
                 break;
                 
			case 1015:
				handleSyncFavAndRecent(request,listener);
                 break;
                 
			case 1016:
				handleAuthRequest(request, listener);
				break;
			case 1017:
				handlePrivacySetting(request,listener);
				break;
			
			case 1018:
				handleLicenseRequest(listener);
				break;
				
			default:
				Nimlog.e(SDKService.this, "Unhandled CMD");
				break;
		}
		
	}
	
	/**
	 * Drops the cached worker for a type code so that the next request builds a fresh one. Only
	 * the navigation code 1007 is handled; -1 does nothing and any other code is logged.
	 */
	private void clearWorker(int requestType){
		Nimlog.i(SDKService.this, "clearWorker"+requestType);
		switch (requestType) {
		case 1007:
			mNavigationWorker = null;
			Nimlog.i(SDKService.this, "NavigationWorker has been killed.");
			break;
			
		case -1:
			break;
			
		default:
			Nimlog.e(SDKService.this, "Wrong Case .");
			break;
		}
		
	}

	
	/**
	 * Server Message request
	 * 
	 * @param requestWorker
	 *            the Server Message Request
	 */
	private void handleServerMessage(ISdkRequest requestWorker,
			SdkRequestListener listener) {
		// Subtype 0 fetches the newest server message and 3 cancels that fetch; other subtypes are
		// logged.
		ServerMessageRequest req = (ServerMessageRequest) requestWorker;
		if(req.getRequestType()==0)
			getServerMessageWorker().getNewestServerMessage(listener, req);
		else if(req.getRequestType()==3)
			getServerMessageWorker().cancel(listener);
		else
			Nimlog.e(this, "Unhandled CMD");
	}
	
	/**
	 * check the content download status Request
	 * 
	 * @param requestWorker
	 *            the Server Message Request
	 */
	private void handleCheckServerMsgStatus(ISdkRequest requestWorker,
			SdkRequestListener listener) {
		// Same subtype split as handleServerMessage, but aimed at the status check and its own
		// cancel.
		ServerMessageRequest req = (ServerMessageRequest) requestWorker;
		if(req.getRequestType()==0)
			getServerMessageWorker().checkServerMessageStatus(listener, req);
		else if(req.getRequestType()==3)
			getServerMessageWorker().cancelCheckStatus(listener);
		else
			Nimlog.e(this, "Unhandled CMD");
	}
	
	/**
	 * Event Search Request
	 * 
	 * @param requestWorker
	 *            the Event Search Request
	 */
	private void handleEventSearch(ISdkRequest requestWorker,
			SdkRequestListener listener) {
		// The cache type is set before the subtype switch, so it also applies to next, prev and
		// cancel whenever the request carries a search condition.
		EventSearchRequest req = (EventSearchRequest) requestWorker;
		if(req.getSearchCondition()!=null)
			getEventSearchWorker().setSearchType(req.getSearchCondition().getCacheType()); 
		switch (req.getRequestType()) {
		case 0:
			// For a new search the search condition is read without a null check, so it must be
			// present. A NullPointerException here is logged by guardedRun and the request is
			// dropped.
			getEventSearchWorker().setIsNewSearch(req.isNewRequest()); //isNewRequest
			getEventSearchWorker().setIsRequestForPoi(req.isRequestForEventPOI());
			// prepareSearch receives the navigation worker, which getNavigationWorker creates if
			// none exists yet.
			getEventSearchWorker().prepareSearch(req,getNavigationWorker());
			SearchParameters sf = ((EventSearchRequest) requestWorker).getSearchCondition().getSearchParameters();
			getEventSearchWorker().doEventSearch(
					req.getSearchCondition().getSearchText(),
					req.getSearchCondition().getWhen(), sf,
					listener);
			break;
			
		case 1:
			// The event worker keeps its own paging state, so next and prev take only the
			// listener, unlike the theater and movie workers below.
			getEventSearchWorker().next(listener);
			break;
			
		case 2:
			getEventSearchWorker().prev(listener);
			break;
			
		case 3:
			getEventSearchWorker().cancel(listener);
			break;
			
		default:
			Nimlog.e(this, "Unhandled CMD");
			break;
		}
	}

	/**
	 * Theater Search Request
	 * 
	 * @param requestWorker
	 *            the Theater Search Request
	 */
	private void handleTheaterSearch(ISdkRequest requestWorker,
			SdkRequestListener listener) {
		EventSearchRequest req = (EventSearchRequest) requestWorker;
		if(req.getSearchCondition()!=null)
			getTheaterSearchWorker().setSearchType(req.getSearchCondition().getCacheType());
		switch (req.getRequestType()) {
		case 0:
			SearchParameters sf = ((EventSearchRequest) requestWorker).getSearchCondition().getSearchParameters();
			getTheaterSearchWorker().prepareSearch(req,getNavigationWorker());
			getTheaterSearchWorker().doTheaterSearch(
					req.getSearchCondition().getSearchText(),
					req.getSearchCondition().getWhen(), sf,
					listener);
			break;

		case 1:
			// Paging passes the parameters and previous result stored on the request back to the
			// worker, cast to the movie and event types. Objects of other types throw
			// ClassCastException, which guardedRun logs.
			getTheaterSearchWorker().next(listener,
					(MovieSearchParameters) req.getSearchParam(),
					(EventSearchInformation) req.getSearchResult());
			break;

		case 2:
			getTheaterSearchWorker().prev(listener,
					(MovieSearchParameters) req.getSearchParam(),
					(EventSearchInformation) req.getSearchResult());
			break;

		case 3:
			getTheaterSearchWorker().cancel(listener);
			break;

		default:
			Nimlog.e(this, "Unhandled CMD");
			break;
		}
	}

	/**
	 * Movie Search Request 
	 */
	private void handleMovieSearch(ISdkRequest requestWorker, SdkRequestListener listener) {
		// Follows handleTheaterSearch step for step with the movie worker, except that
		// prepareSearch runs before the search parameters are read.
		EventSearchRequest req = (EventSearchRequest) requestWorker;
		if(req.getSearchCondition()!=null)
			getMovieSearchWorker().setSearchType(req.getSearchCondition().getCacheType());
		switch (req.getRequestType()) {
		case 0:
			getMovieSearchWorker().prepareSearch(req,getNavigationWorker());
			SearchParameters sf = ((EventSearchRequest) requestWorker).getSearchCondition().getSearchParameters();
			getMovieSearchWorker().doMovieSearch(
					req.getSearchCondition().getSearchText(),
					req.getSearchCondition().getWhen(), sf, listener);
			break;

		case 1:
			getMovieSearchWorker().next(listener,
					(MovieSearchParameters) req.getSearchParam(),
					(EventSearchInformation) req.getSearchResult());
			break;
		case 2:
			getMovieSearchWorker().prev(listener,
					(MovieSearchParameters) req.getSearchParam(),
					(EventSearchInformation) req.getSearchResult());
			break;
		case 3:
			getMovieSearchWorker().cancel(listener);
			break;
		default:
			Nimlog.e(this, "Unhandled CMD");
			break;
		}
	}
	
	/**
	 * Geocode Request
	 * 
	 * @param requestWorker
	 *            the Geocode Request
	 */
	private void handleGeocode(ISdkRequest requestWorker,
			SdkRequestListener listener) {
		// Subtypes 0 to 3 map to a new geocode of the request's location, next page, previous page
		// and cancel; the geocode worker holds the result pages itself.
		GeocodeRequest req = (GeocodeRequest) requestWorker;
		switch (req.getRequestType()) {
		case 0:
			getGeocodeWorker().doGeocode(req.getLocation(), listener);
			break;
		case 1:
			getGeocodeWorker().next(listener);
			break;
		case 2:
			getGeocodeWorker().prev(listener);
			break;
		case 3:
			getGeocodeWorker().cancel(listener);
			break;
		default:	
			Nimlog.e(this, "Unhandled CMD");
			break;
		}
	}

	/**
	 * Weather Search Request
	 * 
	 * @param requestWorker
	 *            the Weather Search Request
	 */
	private void handleWeatherSearch(ISdkRequest requestWorker,
			SdkRequestListener listener) {
		// There is no subtype switch: every weather request starts a new search at the request's
		// latitude and longitude, and none cancels.
		WeatherSearchRequest req = (WeatherSearchRequest) requestWorker;
		if(req.getSearchCondition()!=null)
			getWeatherSearchWorker().setSearchType(req.getSearchCondition().getCacheType());
		getWeatherSearchWorker().doWeatherSearch(req.getLat(), req.getLon(),listener);
	}

	/**
	 * local search performer of sdk service.
	 * 
	 * @param requestWorker
	 *            the Local Search Request
	 */
	private void handleLocalSearch(ISdkRequest requestWorker,
			SdkRequestListener listener) {
		// Unlike the other searches, no cache type is set. A new search passes the category code,
		// the text and the bounding box given by the top-left and bottom-right corners.
		LocalSearchRequest req = (LocalSearchRequest) requestWorker;
		switch (req.getRequestType()) {
		case 0:
			getLocalSearchWorker().prepareSearch(req,getNavigationWorker());
			getLocalSearchWorker().doLocalSearch(req.getSearchCondition().getCateCode(),
					req.getSearchCondition().getSearchText(), listener,req.getSearchCondition().getTopLeft(),req.getSearchCondition().getBottomRight());
			break;
			
		case 1:
			getLocalSearchWorker().next(listener,
					(POISearchParameters) req.getSearchParam(),
					(POISearchInformation) req.getSearchResult());
			break;
			
		case 2:
			getLocalSearchWorker().prev(listener,
					(POISearchParameters) req.getSearchParam(),
					(POISearchInformation) req.getSearchResult());
			break;
		
		case 3:
			getLocalSearchWorker().cancel(listener);
			break;

		default:	
			Nimlog.e(this, "Unhandled CMD");
			break;
		}
	}
	
	/**
	 * A new PrivacySettingWorker is built for each request instead of being cached, so no worker
	 * state carries over between privacy requests.
	 */
	private void handlePrivacySetting(ISdkRequest request,SdkRequestListener listener){
		PrivacySettingRequest req = (PrivacySettingRequest) request;
		PrivacySettingWorker p = new PrivacySettingWorker(mPal);
		p.doPrivacySetting(req.getRequestTypes(), listener);
	}
	/**
	 * Fuel Search Request
	 * 
	 * @param requestWorker
	 *            the Fuel Search Request
	 */
	private void handleFuleSearch(ISdkRequest requestWorker,
			SdkRequestListener listener) {
		// Same subtype layout as the local search, with the fuel worker. A new fuel search relies
		// on prepareSearch for its criteria, since doFuelSearch receives only the listener.
		FuelSearchRequest req = (FuelSearchRequest) requestWorker;
		if(req.getSearchCondition()!=null)
			getFuelSearchWorker().setSearchType(req.getSearchCondition().getCacheType());
		switch (req.getRequestType()) {
		case 0:
			getFuelSearchWorker().prepareSearch(req,getNavigationWorker());
			getFuelSearchWorker().doFuelSearch(listener);
			break;
			
		case 1:
			getFuelSearchWorker().next(listener,
					(FuelSearchParameters) req.getSearchParam(),
					(FuelSearchInformation) req.getSearchResult());
			break;
			
		case 2:
			getFuelSearchWorker().prev(listener,
					(FuelSearchParameters) req.getSearchParam(),
					(FuelSearchInformation) req.getSearchResult());
			break;
		
		case 3:
			getFuelSearchWorker().cancel(listener);
			break;
		default:	
			Nimlog.e(this, "Unhandled CMD");
			break;
		}
	}
	
	/**
	 * Reverse Geocode Request
	 * 
	 * @param requestWorker
	 *            the Reverse Geocode Request
	 */
	private void handleRevGeocode(ISdkRequest requestWorker,
			SdkRequestListener listener) {
		// Only subtype 0 (lookup of a latitude and longitude) and 3 (cancel) do anything; other
		// subtypes are dropped without a log.
		RevGeocodeRequest req = (RevGeocodeRequest) requestWorker;
		if (req.getRequestType() == 0) {
			getReverseGeocodeWorker().doReverseGeocode(req.getLat(),req.getLon(),
					listener);
		}else if (req.getRequestType() == 3) {
			getReverseGeocodeWorker().cancelReverseGeoRequest(listener);
		}
	}

	/**
	 * Raster Map requests
	 * 
	 * @param requestWorker
	 */
	private void handleRasterMap(ISdkRequest requestWorker, SdkRequestListener listener) {
		if (requestWorker instanceof RasterMapRequest) {
			RasterMapRequest req = (RasterMapRequest) requestWorker;
			// Subtype 3 cancels, and any other subtype starts a map whose kind follows the route
			// id lists. Neither list set gives a plain map, route ids alone give a route map, and
			// both give a route comparison. Compare ids without route ids match no branch, so
			// nothing starts.
			switch (req.getREQUESTTYPE()) {
			case 3:
				getRasterMapWorker().cancelRequest(listener);
				break;
			default:
				if (req.getRouteIds() == null && req.getCompareRouteIds() == null) {
					// map request without a route
					getRasterMapWorker().startMapRequest(req, listener);
				} else if(req.getRouteIds() != null && req.getCompareRouteIds() == null){
					// route map request
					getRasterMapWorker().startRouteMapRequest(req, listener);
				} else if(req.getRouteIds() != null && req.getCompareRouteIds() != null){
					// route compare map request
					getRasterMapWorker().startRouteCompareMapRequest(req, listener);
				}
			}
		}else{
			Nimlog.e(this, "Not a RasterMapRequest");
		}
	}

	/**
	 * Navigation requests
	 * 
	 * @param requestWorker
	 */
	private void handleNavigation(ISdkRequest requestWorker, SdkRequestListener listener) {
		try
		{
			if (requestWorker instanceof NavigationRequest) {
				NavigationRequest naviRequest = (NavigationRequest) requestWorker;
				// The generic subtype is checked first: 4 destroys and drops the navigation
				// worker, and 3 cancels. Only then is the navigation-specific type examined, so a
				// request with subtype 3 or 4 never reaches those branches.
				if(naviRequest.getRequestType() == 4){
					Nimlog.i(this,"stop and clear");
					getNavigationWorker().destroy();
					clearWorker(1007);
					// The listener is told only after clearWorker has nulled the field, so the
					// next navigation request builds a fresh worker.
					listener.requstStatusChanged(1, 0, null);
				}else if(naviRequest.getRequestType() == 3){
					//stop the request.
					getNavigationWorker().cancelRequest();
				}else if( naviRequest.getNaviRequestType() == NavigationRequest.NAVI_REQUEST_SUMMARY){
					getNavigationWorker().getNavigationSummary(naviRequest, listener);
				}else if( naviRequest.getNaviRequestType() == NavigationRequest.NAVI_REQUEST_NEW_FIXED_GPS){
					getNavigationWorker().feedNewGPSFix(naviRequest, listener);
				}else if( naviRequest.getNaviRequestType() == NavigationRequest.NAVI_REQUEST_START_NAVIGATION){
					// start navigation in track mode.
					getNavigationWorker().startTrackNavigation(naviRequest, listener);
				}else if( naviRequest.getNaviRequestType() == NavigationRequest.NAVI_REQUEST_SHOW_DIRECTION){
					getNavigationWorker().getDirections(naviRequest, listener);
				}else if( naviRequest.getNaviRequestType() == NavigationRequest.NAVI_REQUEST_ANNOUNCE){
					// Announcing needs only the prompt index; no listener is passed.
					getNavigationWorker().announcePrompt(naviRequest.getAnnounceIndex());
				}else if( naviRequest.getNaviRequestType() == NavigationRequest.NAVI_REQUEST_DETOUR) {
					getNavigationWorker().doDetour(naviRequest, listener);
				}else if( naviRequest.getNaviRequestType() == NavigationRequest.NAVI_REQUEST_START_DETOUR) {
					getNavigationWorker().startDetour(naviRequest);
				}else if( naviRequest.getNaviRequestType() == NavigationRequest.NAVI_REQUSET_RESUME_NAVIGATION) {
					getNavigationWorker().resumeNavigation(naviRequest, listener);
				}else if( naviRequest.getNaviRequestType() == NavigationRequest.NAVI_REQUEST_RECALCULATE) {
					getNavigationWorker().startRecalculate(naviRequest, listener);
				}else if( naviRequest.getNaviRequestType() == NavigationRequest.NAVI_REQUEST_RIGISTER) {
					getNavigationWorker().registerListener(listener);
				}
			}else{
				Nimlog.e(this, "Not a NavigationRequest");
			}
		}catch (NBException e) {
			// Only NBException is caught here; other throwables reach the catch in guardedRun,
			// which logs them.
			Nimlog.e(this, e.getMessage());
		}
	}

	/**
	 * Send Place Message Request
	 * 
	 */
	private void handleSendPlaceMsg(ISdkRequest requestWorker,
			SdkRequestListener listener) {
		// Any subtype other than 3 sends the message; a request of another class is ignored
		// without a log.
		if (requestWorker instanceof PlaceMessageRequest) {
			PlaceMessageRequest req = (PlaceMessageRequest) requestWorker;
			if (req.getRequestType() == 3) {
				getPlaceMsgWorker().cancelRequest(listener);
			} else {
				getPlaceMsgWorker().sendPlaceMessage(req, listener);
			}
		}
	}
	
	private void handleSyncFavAndRecent(ISdkRequest requestWorker,
			SdkRequestListener listener){
		if(requestWorker instanceof SyncFavAndRecentRequest){
			SyncFavAndRecentRequest req = (SyncFavAndRecentRequest)requestWorker;
			// The flag plays the subtype's role here: 3 cancels the sync and every other value
			// starts one.
			if(req.getFlag()!=3){
				getSyncRecAndFavWorker().startSync(listener);
			}else{
				getSyncRecAndFavWorker().cancelSync(listener);
			}
			
		}
	}
	
	/**
	 * Lazily built, like the other getters below: the first call creates the worker from mPal and
	 * later calls return the same one, which lets a cancel reach the sync it belongs to.
	 */
	private SyncRecAndFavWorker getSyncRecAndFavWorker(){
		if(mSyncRecAndFavWorker==null){
			mSyncRecAndFavWorker = new SyncRecAndFavWorker(mPal);
		}
		return mSyncRecAndFavWorker;
	}
	
	/**
	 * Add New Place Message Request; nothing is done for it.
	 * 
	 */
	private void handleAddNewPlaceMsg(ISdkRequest requestWorker,
			SdkRequestListener listener) {
	}

	/**
	 * Sync Place message Status Request
	 * 
	 */
	private void handleSyncPlaceInbox(ISdkRequest requestWorker,
			SdkRequestListener listener) {
		if (requestWorker instanceof SyncMessageRequest) {
			SyncMessageRequest req = (SyncMessageRequest) requestWorker;
			if (req.getREQUESTTYPE() == 3) {
				getSyncMsgWorker().cancelRequest(listener);
			} else {
				getSyncMsgWorker().syncStatusPlaceInbox(listener);
			}
		}
	}
	
	/**
	 * Auth subtype 1 lists features, 2 binds a license and 3 cancels; any other value is ignored.
	 */
	private void handleAuthRequest(ISdkRequest requestWorker,
			SdkRequestListener listener) {
		if (((AuthRequest)requestWorker).get_AuthRequestType() == 1) {
			getAuthWorker().requestAuthListFeatures(listener);
		} else if(((AuthRequest)requestWorker).get_AuthRequestType() == 2){
			getAuthWorker().requestBindLicense(listener);
		} else if(((AuthRequest)requestWorker).get_AuthRequestType() == 3){
			getAuthWorker().requestCancel(listener);
		}
	}
	
	/**
	 * The license request carries no data the worker uses; only the listener is passed on.
	 */
	private void handleLicenseRequest(SdkRequestListener listener){
		getLicenseWorker().requestCreateLicense(listener);
	}
	
	private AuthWorker getAuthWorker(){
		if(mAuthWorker==null){
			mAuthWorker = new AuthWorker(mPal);
		}
		return mAuthWorker;
	}
	
	private LicenseWorker getLicenseWorker(){
		if(mLicenseWorker==null){
			mLicenseWorker = new LicenseWorker(mPal);
		}
		return mLicenseWorker;
	}
	
	private PlaceMessageWorker getPlaceMsgWorker(){
		if(mPlaceMsgWorker==null){
			mPlaceMsgWorker = new PlaceMessageWorker(mPal);
		}
		return mPlaceMsgWorker;
	}
	
	private SyncMessageWorker getSyncMsgWorker(){
		if(mSyncMsgWorker==null){
			mSyncMsgWorker = new SyncMessageWorker(mPal);
		}
		return mSyncMsgWorker;
	}
	
	private ReverseGeocodeWorker getReverseGeocodeWorker(){
		if(mReverseGeocodeWorker==null){
			mReverseGeocodeWorker = new ReverseGeocodeWorker(mPal);
		}
		return mReverseGeocodeWorker;
	}
	
	private LocalSearchWorker getLocalSearchWorker(){
		if(mLocalSearchWorker==null){
			mLocalSearchWorker = new LocalSearchWorker(mPal);
		}
		return mLocalSearchWorker;
	}
	
	private FuelSearchWorker getFuelSearchWorker(){
		if(mFuelSearchWorker==null){
			mFuelSearchWorker = new FuelSearchWorker(mPal);
		}
		return mFuelSearchWorker;
	}
	private EventSearchWorker getEventSearchWorker(){
		if(mEventSearchWorker==null){
			mEventSearchWorker = new EventSearchWorker(mPal);
		}
		return mEventSearchWorker;
	}
	private ServerMessageWorker getServerMessageWorker(){
		if(mServerMessageWorker==null){
			mServerMessageWorker = new ServerMessageWorker(mPal);
		}
		return mServerMessageWorker;
	}
	private MovieSearchWorker getMovieSearchWorker(){
		if(mMovieSearchWorker==null){
			mMovieSearchWorker = new MovieSearchWorker(mPal);
		}
		return mMovieSearchWorker;
	}
	
	private WeatherSearchWorker getWeatherSearchWorker(){
		if(mWeatherSearchWorker==null){
			mWeatherSearchWorker = new WeatherSearchWorker(mPal);
		}
		return mWeatherSearchWorker;
	}
	
	private RasterMapWorker getRasterMapWorker(){
		if(mRasterMapWorker==null){
			mRasterMapWorker = new RasterMapWorker(mPal);
		}
		return mRasterMapWorker;
	}
	
	/**
	 * Unlike the other workers, this one can be cleared by clearWorker, after which the next call
	 * builds a new one. The search handlers also fetch it for prepareSearch.
	 */
	private NavigationWorker getNavigationWorker(){
		if(mNavigationWorker==null){
			mNavigationWorker = new NavigationWorker(mPal);
		}
		return mNavigationWorker;
	}
	
	private GeocodeWorker getGeocodeWorker(){
		if(mGeocodeWorker==null){
			mGeocodeWorker = new GeocodeWorker(mPal);
		}
		return mGeocodeWorker;
	}
	
	private TheaterSearchWorker getTheaterSearchWorker(){
		if(mTheaterSearchWorker==null){
			mTheaterSearchWorker = new TheaterSearchWorker(mPal);
		}
		return mTheaterSearchWorker;
	}
	
	/**
	 * Reached from onCreate, onStart and onDestroy rather than from the request thread. It is
	 * first built in onCreate, after mPal is set.
	 */
	private SmsWorker getSmsWorker() {
		if(mSmsWorker == null) {
			mSmsWorker = new SmsWorker(mPal.getNBContext());
		}
		return mSmsWorker;
	}
	
	/**
	 * Synchronized on the service, so two SMS bodies are never handled at once. The substring
	 * removes as many leading characters as the prefix has (11) without checking that the body
	 * starts with it. For example, a 15-character body passes its last 4 on, and a body shorter
	 * than 11 throws StringIndexOutOfBoundsException.
	 */
	private synchronized void processNewSmsMessages(String body) {
		// strip the SMS prefix before handing the body over
		getSmsWorker().handleSMS(body.substring("//ABNAV_AND".length()));
	}
	
	
	/**
	 * The request thread to dispatch request
	 *
	 */
	class SdkThread extends Thread {
		/**
		 * Each SdkThread has its own semaphore, so it only orders runs of this thread object. run
		 * acquires it before guardedRun and releases it in finally.
		 */
		private final Semaphore sSemaphore = new Semaphore(1);//for singleton
	    /**
	     * Read by guardedRun on each pass and after each wait; it is volatile so that the write
	     * onStop makes from another thread is seen.
	     */
	    private volatile boolean mDone = false;

	    @Override
	    public void run() {
	        try {
	            sSemaphore.acquire();
	            guardedRun();
	        } catch (InterruptedException ie) {
	            // If interrupted while acquiring or waiting, the thread just ends, and queued
	            // requests stay in the static lists.
	            return;
	        } finally {
	            sSemaphore.release();
	        }
	    }

	    public void onStop() {
	        mDone = true;
	        // wake the thread if it is waiting.
	        onResume();
	    }

	    /**
	     * The notify goes through a helper thread because guardedRun holds this thread's monitor
	     * while it runs a request. Calling notify directly would block the caller, such as
	     * onStart, until that request finished. The helper gets the monitor once the thread waits
	     * or moves between requests.
	     */
	    public void onResume() {//it will call sdkThread.notify()
	    	if(!isNotifyThreadStart){
	    		/*
	    		 * do not call sdkThread.notify()
	    		 * instead, start a Thread to call sdkThread.notify()
	    		 * It can avoid the block.
	    		 * The limit:  the isNotifyThreadStart flag is not thread safe.
	    		 */
	    		Thread tempThread = new Thread("SDK NOTIFY Thread") {
	    			@Override
	    			public void run(){		
	    				// The flag is written inside the helper, so onResume calls made before the
	    				// helper starts can each start another helper, each with its own notify.
	    				isNotifyThreadStart=true;
	    				synchronized (SdkThread.this) {
	    					Nimlog.i(LOG_TAG, "onResume");
	    					SdkThread.this.notify();
						}
	    				isNotifyThreadStart=false;
	    			}
	    		};
	    		tempThread.start();
	    	}
	    }
	    
	    /**
		 * Count the queued new GPS fix navigation requests.
		 * @return the count
		 */
		private int fixedGpsRequestCount(){
			// Called only from preCheckRequest while the requestArray lock is held, so the list
			// cannot change during the count.
			int count = 0;
			for(int i=0;i<requestArray.size();i++){
				if(requestArray.get(i) instanceof NavigationRequest){
					NavigationRequest temp = (NavigationRequest)requestArray.get(i);
					if(temp.getNaviRequestType() == NavigationRequest.NAVI_REQUEST_NEW_FIXED_GPS){
						count++;
					}
				}
			}
			return count;
		}
		
		/**
		 * 
		 * @return  return true when the request thread should go on 
		 */
		private boolean preCheckRequest(){
			// Assumes a non-empty queue and holds back stale GPS fixes. With fixes A and B queued,
			// A counts 2 and is dropped, then B counts 1 and is handled, so only the newest queued
			// fix reaches the navigation worker. Every other kind of head request goes on.
			boolean goOn = true;
			if(requestArray.get(0) instanceof NavigationRequest){
				NavigationRequest temp = (NavigationRequest)requestArray.get(0);
				if(temp.getNaviRequestType() == NavigationRequest.NAVI_REQUEST_NEW_FIXED_GPS){
					if(fixedGpsRequestCount()>1){
						goOn = false;
					}
				}
			}
			return goOn;
		}
		
	    /**
	     *  wait for notification, to go off and do work. when notified
	     */
	    private void guardedRun() throws InterruptedException {
	        // Each pass handles at most one request. With more requests queued, needToWait is
	        // false on the next pass, so the thread drains the queue without further wakeups.
	        while (!mDone) {
	        	synchronized (this) {
	        		try {
						// wait sits under an if rather than a loop, so a wake with an empty queue
						// falls through to the size check and loops again.
						if (needToWait()) {
							wait();
						}
						if (mDone) {
							break;
						}
						// check the requestList then process it.
						if (requestArray.size() > 0) {
							boolean goOn;
							ISdkRequest headRequest;
							SdkRequestListener headListener;
							// Only the head and the skip decision are taken under the lock.
							// doRequest then runs without that lock, so postRequest can keep
							// queuing while a request is handled.
							synchronized (requestArray) {
								goOn = preCheckRequest();
								headRequest = requestArray.get(0);
								headListener = listenerArray.get(0);
							}
							// only concern the request waiting
							if (goOn) {
								// If both queues are empty at this point, guardedRun returns and
								// the thread ends.
								if (requestArray.size() <= 0 && listenerArray.size() <= 0) {
									return;
								}
								try {
									// A throwable from one request is logged, and that request is
									// still removed below, so the queue keeps moving.
									doRequest(headRequest, headListener);
								} catch (Throwable t) {
									Nimlog.e(LOG_TAG, t.toString());
								}
							}else{
								Nimlog.e(LOG_TAG, "preCheckRequest failed, not handle it");
							}
							// The head is removed whether it was handled, skipped by
							// preCheckRequest or threw; it is not retried.
							synchronized (requestArray) {
								requestArray.remove(0);
								listenerArray.remove(0);
							}
						}
					} catch (Throwable t) {
						// A throwable outside the per-request catch breaks the loop and ends the
						// thread.
						Nimlog.e(LOG_TAG, t.toString());
						break;
					}
	        	}
	        }
	    }
	    
	    /**
	     * Returns true if the thread should wait(so that they dont cpu spin and hog cpu cycles..)
	     */
	    private boolean needToWait() {
	    	// Uses the same lock postRequest holds while adding, so the size read is consistent
	    	// with both lists.
	    	synchronized (requestArray) {
	    		return requestArray.size() == 0;
	    	}
		}
    }
}
