/*
 * Drives turn-by-turn navigation. doNav, recalc and doDetour start route requests through a route
 * handler, and each updateNav call runs a GPS fix through five processors held in a fixed-index
 * array. updateNav first lets the position processor match the fix and derives the trip status
 * from it. It then either runs the remaining processors in index order or, when the trip is off
 * route, counts misses and asks for a new route or a recalc confirmation. A history of recalc
 * timestamps limits how many automatic recalcs may happen within a time window, and a heartbeat
 * listener sends periodic traffic queries and suspends itself after a minute without controller
 * activity.
 */
package com.jalnetec.nb.navigation;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.DataPoint;
import com.jalnetec.nb.data.IConfigData;
import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.nb.internal.dispatch.Dispatcher;
import com.jalnetec.nb.internal.dispatch.HeartBeatListener;
import com.jalnetec.nb.navigation.internal.GuidanceInformationImpl;
import com.jalnetec.nb.navigation.internal.NavContext;
import com.jalnetec.nb.navigation.internal.NavStatus;
import com.jalnetec.nb.navigation.internal.NavUtil;
import com.jalnetec.nb.navigation.internal.RouteHandlerImpl;
import com.jalnetec.nb.navigation.internal.Trip;
import com.jalnetec.pal.gps.GPSPosition;
import com.jalnetec.util.Spatial;

public class DefaultNavController extends NavController implements NavContext {

	/**
	 * View codes stored in defaultView; ITrip declares the same values.
	 */
	public static final int DASHBOARD_VIEW = 1 ;
	public static final int PERSPECTIVE_3D_VIEW = 2 ;
	public static final int TOP_2D_VIEW = 3 ;

	private NBContext nbContext ;
	private Preferences preferences ;
	private boolean initialized = false ;
	/**
	 * Set only by recalc() for the length of its doNav call, so that doNav flags the route handler
	 * request as a recalc.
	 */
	private boolean recalc ; // invoked via recalc
	private boolean metric = false ;

	/**
	 * Timestamps in seconds of the latest automatic route updates, newest at index 0. When
	 * numRecalcTimes is positive, each doNav replaces it with a fresh all-zero array, which clears
	 * the history.
	 */
	private long[] recalcTimes ;
	/**
	 * Read from the Preferences singleton when the instance is created, not from the preferences
	 * argument of the constructor.
	 */
	private int numRecalcTimes = Preferences.getInstance().getMaxRecalcsInTime() ;
	private int defaultView = PERSPECTIVE_3D_VIEW ;

	protected AnnouncementListener announceListener ;
	private RouteListener routeListener ;
	private NavListener navListener ;

	private NavStatus navStatus ;
	private GuidanceInformationImpl guidanceInfo ;

	private VectorMapHandler vectorMapHandler ;

	private NavProcessor[] processors ;
	private RouteHandlerImpl routeHandler ;
	private boolean destroyed = false ;


	/**
	 * Indices into processors. updateNav runs index 0 on its own before the others, and the
	 * on-route loop runs indices 1 to 4 in this order.
	 */
	private static final byte POSITION = 0 ;
	private static final byte TRAFFIC = 1 ;
	private static final byte VECTORMAP = 2 ;
	private static final byte CAMERA = 3 ;
	private static final byte ANNOUNCEMENT = 4 ;


	// to track active/inactive state
	private TaskTimer taskTimer = new TaskTimer() ;
	private boolean active = false ;
	/**
	 * Wall-clock milliseconds of the latest activate call; TaskTimer measures the auto-suspend
	 * timeout from it.
	 */
	private long lastActiveTime = 0 ;

	public DefaultNavController(NBContext nbContext, Preferences preferences,
			IConfigData[] configData, RouteListener routeListener, NavListener navListener,
			AnnouncementListener announceListener) {

		this.nbContext = nbContext ;
		this.preferences = preferences ;
		this.announceListener = announceListener ;
		this.routeListener = routeListener ;
		this.navListener = navListener ;
		metric = preferences.isMetric() ;

		// Must come before createProcessors, which reads the voice set from guidanceInfo and also
		// uses metric and announceListener assigned above.
		guidanceInfo = new GuidanceInformationImpl(configData) ;


		createProcessors() ;
		// Registers the heartbeat listener at once, so traffic queries may start before any route
		// is requested.
		activate() ;
	}


	public void doNav(RouteParameters routeParams) {

		if(destroyed)
			throw new IllegalStateException("Destroyed instance") ;

		if(routeParams == null) {
			throw new IllegalArgumentException("Input parameters error") ;
		}

		activate() ;

		// An all-zero history means checkRecalcLimits finds no limit reached until numRecalcTimes
		// updates have been recorded.
		if(numRecalcTimes > 0)
			recalcTimes = new long[numRecalcTimes] ;

		// Creates the route handler that startRequest below uses; doDetour, updateRoute and
		// cancelRequest rely on an earlier doNav having done this.
		initHandlers(routeParams) ;

		((AnnouncementProcessor)processors[ANNOUNCEMENT]).playWithPos((short) 14) ;

		// if we're here because of recalc (and not doNav), set the recalc flag for convenience
		if(recalc) {
			routeHandler.setRecalc(true) ;
		}

		routeHandler.startRequest(routeParams) ;

		// Cleared after the request, so a later direct doNav call is not flagged as a recalc.
		recalc = false ;
	}

	/*
	 * reuses doNav processing and forces the recalc flag
	 */
	public void recalc(RouteParameters routeParams) {
		recalc = true ;
		doNav(routeParams) ;
	}

	public void updateNav(GPSPosition position, ITrip itrip) throws NBException {

		if(destroyed)
			throw new IllegalStateException("Destroyed instance") ;

		// skip the update while a route request is in progress
		if (routeHandler != null)
		{
			// While a request is pending, the trip is left untouched and no listener callback
			// fires, not even onNavUpdateCompleted.
			if (routeHandler.isRequestInProgress())
			{
				return ;
			}
		}

		activate() ;

		Trip trip = (Trip)itrip ;
		// On the first call, or right after a recalc, this rebuilds navStatus, which updateStatus
		// and the catch block below need.
		initTripState(trip) ;
		trip.setVectorMapInfo(vectorMapHandler.getVectorMap()) ;

		int size = processors.length ;

		try {
			// Only this processor and updateStatus are guarded. An NBException from
			// processOffRoute or from the later processors propagates to the caller and skips
			// onNavUpdateCompleted.
			processors[POSITION].process(position, trip, this, navListener) ;
			updateStatus(position, trip) ;
		}
		catch(NBException ex) {

			// Error code 3 clears the trip error and asks for recalc confirmation; any other code
			// is stored on the navigation state together with STATUS_ERROR.
			if(ex.getErrorCode() == 3) {
				trip.getNavigationState().setError(0) ;
				navStatus.updateStatus(ITrip.STATUS_CONFIRM_RECALC) ;
			}
			else {
				trip.getNavigationState().setError(ex.getErrorCode()) ;
				navStatus.updateStatus(ITrip.STATUS_ERROR) ;
			}
		}

		if (trip.getNavigationState().isRecalcRoute())
		{
			processOffRoute(position, trip) ;
		}
		else {
			if (!trip.getNavigationState().isOnRoute())
			{
				boolean recalcRoute = false ;
				NavigationState navState = trip.getNavigationState() ;

				boolean isInitialRouteMatch = navState.isInitialRouteMatch() ;
				boolean isJustDidRecalc = navState.isJustDidRecalc() ;
				int recalcCount = navState.getRecalcCount() ;

				// Misses are counted only after the route was first matched. For example, with
				// getOrIgnore at 3 and a count of 1, two more off-route fixes raise the count to 3
				// and trigger a recalc, while isJustDidRecalc triggers one on the first miss.
				if (isInitialRouteMatch)
				{
					recalcCount++ ;

					if ((recalcCount >= (trip.getNavPreference().getOrIgnore())) || isJustDidRecalc)
					{
						recalcRoute = true ;
					}
				}

				navState.setRecalcCount(recalcCount) ;

				// While arriving, or until the miss count reaches the threshold, only
				// announcements run for this fix.
				if (!recalcRoute || trip.getNavigationState().getStatus() == ITrip.STATUS_ARRIVING)
				{
					processors[ANNOUNCEMENT].process(position, trip, this, navListener) ;
				}
				else {

					processOffRoute(position, trip) ;
				}

			}
			else {

				// Starts at 1 because the position processor already ran in the try block above.
				for (int i = 1; i < size; i++)
				{
					processors[i].process(position, trip, this, navListener) ;
				}
			}
		}

		navListener.onNavUpdateCompleted(trip) ;
	}



	public void destroy(ITrip trip) {

		destroyed = true ;
		// Removing the heartbeat listener before the fields below are nulled keeps TaskTimer from
		// reading the nulled preferences and processors.
		suspend() ;

		int size = processors.length ;

		for(int i = 0; i < size; i++) {
			processors[i].destroy() ;
		}

		if(trip != null)
			((Trip)trip).destroy() ;

		announceListener = null ;

		if(guidanceInfo != null) {
			guidanceInfo.destroy() ;
			guidanceInfo = null ;
		}

		navListener = null ;
		navStatus = null ;

		nbContext = null ;
		preferences = null ;
		processors = null ;
		routeHandler = null ;
		vectorMapHandler = null ;

		// Withdraws the vector map that initHandlers published globally.
		NBInternal.getNBInternal().setVectorMapInformation(null) ;

	}

	private void updateStatus(GPSPosition fix, Trip trip) {

		NavigationState nav_state = trip.getNavigationState() ;
		RouteInformation route_info = trip.getRouteInfo() ;

		short tmpStatus = nav_state.getStatus() ;
		// Stays STATUS_ERROR unless a request is pending, or the route error is 0 or 8 and the
		// current status is one of the listed navigating states. Any other current status, such as
		// STATUS_CREATED, also yields STATUS_ERROR.
		short newStatus = ITrip.STATUS_ERROR ;
		AnnouncementState announce_state = trip.getAnnounceState() ;


		if (getRouteHandler().isRequestInProgress())
		{
			newStatus = ITrip.STATUS_UPDATING_ROUTE ;
		}
		else if (route_info.getRouteError() == 0 || route_info.getRouteError() == 8)
		{
			if (tmpStatus == ITrip.STATUS_NAVIGATING || tmpStatus == ITrip.STATUS_NAVIGATING_STARTUP ||
					tmpStatus == ITrip.STATUS_INITIAL_ROUTE || tmpStatus == ITrip.STATUS_UPDATING_ROUTE ||
					tmpStatus == ITrip.STATUS_GETTING_DETOUR || tmpStatus == ITrip.STATUS_RESTART_GPS ||
					tmpStatus == ITrip.STATUS_ARRIVING)
			{

				String maneuverCode = nav_state.getTurnCode() ;

				// Arrival advances in two steps as announcements play. Once the prepare
				// announcement has played, the status becomes ARRIVING; once the instruction has
				// played, it becomes ARRIVED, and both played flags and the stack display are
				// reset.
				if(NavUtil.getManeuverType(maneuverCode) == ITrip.MANEUVER_TYPE_DEST && announce_state.isInstructPlayed()) {
					announce_state.setPrepPlayed(false) ;
					announce_state.setInstructPlayed(false) ;
					nav_state.setShowStack(false) ;
					newStatus = ITrip.STATUS_ARRIVED ;
				}
				else if(NavUtil.getManeuverType(maneuverCode) == ITrip.MANEUVER_TYPE_DEST && announce_state.isPrepPlayed()) {
					newStatus = ITrip.STATUS_ARRIVING ;
				}
				else if(!nav_state.isInitialRouteMatch()) {
					newStatus = ITrip.STATUS_NAVIGATING_STARTUP ;
				}
				else if (tmpStatus != ITrip.STATUS_ARRIVING)
				{
					newStatus = ITrip.STATUS_NAVIGATING ;
				}
				else
				{
					// arriving stays arriving until the arrival
					newStatus = ITrip.STATUS_ARRIVING ;
				}
			}
		}

		navStatus.updateStatus(newStatus) ;
	}

	private void processOffRoute(GPSPosition fix, Trip trip) throws NBException {

		NavigationState navState = trip.getNavigationState() ;

		navState.getRecalcCount() ;
		boolean ped = preferences.isPedestrianNavigation() ;
		// Reason 5 is kept when already set, and every other reason becomes 4.
		int recalcReason = (navState.getRecalcReason() == 5 ? 5 : 4) ;

		boolean updateOnly = false ;

		NavManeuver navManeuver = getLastManeuver(trip) ;

	    DataPoint lastpt = (navManeuver != null) ? navManeuver.getLastPoint() : null ;
	    double los_dist = (navManeuver != null) ? Spatial.losDistance(lastpt.latitude, lastpt.longitude, fix.getLatitude(), fix.getLongitude(), null) : 0 ;

		// If the last maneuver's polyline is incomplete and the fix lies within the update
		// distance of its last point, the route is only extended. In that case reason 3 and
		// announcement 6 replace the recalc reason and announcement 5.
		if (navManeuver != null && !navManeuver.isPolylineComplete() && los_dist < preferences.getUpdateDistance())
		{
			updateOnly = true ;
		}

		// When the recalc limit is reached (or always, for pedestrians) and no recalc was denied,
		// a confirmation prompt plays and NBException 3 leaves updateNav without requesting a
		// route.
		if (!updateOnly && (checkRecalcLimits(navState) || ped) && navState.getRelcDeniedCounter() == 0) {

			((AnnouncementProcessor)processors[ANNOUNCEMENT]).playWithPos((short) 7, trip) ;
			throw new NBException(3) ;

		}

		if (!ped || navState.getRelcDeniedCounter() == 0)
		{
			// Route requests are made only while off a ferry.
			if (trip.getNavigationState().getFerryStatus() == ITrip.OFF_FERRY)
			{
				updateRoute(updateOnly ? 3 : recalcReason, fix, trip) ;

				if(!trip.getAnnounceState().isNoRecalcMessage())
					((AnnouncementProcessor)processors[ANNOUNCEMENT]).playWithPos(updateOnly ? (short) 6 : (short) 5, trip) ;
			}
		}

	}


	public void doDetour(RouteParameters routeParams) {

		if(destroyed)
			throw new IllegalStateException("Destroyed instance") ;

		if(routeParams == null || routeParams.getDetourParameters() == null || routeParams.getRouteInfo() == null) {
			throw new IllegalArgumentException("Input parameters error or detour is not allowed if there is no current route information") ;
		}

		activate() ;

		// Detours are sent with recalc reason 7 and reuse the existing route handler, unlike
		// doNav, which reinitializes the handlers.
		routeParams.setRecalcReason(7) ;
		routeHandler.startRequest(routeParams) ;
	}

	public void announce(int type) {

		if(destroyed)
			throw new IllegalStateException("Destroyed instance") ;

		((AnnouncementProcessor)processors[ANNOUNCEMENT]).announce(type) ;
	}

	public void cancelRequest() {
		routeHandler.cancelRequest() ;
	}

	public VectorMapHandler getVectorMapHandler() {
		return this.vectorMapHandler ;
	}

	public RouteHandler getRouteHandler() {
		return routeHandler ;
	}


	public GuidanceInformation getGuidanceInformation() {
		return guidanceInfo ;
	}


	public NavStatus getNavStatus() {
		return navStatus ;
	}

	protected void updateRoute(int reason, GPSPosition fix, Trip trip) throws NBException
	{
		// A pending request is never replaced, and the navigation listener can veto the update by
		// returning false.
		if (!routeHandler.isRequestInProgress())
		{
			boolean allow = navListener.beforeUpdateRoute(trip) ;

			if (allow)
			{
				trip.getNavigationState().getStatus() ;
				// Every allowed update is recorded here, update-only extensions included, so all
				// of them count toward the recalc limit.
				updateRecalcTimes(trip.getNavigationState(), System.currentTimeMillis()/1000) ;

				trip.getNavigationState().setInitialFix(fix) ;
				trip.getRouteParams().setRecalcReason(reason) ;

				navStatus.updateStatus(ITrip.STATUS_UPDATING_ROUTE) ;
				RouteParameters params = trip.getRouteParams() ;
				params.setRouteInfo(trip.getRouteInfo()) ;

				routeHandler.setRecalc(true) ;

				routeHandler.startRequest(params) ;
			}
		}
	}


	private void initTripState(Trip trip)
	{
		trip.setStaticTrip(false) ;

		NavigationState nav_state = trip.getNavigationState() ;

		if(!initialized || nav_state.isJustDidRecalc()) {

			initStatusListeners(trip) ;

			// The first run sets the status directly on the navigation state; later runs after a
			// recalc push STATUS_NAVIGATING through the new NavStatus.
			if(!initialized)
				nav_state.setStatus(ITrip.STATUS_CREATED) ;
			else
				navStatus.updateStatus(ITrip.STATUS_NAVIGATING) ;

			nav_state.setAllowNextRecalc(false) ;
			initialized = true ;
		}
	}

	// set status listeners
	private void initStatusListeners(Trip trip) {

		// A fresh NavStatus is bound to this trip, and every processor is registered with it.
		navStatus = new NavStatus(trip) ;

		int size = processors.length ;

		for(int i = 0; i < size; i++) {
			navStatus.register(processors[i]) ;
		}
	}

	private void updateRecalcTimes(NavigationState nav_state, long time) {

		if(recalcTimes != null)
		{
			if (numRecalcTimes > 1)
			{
				// Shifts each entry one slot toward the end, dropping the oldest, before the new
				// time goes to index 0. For example, three slots [900, 800, 700] with time 1000
				// become [1000, 900, 800].
				for (int n = recalcTimes.length - 1; n >= 1; n--)
				{
					recalcTimes[n] = recalcTimes[n-1] ;
				}
			}

			recalcTimes[0] = time ;
		}
	}

	private void createProcessors() {

		int size = 5 ;

		processors = new NavProcessor[size] ;

		processors[POSITION] = new PositionProcessor() ;
		processors[TRAFFIC] = new TrafficProcessor() ;
		processors[VECTORMAP] = new VectorMapProcessor() ;
		processors[CAMERA]	= new CameraProcessor() ;
		processors[ANNOUNCEMENT] = new AnnouncementProcessor(guidanceInfo.getVoiceSet(), metric, announceListener) ;
	}

	public VectorMapProcessor getVectorMapProcessor() {
		return (VectorMapProcessor)processors[VECTORMAP] ;
	}

	private void initHandlers(RouteParameters routeParams) {

		// the vector map handler is created once and reused afterwards
		if(vectorMapHandler == null) {
			// Created on the first doNav and reused afterwards, while the route handler below is
			// fetched anew on every doNav.
			vectorMapHandler = VectorMapHandler.getVectorMapHandler(new VectorMapProperty(preferences), null) ;
		}

		NBInternal.getNBInternal().setVectorMapInformation(vectorMapHandler.getVectorMap()) ;

		routeHandler = (RouteHandlerImpl)RouteHandler.getHandler(routeListener, nbContext) ;
	}


	public int getDefaultView() {
		return defaultView ;
	}

	public void setDefaultView(int defaultView) {
		this.defaultView = defaultView ;
	}

	public boolean isDashboardView() {
		return defaultView == DASHBOARD_VIEW ;
	}

	public boolean is3DPerspective() {
		return defaultView == PERSPECTIVE_3D_VIEW ;
	}

	public boolean isMetric() {
		return metric ;
	}

	private NavManeuver getLastManeuver(ITrip trip) {
		int len = trip.getRouteInfo().getManeuverCount() ;
		NavManeuver lastManeuver = trip.getRouteInfo().getManeuver(len - 1) ;
		return lastManeuver ;
	}

	// true when the allowed number of recalcs within the time limit has been reached
	private boolean checkRecalcLimits(NavigationState nav_state) {

		// Returns false whenever the next recalc is explicitly allowed, and true when the time
		// limit preference is 0 or there is no history. Otherwise it checks the oldest slot: with
		// a 300 s limit, times [1050, 900, 800] and a current time of 1060, 1060 - 800 = 260 ≤
		// 300, so the limit is reached. An unfilled slot still holds 0 and is far beyond any
		// limit.
		long cur_time = (System.currentTimeMillis()/1000) ;
		boolean passed = false ;

		if (nav_state.isAllowNextRecalc())
			return passed ;

		if (preferences.getMaxRecalcsTimeLimit() == 0)
		{
			passed = true ;
		}
		else {

			if (recalcTimes != null && numRecalcTimes != 0)
			{
				passed = (cur_time - recalcTimes[numRecalcTimes - 1] <= preferences.getMaxRecalcsTimeLimit()) ;
			}
			else {

				passed = true ;
			}
		}

		return passed ;
	}


	public void suspend() {
		active = false ;
		Dispatcher.getDispatcher().removeHeartBeatListener(taskTimer) ;
	}

	private void activate() {
		// Every call refreshes the timeout; the listener is added only on the inactive-to-active
		// change, so it is never registered twice.
		lastActiveTime = System.currentTimeMillis() ;

		if(!active) {
			active = true ;
			Dispatcher.getDispatcher().addHeartBeatListener(taskTimer) ;
		}
	}

	/**
	 * A single instance lives for the whole controller, so trafficStarted and lastTrafficRequest
	 * survive suspension and reactivation.
	 */
	private class TaskTimer implements HeartBeatListener {

		private final DefaultNavController controller = DefaultNavController.this ;
		private boolean trafficStarted = false ;
		/**
		 * With -1, the first heartbeat after construction finds the interval elapsed and sends a
		 * query.
		 */
		private long lastTrafficRequest = -1 ;

		/**
		 * 60,000 ms without a call to activate, which the constructor, doNav, updateNav and
		 * doDetour make, suspends the timer.
		 */
		private final int AUTO_SUSPEND_TIMEOUT = 1000 * 60 ;


		public void onHeartBeat() {

			if(controller.active) {

				long now = System.currentTimeMillis() ;

				if(now - controller.lastActiveTime >= AUTO_SUSPEND_TIMEOUT) {
					controller.suspend() ;
				}
				else {

					long updateInterval  = controller.preferences.getTrafficNotifyDelay() ;
					boolean initialUpdateOver = ((TrafficProcessor)controller.processors[TRAFFIC]).initialTrafficUpdateOver ;

					// Until TrafficProcessor reports its initial update over, the initial delay
					// preference sets the interval instead.
					if(!initialUpdateOver) {
						updateInterval = controller.preferences.getTrafficNotifyInitialDelay() ;
					}

					// The first query is sent as "start" and every later one as "in-progress".
					if(now - lastTrafficRequest >= updateInterval) {
						((TrafficProcessor)controller.processors[TRAFFIC]).sendTrafficQuery(trafficStarted ? "in-progress" : "start") ;

						if(!trafficStarted)
							trafficStarted = true ;

						lastTrafficRequest = System.currentTimeMillis() ;
					}
				}
			}
		}
	}

}
