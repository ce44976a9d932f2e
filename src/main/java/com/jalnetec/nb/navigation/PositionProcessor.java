/*
 * Matches each incoming GPS fix against the current route and turns the result into the navigation
 * state that guidance and display read. process optionally smooths the fix, records it, sets the
 * per-fix fields and hands it through beforeProcess to processInternal. processInternal drops poor
 * fixes and calls findRoutePosition, which gathers candidate segments with findSegmentMatches,
 * picks one with findBestMatch and bestMatch, and fills the next route position. updateNavState
 * then lets determineStillOnRoute decide whether that candidate becomes the current position or a
 * recalculation is requested. Depending on the match, updateOnRouteState or updateNavStartupState
 * fills distances, times, images and text before the listener is notified; the per-fix fields and
 * the reused segMatches pool are shared by these private methods and hold meaning only during a
 * process call.
 */
package com.jalnetec.nb.navigation;

import com.jalnetec.debug.QALogger;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.data.DataPoint;
import com.jalnetec.nb.data.DataPolyLine;
import com.jalnetec.nb.data.FormattedTextBlock;
import com.jalnetec.nb.data.IRoutePosition;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.debug.NBQALogger;
import com.jalnetec.nb.navigation.internal.CollapseManeuversInfo;
import com.jalnetec.nb.navigation.internal.DataSourceException;
import com.jalnetec.nb.navigation.internal.IDataSource;
import com.jalnetec.nb.navigation.internal.ISegMatch;
import com.jalnetec.nb.navigation.internal.NavContext;
import com.jalnetec.nb.navigation.internal.NavStatus;
import com.jalnetec.nb.navigation.internal.NavUtil;
import com.jalnetec.nb.navigation.internal.RouteInformationImpl;
import com.jalnetec.nb.navigation.internal.SegMatch;
import com.jalnetec.nb.navigation.internal.Trip;
import com.jalnetec.nb.navigation.internal.TurnInfo;
import com.jalnetec.pal.gps.GPSPosition;
import com.jalnetec.util.GPSFilter;
import com.jalnetec.util.MathVector;
import com.jalnetec.util.Spatial;

public class PositionProcessor extends NavProcessor {

    /**
     * Caps the candidates kept per fix. In findSegmentMatches the maneuver loop stops once 15
     * matches are held, the segment loop stops at 16, and a turn match needs fewer than 15, so at
     * most 16 entries are written into the 16-slot segMatches pool.
     */
    private final static int NAV_MODE_MAX_MATCHES = 16;

    // temp variables
    private static final double[] lat1 = new double[1];
    private static final double[] lon1 = new double[1];
    private static final double[] lat2 = new double[1];
    private static final double[] lon2 = new double[1];
    private static final double[] length12 = new double[1];
    private static final double[] heading12 = new double[1];
    private static final double[] length23 = new double[1];
    private static final double[] heading23 = new double[1];
    private static final double[] projLat = new double[1];
    private static final double[] projLon = new double[1];
    /**
     * Output slot for projectPointToLine: the distance from the fix to the segment, with projLat
     * and projLon holding the projected point.
     */
    private static final double[] distance = new double[1];
    /**
     * replyDistance and replyTime receive NavUtil.tripRemain results; each caller reads them right
     * after the call because the next tripRemain call overwrites them. These arrays are static, so
     * every instance shares them.
     */
    private static final double[] replyDistance = new double[1];
    /**
     * Carries bestMatch's "new match chosen" flag back to findBestMatch; it is reset to false
     * before each call.
     */
    private static final boolean[] change = new boolean[1];
    private static final long[] replyTime = new long[1];

    // local reference
    private GPSPosition fix;
    /**
     * These references are reassigned at the start of every process call and read by the private
     * helpers, so between calls they still point at the previous trip and context.
     */
    private Trip trip;
    private Preferences prefs;
    private RouteInformationImpl ir;
    private NavStatus navStatus;
    /**
     * Last status read in beforeProcess; it only decides whether the fix is processed.
     */
    private short status;

    /**
     * Read once from the Preferences singleton when the object is built, so changing the
     * preference later has no effect on an existing processor.
     */
    private  boolean filterGPS =  Preferences.getInstance().isFilterGPSFix();
    private GPSFilter gpsFilter;
    private NavListener listener;
    private NavContext context;
    /**
     * Reused pool of match objects; findSegmentMatches overwrites the first entries on each fix
     * and the returned count says how many are current.
     */
    private ISegMatch[] segMatches;

    /**
     * Allocates all match objects up front so matching allocates none per fix. The GPS filter is
     * built only when filtering is enabled; otherwise gpsFilter stays null and process never
     * touches it.
     */
    PositionProcessor() {
        segMatches = new ISegMatch[16];
        for (int i = 0, n = segMatches.length; i < n; i++) {
            segMatches[i] = new SegMatch();
        }
        if (filterGPS) {
            gpsFilter = new GPSFilter(
                    Preferences.getInstance().getAvgSpeedA(),
                    Preferences.getInstance().getHeadingSpeed(),
                    Preferences.getInstance().getMinSpeedValidHeading(),
                    Preferences.getInstance().getHeadingDelay(),
                    Preferences.getInstance().isCalcHeading());
        }
    }
    /**
     * Entry point for one fix. The order matters: the fix is filtered and added to the GPS history
     * first, then the shared fields are set, and only then is beforeProcess consulted. process
     * must not be called after destroy, because segMatches and gpsFilter are then null.
     */
    public void process(final GPSPosition position,
            final Trip trips,
            final NavContext contexts,
            final NavListener listeners)
             throws NBException {
        // With filtering on, the filtered position replaces the raw one for every later step,
        // including the history and the duplicate check.
        if (filterGPS) {
            fix = gpsFilter.updateFilter(position);
            if (BuildConfig.QA_LOGGING)
                QALogger.logGpsFixFiltered(fix);
        } else {
            fix = position;
        }

        context = contexts;
        // record each fix in the route's GPS history
        trips.getRouteParams().getGpsHistory().addPosition(fix);


        // navStatus has to be assigned before beforeProcess runs, since beforeProcess calls
        // navStatus.updateStatus; the cast to RouteInformationImpl throws ClassCastException if
        // the trip's route information is another type.
        trip = trips;
        prefs = trip.getNavPreference();
        navStatus = context.getNavStatus();
        navStatus.setTrip(trip);
        ir = (RouteInformationImpl) trip.getRouteInfo();
        listener = listeners;
        NavigationState st = trip.getNavigationState();

        // Because the history is updated above, a fix rejected here is still recorded there. The
        // current fix is stored only when accepted, so beforeProcess compares each new fix with
        // the last accepted one.
        if (beforeProcess(fix, st)) {
            st.setCurrentFix(fix);
            processInternal(fix, st);
        }
    }

    /**
     * Drops every reference held for processing; after this, process and onStateChanged fail on
     * the null fields.
     */
    public void destroy() {
        context = null;
        fix = null;
        gpsFilter = null;
        listener = null;
        navStatus = null;
        prefs = null;
        ir = null;
        segMatches = null;
        trip = null;
    }

    /**
     * navigationState is the same object as trip.getNavigationState(), passed in by process, so
     * both spellings below read and write the same state.
     */
    private void processInternal(final GPSPosition aFix, final NavigationState navigationState) throws NBException {
        // high-pass GPS filter
        boolean isGoodGPS = isGpsGood(prefs, aFix);

			/*
             * Do basic trip setup
			 * and wait for a good GPS fix
			 */
        boolean isFirstFixDone = trip.getNavigationState().isFirstFixDone();
        // The first fix is kept even if isGpsGood rejects it, so an initial fix is always
        // recorded; after that, a fix with bad uncertainty ends processing with no listener call.
        if (isFirstFixDone && !isGoodGPS) {
            return;
        }

        // if this is the first fix, keep the fix
        if (!isFirstFixDone) {
            navigationState.setInitialFix(aFix);
            trip.getNavigationState().setFirstFixDone(true);
        }

        // Taking the maximum keeps gpsTime from moving backwards when an older fix arrives;
        // getGpsQuality ages the fix from this value.
        navigationState.setGpsTime(Math.max(navigationState.getGpsTime(), aFix.getTime()));

        // A heading is remembered only when the fix is moving fast enough for it to be valid;
        // findRoutePosition falls back to this stored heading otherwise.
        if (aFix.isHeadingGood(prefs.getMinSpeedValidHeading())) {
            navigationState.setLastHeading(aFix.getHeading());
            navigationState.setLastHeadingTime(aFix.getTime());
        }

        // Clearing first means a fix with no match leaves the next position empty instead of
        // holding the previous fix's match.
        navigationState.getNextRoutePos().clear();
        boolean onRoute = findRoutePosition(aFix, navigationState);

        //findRoutePosition looks for a match with the route. If a match is found, nextRoutePosition is filled in.
        if (onRoute) {
				/*
				 * Updating NavState for onRoute NavPosition
				 */
            navigationState.setOnRoute(true);
            navigationState.setOnRouteEver(true);
        }
        else {
            navigationState.setOnRoute(false);
            // Leave the values in currentRoutePosition unchanged,
            // Will be used during the calc.
        }

			/*
			 * Update NavState to general Nav information which is
		 	 * Common to On Route and Off Route State
			 */
        updateNavState(aFix, navigationState);

			/*
			 * Update NavigationState:
			 * 1. If matched to a Maneuver On Route
			 * 2. If never matched to the route.
			 */
        IRoutePosition currPos = navigationState.getCurrRoutePos();
        // Read after updateNavState, because determineStillOnRoute in there may have copied the
        // new match into the current position or cleared it.
        int closestManeuver = currPos.getClosestManeuver();
        // Three outcomes: matched with the initial route match established and a known maneuver
        // fills the on-route guidance; never matched fills startup guidance; a fix that lost a
        // route it once had updates neither, so the display keeps the previous values.
        if (onRoute && navigationState.isInitialRouteMatch()
                && closestManeuver != -1) {
        		/*
        		 * Update the State for On Route
        		 */
            updateOnRouteState(aFix, navigationState);
        }
        else if (currPos.getClosestManeuver() == -1
                && !navigationState.isOnRouteEver()) {

            updateNavStartupState(aFix, navigationState);
        }


        // Uses the maneuver number just set by the update methods, which is -3 during startup.
        FormattedTextBlock textSummaryBlock = context
                .getGuidanceInformation().getTextSet().getTextData(
                        navigationState.getCurrManeuverNumber(), false, context.isMetric(),
                        "static-text", trip.getDataSource());
        navigationState.setManeuverText(textSummaryBlock);

        // If Maneuver type is Arrival, set the arrival text data
        if (NavUtil.getManeuverType(navigationState.getTurnCode()) == 2) {
            // Arrival text is built for closestManeuver taken before the updates, not for
            // currManeuverNumber.
            FormattedTextBlock textBlock = context
                    .getGuidanceInformation().getTextSet().getTextData(
                            closestManeuver, false, context.isMetric(), "arrival-text", trip.getDataSource());
            navigationState.setArrivalText(textBlock);
        }

        // Reached only when the fix was not dropped earlier in this method.
        listener.onPositionUpdated(trip);
    }

    /**
     * Returns false for a fix equal to the last accepted one once the first fix is done, and for
     * statuses 6, 8, 9 and 12. Status 0 or 1 is moved to 2 through navStatus and processing
     * continues.
     */
    public boolean beforeProcess(final GPSPosition pos, final NavigationState navigationState) {
        if (navigationState.getCurrentFix() != null) {
            if (navigationState.isFirstFixDone() && pos.equals(navigationState.getCurrentFix()))
                return false;
        }

        // Kept in the status field; any status not listed below passes through unchanged.
        status = navigationState.getStatus();
        if (status == 1 || status == 0) {
            navStatus.updateStatus((short) 2);
        } else if (status == 8 ||
                status == 9 ||
                status == 12 ||
                status == 6) {
            return false;
        }

        return true;
    }

    /**
     * Updates the ferry status, the route match state and the average speed.
     */
    private void updateNavState(final GPSPosition fix, final NavigationState navigationState) throws
            NBException {

        /*
         * Update the Ferry status
		 */
        int oldClosestManeuver = navigationState.getCurrRoutePos().getClosestManeuver();
        // Both old values are captured before determineStillOnRoute can replace the current
        // position, so the comparison further down sees the previous fix's match.
        short oldMatchType = navigationState.getCurrRoutePos().getMatchType();

        // This runs after findSegmentMatches for the current fix, so a ferry status set here
        // widens the matching thresholds only from the next fix on.
        NavManeuver m1 = ir.getManeuver(oldClosestManeuver);

        if (oldClosestManeuver >= 0 && m1 != null) {
            // "FX." sets status 0 and any other command sets -1; "FE." sets 1 only within 500 of
            // the maneuver point, and farther away leaves the status as it was.
            if ("FX.".equalsIgnoreCase(m1.getCommand())) {
                trip.getNavigationState().setFerryStatus(0);
            }
            else if ("FE.".equalsIgnoreCase(m1.getCommand())) {
                DataPoint oldPoint = m1.getPoint();
                double distanceToEnter
                        = Spatial.losDistance(oldPoint.latitude, oldPoint.longitude,
                        fix.getLatitude(), fix.getLongitude(), null);
                if (distanceToEnter <= 500.0)
                    trip.getNavigationState().setFerryStatus(1);
            }
            else {
                trip.getNavigationState().setFerryStatus(-1);
            }
        }
	        /*
	 	 * Determined the RECALC or reset the counters
		 */
        boolean justDidRecalc = navigationState.isJustDidRecalc();
        // justDidRecalc is read before this call because determineStillOnRoute clears it, and the
        // maneuver-change check below still needs it for this fix.
        determineStillOnRoute(trip);


        IRoutePosition currPos = navigationState.getCurrRoutePos();
        short matchType_ = currPos.getMatchType();
        // Match types 1 and 2 record progress, so the next findSegmentMatches starts its search at
        // this maneuver; any other type resets progress to 0 and the next search scans from the
        // first maneuver.
        if (matchType_ == 1 ||
                matchType_ == 2) {
            navigationState.setLastDistManeuver(currPos.getClosestManeuver());
            navigationState.setLastDist(currPos.getManeuverDistanceRemaining());
            navigationState.setManeuverProgress(currPos.getClosestManeuver());
            navigationState.setSegmentProgress(currPos.getClosestSegment());
        } else {
            navigationState.setLastDistManeuver(-1);
            navigationState.setLastDist(0);
            navigationState.setManeuverProgress(0);
            navigationState.setSegmentProgress(0);
        }
        // Guidance is reset when the maneuver is unknown or different, when a segment or turn
        // match turns into type 3, or right after a recalculation.
        if (currPos.getClosestManeuver() == -1 ||
                oldClosestManeuver != currPos.getClosestManeuver() ||
                (oldMatchType == 1 && currPos.getMatchType() == 3) ||
                (oldMatchType == 2 && currPos.getMatchType() == 3) ||
                justDidRecalc) {
            maneuverChanged(oldClosestManeuver, navigationState.isOnRoute(), navigationState);
        }

		/*
		 * Updates Statistics based on available speed data
		 */
        navigationState.getAvgSpeed().addAvgSpeed(fix.getSpeed(), fix.getTime(), fix.isSpeedAvailable());

        if (BuildConfig.QA_LOGGING)		NBQALogger.logNavState(navigationState);
    }

    /**
     * Runs each fix to decide whether the new match is trusted. It counts down the matches needed
     * before the route is considered joined, counts consecutive wrong-way matches, requests a
     * recalculation when that count reaches the wrong-way limit, and only otherwise copies the
     * next position into the current one.
     */
    private void determineStillOnRoute(final Trip trip) {
        RouteInformation routeInfo = trip.getRouteInfo();
        NavigationState navigationState = trip.getNavigationState();
        boolean recalcRoute = false;
        int reason = 0;
        int initialRouteMatchesNeeded = navigationState.getInitialRouteMatchesNeeded();
        int recalcCount = navigationState.getRecalcCount();
        boolean initialRouteMatch = navigationState.isInitialRouteMatch();
        int wrongWayCount = navigationState.getWrongWayCount();
        IRoutePosition nextPos = navigationState.getNextRoutePos();
        IRoutePosition currPos = navigationState.getCurrRoutePos();
        boolean justDidRecalc = navigationState.isJustDidRecalc();

        if (navigationState.isOnRoute()) {
            // The denial counter drops by one per on-route fix and never below zero.
            int relcdenied = navigationState.getRelcDeniedCounter();
            if (relcdenied > 0) {
                relcdenied--;
                navigationState.setRelcDeniedCouter(relcdenied);
            }
		  	/*
		  	 * On Route , Reset Recalcs and wrongWayCount
		  	 * Check for wrong way for nextRp
		  	 */
            if (initialRouteMatch) {
                // Once established, the requirement stays at 0. Before that, each right-way fix
                // with a valid heading lowers it by one: starting from 3, the third such fix
                // reaches 0 and sets initialRouteMatch.
                initialRouteMatchesNeeded = 0;
            } else if (!nextPos.isWrongWay() && nextPos.isValidHeading()) {
                initialRouteMatchesNeeded--;
            }
            navigationState.setInitialRouteMatchesNeeded(initialRouteMatchesNeeded);
            if (initialRouteMatchesNeeded <= 0 || justDidRecalc) {
                initialRouteMatch = true;
            }

            // Each wrong-way fix raises the count; a recalculation is requested only after the
            // initial match and once the count reaches getWwIgnore, for example on the third such
            // fix with a limit of 3.
            if (nextPos.isWrongWay()) {
                wrongWayCount++;

                if (initialRouteMatch && (wrongWayCount >= prefs.getWwIgnore())) {
                    recalcRoute = true;

                } else {
                    recalcRoute = false;
                }
                reason = 5;
            } else {
                // A right-way match clears both counters, which is what allows the copy into the
                // current position below.
                recalcCount = 0;
                wrongWayCount = 0;
            }
        }
		/*
		 * If a recalc is needed right after a recalc and there is still no match,
		 * reset the current position.
		 */
        if (recalcRoute) {
            // A second recalculation request straight after one, with no match on the current
            // position, clears it and resets firstFixDone, so processInternal treats the next fix
            // as a first fix again.
            if (justDidRecalc && (currPos.getMatchType() == 0)) {

                currPos.clear();
                navigationState.setFirstFixDone(false);
                routeInfo.setRouteError((short) 8);

            }
        } else {
            // The current position follows the new match only when no recalculation is requested,
            // both counters are zero and the initial route match is established.
            if (recalcCount == 0 && wrongWayCount == 0) {
                if (initialRouteMatch) {

                    currPos.copy(nextPos);
                }
            }
        }
        // store updated values
        navigationState.setInitialRouteMatchesNeeded(initialRouteMatchesNeeded);
        navigationState.setRecalcCount(recalcCount);
        navigationState.setWrongWayCount(wrongWayCount);
        navigationState.setInitialRouteMatch(initialRouteMatch);
        navigationState.setRecalcRoute(recalcRoute);
        navigationState.setRecalcReason(reason);
        // Cleared on every call, so a recalculation affects exactly one fix's checks after it.
        navigationState.setJustDidRecalc(false);

        if (BuildConfig.QA_LOGGING) {
            String action = "NONE";
            if (recalcRoute) {
                action = "RECALC";
            } else if (justDidRecalc) {
                action = "NEW";
            }

            if (recalcCount != 0 || wrongWayCount != 0 || recalcRoute || justDidRecalc) {
                QALogger.logOffRoute((byte) recalcCount, (byte) wrongWayCount, action);
            }

            if (BuildConfig.QA_LOGGING_VERBOSE) {
                // The double cast truncates the counts to a byte first: a count of 300 is logged
                // as 44.
                NBQALogger.logNavPos(nextPos, (short) (byte) recalcCount, (short) (byte) wrongWayCount, action);
            }
            else {
                // Without verbose logging, positions are logged only when the closest maneuver
                // changes.
                if (nextPos != null && currPos != null) {
                    if (nextPos.getClosestManeuver() != currPos.getClosestManeuver()) {
                        NBQALogger.logNavPos(nextPos, (short) (byte) recalcCount, (short) (byte) wrongWayCount,
                                action);

                    }
                }
            }
        }
    }

    /**
     * Fills the on-route guidance for the current position. Stacked maneuvers are collapsed first,
     * so distances and times include the collapsed extra distance and time. The remaining distance
     * then picks the announcement level, and images, text, tape and turn-map flags follow.
     */
    private void updateOnRouteState(final GPSPosition fix, final NavigationState navigationState) {
        IRoutePosition currPos = navigationState.getCurrRoutePos();
        int closestManeuver = currPos.getClosestManeuver();

        NavManeuver m1 = ir.getManeuver(closestManeuver);
        if (m1 == null)
            return;

        // Collapse "stacked" maneuvers such as turn left then turn right.
        CollapseManeuversInfo ci = ir.collapseManeuvers(closestManeuver, true);
        double collapse_dist = ci.getAddDistance();
        int collapse_time = ci.getAddTime();
        boolean collapse_stack = ci.getStack();
        // in case we find out manuever, dist and time is different due
        // to stack
        NavManeuver baseManeuver = ci.getBaseManeuver();
        m1 = ci.getManeuver();

        // The stored number stays closestManeuver even when m1 is the collapsed maneuver.
        navigationState.setCurrManeuverNumber(closestManeuver);
        navigationState.setCurrentManeuver(m1);

        double collapse_next_dist = ci.getAddDistanceNext();

        NavManeuver nextManeuver = ci.getManeuverNext();
        int nman_next = ci.getManeuverNumNext();

        // No stacked maneuver
        boolean has_stack = false;
        short mt1 = NavUtil.getManeuverType(m1.getCommand());
        navigationState.setCurrentStreet(baseManeuver.getCurrentRoadInfo().getPrimary());
        navigationState.setCurrentSecondaryStreet(baseManeuver.getCurrentRoadInfo().getSecondary());
        navigationState.setTurnCode(m1.getCommand());

        has_stack = collapse_stack;

        navigationState.setStackManeuverNum(-1);
        navigationState.setStackDistance(0);
        // The larger of fix speed and the maneuver's base speed sets the instruction distances, so
        // a slow or stopped fix still gets road-speed warning distances.
        double currSpeed = Math.max(fix.getSpeed(), currPos.getManeuverBaseSpeed());
        // Example: 400 left on the maneuver plus 200 collapsed gives a turn distance of 600.
        navigationState.setTurnRemainDistance(currPos.getManeuverDistanceRemaining() + collapse_dist);

	        /*
	         * Update the Traffic Information on the current maneuver
		 */
        int currentManNum = trip.getNavigationState().getCurrManeuverNumber();
        // A negative maneuver number is clamped to 0 before the lookup.
        if (currentManNum < 0) {
            currentManNum = 0;
        }
        NavManeuver man = ir.getManeuver(currentManNum);
        man.updateSpeeds(navigationState.getTurnRemainDistance());


        // Divides by the average speed when the traffic preference is 2, otherwise by the maneuver
        // speed, then adds the collapsed time: 600 / 10 + 15 gives 75. A zero speed gives an
        // infinite quotient, which the int cast turns into Integer.MAX_VALUE.
        navigationState.setTurnRemainTime((int) (navigationState.getTurnRemainDistance() / (prefs
                .getNavTrafficFor() == 2 ? navigationState.getAvgSpeed()
                .getAvgSpeed() : m1.getSpeed())) + collapse_time);

        // showStack is only ever set true here and is cleared in maneuverChanged, so once shown
        // the stack stays for the rest of the maneuver.
        if (nextManeuver != null && has_stack) {

	            /*
                * Show stack
		   */
            if (navigationState.getTurnRemainDistance() < NavUtil.getInstructionDistance(
                    prefs, currSpeed, mt1, (short) 7)) {
                navigationState.setShowStack(true);
            }

            if (navigationState.isShowStack()) {
                navigationState.setStackManeuverNum(nman_next);
                navigationState.setStackDistance(nextManeuver.getDistance()
                        + collapse_next_dist);
            }
        }

        double dist = navigationState.getTurnRemainDistance();
        int recalcCount = navigationState.getRecalcCount();
        // && binds tighter than ||, so level 4 applies when a recalc count is pending within the
        // hide distance, or for any turn match. Otherwise the distance is tested against the
        // instruction distances for 3, 4 and 6 in order, and the first one it reaches picks level
        // 0, 1 or 2; below all of them it is level 3.
        if (recalcCount > 0 && dist <= prefs.getHideDistanceThreshold()
                || currPos.getMatchType() == 2) {
            navigationState.setPos((short) 4);

        } else if (dist >= NavUtil
                .getInstructionDistance(prefs, currSpeed, mt1, (short) 3)) {
            navigationState.setPos((short) 0);

        } else if (dist >= NavUtil
                .getInstructionDistance(prefs, currSpeed, mt1, (short) 4)) {
            navigationState.setPos((short) 1);
        } else if (dist >= NavUtil.getInstructionDistance( prefs, currSpeed, mt1, (short) 6)) {
            navigationState.setPos((short) 2);
        } else {
            navigationState.setPos((short) 3);
        }

        navigationState.setTurnLatitude(m1.getPoint().latitude);
        navigationState.setTurnLongitude(m1.getPoint().longitude);

        // The collapsed distance and time are added into the turn values and subtracted here, so
        // the trip totals equal the maneuver remainder plus the values after it, however the
        // maneuvers were collapsed.
        navigationState.setTripRemainDistance(navigationState.getTurnRemainDistance()
                + currPos.getTripDistanceAfter() - collapse_dist);
        navigationState.setTripRemainTime(navigationState.getTurnRemainTime()
                + currPos.getTripTimeAfter() - collapse_time);

        navigationState.setTrafficDelayTime(ir.getTotalTripDelay((navigationState.getCurrManeuverNumber())));

        // Uses the last good heading, not this fix's, so a slow fix does not overwrite the
        // displayed heading.
        navigationState.setHeading(navigationState.getLastHeading());

        navigationState.setSpeed(fix.getSpeed());
        // store current speed

        navigationState.setCurrentSpeed(currSpeed);
        navigationState.setLatitude(fix.getLatitude());
        navigationState.setLongitude(fix.getLongitude());
		/*
		 * Need to update GPS quality information
		 */
        navigationState.setGpsQuality(getGpsQuality(prefs.getGpsWarnTime(), fix, navigationState.getGpsTime()));
        navigationState.setOnRoute(true);
        // 196611 is 0x30003: it sets 0x10000 and 0x20000, so both turn images are built, and bit
        // 2, so getTurnInfo reads the turn position from the data source.
        TurnInfo ti = getTurnInfo(ci.getManeuverNum(), 196611);

        // At an arrival maneuver the destination place is shown instead of the turn street.
        if (mt1 == 2) {
            navigationState.setDestStreet(new StreetInfo(trip.getRouteParams().getDestination()));
        } else {
            navigationState.setDestStreet(ti.getStreetInfo());
        }
        navigationState.setTurnImageId(ti.getImageId());
        navigationState.setTurnImageSmallId(ti.getImageSmallId());


        // The stack image is built with position 3 and the small flag.
        if (navigationState.isShowStack()) {
            String sti = getTurnImage(navigationState.getStackManeuverNum(), 3, true);
            navigationState.setStackImageId(sti);
        } else {
            navigationState.setStackImageId(null);
		}

        // Requested even when no stack is shown, in which case the maneuver number passed is -1.
        FormattedTextBlock stackText
                = context.getGuidanceInformation().getTextSet().getTextData(navigationState.getStackManeuverNum(),
                false, context.isMetric(), "stack-text", trip.getDataSource());

        short type1 = NavUtil.getManeuverType(m1.getCommand());

        navigationState.setStackText(stackText);

	        /*
	        * Configure Tape
		 */
        if (context.isMetric()) {//Metric
            // type1 indexes the instruction preferences directly, so each maneuver type must have
            // an entry there.
            navigationState.setTapeDist(prefs.getInstructions()[type1].getTapeMetric());
            navigationState.setShowTapeDist(prefs.getInstructions()[type1].getShowTapeMetric());
        } else {
            navigationState.setTapeDist(prefs.getInstructions()[type1].getTapeImperial());
            navigationState.setShowTapeDist(prefs.getInstructions()[type1].getShowTapeImperial()/3.2808399);
        }

        // The tape is shown once the turn distance falls to the show-tape distance or less.
        navigationState.setShowTape(navigationState.getTurnRemainDistance() <= navigationState.getShowTapeDist());


        // This check uses the stored fix speed, not currSpeed, so a slow fix shortens the distance
        // at which the turn map appears.
        boolean nearingTurn = navigationState.getTurnRemainDistance() <=
                NavUtil.getInstructionDistance(prefs, navigationState.getSpeed(), type1, (short) 8);
        navigationState.setShowTurnMap(prefs.getAutoTurnMaps() && nearingTurn);

        navigationState.setInstructStarting(false);
    }

    /**
     * Used before the route has ever been matched: guidance points at the first maneuver's point
     * with straight-line distance and average-speed time, and the stack, images, tape and turn map
     * are turned off.
     */
    private void updateNavStartupState(final GPSPosition fix, final NavigationState navigationState) {
        NavManeuver m1 = ir.getManeuver(0);
        if (m1 == null)
            return;

        navigationState.setDestStreet(new StreetInfo(m1.getCurrentRoadInfo().getPrimary(), null));
        navigationState.setTurnCode("OR.");
        // -3 is the startup maneuver number; tripRemain receives it below, isSignificantManeuver
        // counts it as significant, and processInternal requests text for it.
        navigationState.setCurrManeuverNumber(-3);
        navigationState.setStackManeuverNum(-1);
        navigationState.setPos((short) 3);

        navigationState.setTurnLatitude(m1.getPoint().latitude);
        navigationState.setTurnLongitude(m1.getPoint().longitude);

        // Straight-line distance to the first maneuver point, since no route segment has been
        // matched yet.
        navigationState.setTurnRemainDistance( Spatial.losDistance(
                fix.getLatitude(), fix.getLongitude(),
                m1.getPoint().latitude, m1.getPoint().longitude, null));

        // Divides by the average speed and casts to long: 900 at 15 gives 60.
        navigationState.setTurnRemainTime(( long) (navigationState.getTurnRemainDistance() / navigationState.getAvgSpeed().getAvgSpeed()));
        NavUtil.tripRemain(prefs, trip, -3, replyDistance, replyTime);
        navigationState.setTripRemainDistance( replyDistance[0]);
        navigationState.setTripRemainTime(replyTime[0]);

        navigationState.setTrafficDelayTime(ir.getTotalTripDelay((navigationState.getCurrManeuverNumber())));

        // -999.0 is stored when the heading is not usable, the same marker findSegmentMatches
        // tests for a missing heading.
        if (NavUtil.isHeadingGood(prefs, fix)) {
            navigationState.setHeading(fix.getHeading());
        } else {
            navigationState.setHeading(-999.0);
        }

        navigationState.setSpeed(fix.getSpeed());
        navigationState.setLatitude( fix.getLatitude());
        navigationState.setLongitude(fix.getLongitude());
        navigationState.setGpsQuality(getGpsQuality(prefs.getGpsWarnTime(), fix, navigationState.getGpsTime()));
        navigationState.setOnRoute(false);
        navigationState.setTurnImageId(null);
        navigationState.setStackImageId(null);
        navigationState.setStackText(null);

        if (context.isMetric()) {//Metric
            // Startup always uses instruction entry 3 for the tape settings.
            navigationState.setTapeDist(prefs.getInstructions()[3].getTapeMetric());
            navigationState.setShowTapeDist(prefs.getInstructions()[3].getShowTapeMetric());
        } else {
            navigationState.setTapeDist(prefs.getInstructions()[3].getTapeImperial());
            navigationState.setShowTapeDist(prefs.getInstructions()[3].getShowTapeImperial()/3.2808399);
        }


        navigationState.setShowTape(false);
        navigationState.setShowTurnMap(false);
        navigationState.setInstructStarting(false);
    }

    /**
     * Builds turn information for a maneuver: street and point, distance from the data source,
     * static text and, depending on mask bits, turn images. Returns null when the maneuver is not
     * found.
     */
    private TurnInfo getTurnInfo(int nman, int mask) {
        StreetInfo street = null;
        double distance = 0;
        String imageId = null, imageSmallId = null;
        IDataSource ds = trip.getDataSource();
        double latitude = 0, longitude = 0, currentHeading = 0;
		/*
		 * Nav Manuever for the current manuever
		 */
        NavManeuver m1 = ir.getManeuver(nman);
        Place dest = trip.getRouteParams().getDestination();
        TurnInfo info = null;
        if (m1 != null) {

            // For an arrival maneuver the destination's location is used as the point.
            if (NavUtil.getManeuverType(m1.getCommand()) == 2) {
                /*
                 * If at the last maneuver, set the street as
		         * Destination street info
		         */
                street = new StreetInfo(trip.getRouteParams().getDestination());
                latitude = dest.getLocation().getLatitude();
                longitude = dest.getLocation().getLongitude();
                currentHeading = m1.getCurrentHeading();
            }
            else {

		    	/*
		    	 * Gets the street name
		    	 */
                for (int nman_name = nman; ;) {
                    // Walks forward from nman. Each maneuver with a named turn road overwrites the
                    // street, and maneuvers marked unnamed are skipped, so the point comes from
                    // the first maneuver not marked unnamed.
                    NavManeuver m_name = ir.getManeuver(nman_name++);

                    if (m_name != null
                            && m_name.getTurnRoadInfo().getPrimary().length() > 0) {
                        street = new StreetInfo(m_name.getTurnRoadInfo().getPrimary(),
                                m_name.getTurnRoadInfo().getSecondary());
                    }

                    // skip maneuvers whose turn road is unnamed
                    if (m_name != null && m_name.getTurnRoadInfo().getUnnamed()) {
                        continue;
                    }
                    // When the lookup yields null, the point and heading come from the original
                    // maneuver, while the street keeps any name found so far.
                    if (m_name == null) {
                        m_name = m1;
                    }
                    latitude = m_name.getPoint().latitude;
                    longitude = m_name.getPoint().longitude;

                    currentHeading = m_name.getCurrentHeading();
                    break;
                }
            }

            /*
             * Step back over non-significant maneuvers to find the
             * maneuver the distance is taken from.
		   */
            int nman_dist = nman;
            // Steps back while the preceding maneuver is not significant. Example: nman 5 with 4
            // and 3 informational and 2 significant stops at 3, so the distance is read for
            // maneuver 3.
            while ((nman_dist != -1) && nman_dist > 0 && !isSignificantManeuver(nman_dist - 1)) {
                nman_dist--;
            }

            try {
                // On a data-source failure the distance stays 0; likewise the turn position below
                // stays 3.
                distance = ds.getDistanceDataSource(nman_dist);
            } catch (DataSourceException dse) {
            }

            FormattedTextBlock text = context.getGuidanceInformation()
                    .getTextSet().getTextData(nman, true,
                            context.isMetric(), "static-text",
                            ds);

            // Images are built only if bit 0x10000 or 0x20000 is set; the large and small images
            // use the same turn position.
            if ((mask & 0x30000) != 0) {
                int turn_pos = 3;
                if ((mask & 2) != 0) {
                    try {
                        turn_pos = ds.getNavManeuverPosDataSource(nman);
                    } catch (DataSourceException dse) {
                    }
                    // With the turn-now preference on, position 0 is shown as position 1.
                    if (prefs.isDisplayTurnNow() &&
                            turn_pos == 0) {
                        turn_pos = 1;
                    }
                }
                if ((mask & 0x10000) != 0) {
                    imageId = getTurnImage(nman, turn_pos, false);
                }

                if ((mask & 0x20000) != 0) {
                    imageSmallId = getTurnImage(nman, turn_pos, true);
                }
            }

            info = new TurnInfo(street, distance, text, imageId, imageSmallId,
                    latitude, longitude, currentHeading);

        }
        return info;

    }


    /**
     * The position override applies only to this image lookup and is cleared right after, so later
     * data-source reads use the normal position.
     */
    private String getTurnImage(int maneuverNum, int pos, boolean small) {
        trip.getDataSource().setPosOverride(pos);
        String image = context.getGuidanceInformation().
                getImageSet().getImageData(maneuverNum, small,
                        trip.getDataSource());

        trip.getDataSource().clearPosOverride();

        return image;
    }

    /**
     * Maneuver -3 counts as significant; otherwise a maneuver must exist and not be informational.
     */
    private boolean isSignificantManeuver(int maneuverNum) {
        if (maneuverNum == -3) {
            return true;
        } else {
            NavManeuver m = ir.getManeuver(maneuverNum);
            if (m != null && !NavUtil.isInformational(m.getCommand())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Resets guidance when the matched maneuver changes. After the initial route match the
     * announcements are re-armed for the new maneuver, unless the old one was an informational
     * stack advisory, in which case the stack and the announcement flags carry over. Before the
     * initial match, announcements are marked as already played.
     */
    private void maneuverChanged(int oldManeuver, boolean onRoute,
                                 NavigationState navigationState) {
        NavManeuver m_old = ir.getManeuver(oldManeuver);
        if (navigationState.isInitialRouteMatch() == true) {
		     /*
             * Reset stack and announcements unless the old maneuver
			 * was an informational stack advise.
			 */
            if (!(m_old != null && m_old.getStackAdvise() && NavUtil
                    .isInformational(m_old.getCommand()))) {
                navigationState.setShowStack(false);
                trip.getAnnounceState().setPrepPlayed(false);
                trip.getAnnounceState().setInstructPlayed(false);
            }
        } else {
            navigationState.setShowStack(false);
            trip.getAnnounceState().setPrepPlayed(true);
            trip.getAnnounceState().setInstructPlayed(true);
        }

        IRoutePosition currPos = navigationState.getCurrRoutePos();
        // With a known maneuver, the average speed restarts from that maneuver's speed and
        // progress moves to it.
        if (currPos.getClosestManeuver() != -1) {
            NavManeuver m = ir.getManeuver(currPos.getClosestManeuver());

            navigationState.getAvgSpeed().resetAvgSpeed(m.getSpeed());
            navigationState.setManeuverProgress(currPos.getClosestManeuver());

		    /*
		     * prefetch the turn map in dashboard view
             */
            if (context.isDashboardView()) {
                // In dashboard view the turn map for the new maneuver is requested in advance.
                context.getVectorMapProcessor().setPrefetchTurnMap(true);
            }
        }
    }


    /**
     * takes a single GPS fix and tries to match it to the segments of
     * the current route
     * <p>
     * result ends up in the next RoutePosition, used internally
     *
     * @param gpsFix the reading
     * @param navigationState the navigation state
     * @return <code>true</code> if match to route
     */

    private boolean findRoutePosition(final GPSPosition gpsFix, final NavigationState navigationState) {
        double last_heading = navigationState.getLastHeading();
        IRoutePosition nextPos = navigationState.getNextRoutePos();
        IRoutePosition currPos = navigationState.getCurrRoutePos();
        boolean onRoute = false;

        // With a slow fix, matching and the wrong-way test use the last good heading instead.
        boolean good_heading = gpsFix.isHeadingGood(prefs.getMinSpeedValidHeading());

        /*
         * Without a good heading, use the last known heading
		 */
        double hdg = (good_heading ? gpsFix.getHeading() : last_heading);

        // currPos is the previous fix's position; findSegmentMatches uses it to estimate each
        // candidate's travel speed and computes its own heading from last_heading.
        int num_match = findSegmentMatches(gpsFix, last_heading, currPos, navigationState);
        int best_match =  findBestMatch(segMatches, num_match);


        // Candidates are logged in verbose mode, or in normal QA logging while recalc or wrong-way
        // counts are pending.
        if ((BuildConfig.QA_LOGGING_VERBOSE ||
                (BuildConfig.QA_LOGGING
                        && (trip.getNavigationState().getRecalcCount() !=0
                        || trip.getNavigationState().getWrongWayCount() != 0)))
                && num_match > 0) {
            for (int k = 0; k < num_match; k++) {
                NBQALogger.logSegMatch(segMatches[k], best_match == k);
            }
        }

        // Copies the chosen candidate into the next position; the adjusted coordinates are the fix
        // projected onto the route.
        if (best_match != -1) {
            onRoute = true;
            ISegMatch sm = segMatches[best_match];
            nextPos.setTime(sm.getTime());
            nextPos.setClosestSegment(sm.getSegment());
            nextPos.setClosestManeuver(sm.getManeuver());
            nextPos.setSegmentRemain(sm.getRemain());
            nextPos.setSegmentDistance(sm.getDistance());
            nextPos.setProjLat(sm.getProjLat());
            nextPos.setProjLon(sm.getProjLon());
            nextPos.setSegmentHeading(sm.getHeading());
            nextPos.setValidHeading(good_heading);
            trip.getNavigationState().setAdjustedLatitude(sm.getProjLat());
            trip.getNavigationState().setAdjustedLongitude(sm.getProjLon());
            // if point is projecting past end of maneuver, use
            // use this maneuver point as both current and
            // next (never mind waypoint in between)
            switch (sm.getMatchType()) {
                // Turn matches keep type 2.
                case 2:
                    nextPos.setMatchType((short) 2);
                    break;

                // Type 4 projects past the segment end. On index numSegments - 2, the maneuver's
                // last segment, it becomes type 2; on any earlier segment it becomes 1. If the
                // maneuver is not found, the type stays as cleared.
                case 4: {
                    NavManeuver m2 = ir.getManeuver(nextPos.getClosestManeuver());
                    if (m2 != null) {
                        int numSegments = m2.getDataPolyLine().getNumSegments();
                        if (nextPos.getClosestManeuver() != -1
                                && nextPos.getClosestSegment() == numSegments - 2) {
                            nextPos.setMatchType((short) 2);
                        } else {
                            nextPos.setMatchType((short) 1);
                        }
                    }
                }
                break;

                // Projections before the segment start (type 3) are treated like plain segment
                // matches.
                default:
                    nextPos.setMatchType((short) 1);
                    break;
            }

            // Check if i_match is traveling in the wrong direction.
            if (NavUtil.compareHeading(hdg, nextPos.getSegmentHeading(),
                    prefs.getHeadingMargin(), null) == true ||
                    nextPos.getMatchType() == 2 ||
                    good_heading == false || navigationState.isJustDidRecalc()) {
                // Not wrong way if the heading lies within the heading margin, for turn matches,
                // without a usable heading, or right after a recalculation. Only then is the fix
                // speed taken as the speed along the route.
                nextPos.setEstSpeedAlongRoute(gpsFix.getSpeed());
                nextPos.setWrongWay(false);
            } else {

                nextPos.setEstSpeedAlongRoute(-1);
                // Pedestrian navigation never marks wrong way, so walking against a segment does
                // not trigger a recalculation.
                if (Preferences.getInstance().isPedestrianNavigation() == false) {
                    nextPos.setWrongWay(true);
                } else {
                    nextPos.setWrongWay(false);
                }
            }
        }

        if (onRoute) {
            updateRoutePosition(nextPos, navigationState);
        }
        return onRoute;
    }

    /**
     * Refreshes the route position data on an onroute destination. fills in data
     * like distance remaining and such
     *
     * @param pos    the position
     * @param ns  the navigation state
     */
    private void updateRoutePosition(IRoutePosition pos, NavigationState ns) {
        // Positions without a segment or maneuver are left untouched.
        if (pos.getClosestSegment() == -1 || pos.getClosestManeuver() == -1) {
            return;
        }

        NavManeuver m = ir.getManeuver(pos.getClosestManeuver());

        if (m == null) {
            return;
        }

        pos.setManeuverBaseSpeed(m.getSpeed());
        // Distance left on the maneuver from its segment index and the remainder of the current
        // segment.
        pos.setManeuverDistanceRemaining(maneuverRemainDistance(pos.getClosestManeuver(),
                pos.getClosestSegment(), pos.getSegmentRemain(), ir));

        pos.setManeuverMaxInstDistance(m.getMaxInstructionDistance());

        // Distance and time of the route after this maneuver; updateOnRouteState adds these to the
        // turn values.
        NavUtil.tripRemain(prefs, trip, pos.getClosestManeuver(), replyDistance, replyTime);
        pos.setTripDistanceAfter(replyDistance[0]);
        pos.setTripTimeAfter(replyTime[0]);

        // Don't let the remaining distance grow within the same maneuver
        if (pos.getManeuverDistanceRemaining() > ns.getLastDist() &&
                pos.getClosestManeuver() == ns.getLastDistManeuver()) {
            // Within the same maneuver the remaining distance never grows: 300 last fix and 320
            // now gives 300, so GPS jitter cannot make the count go back up.
            pos.setManeuverDistanceRemaining(ns.getLastDist());

        }
    }


    /**
     * Starts with candidate 0 and compares each later one against the current best with bestMatch;
     * the result is the index of the last candidate chosen, or -1 when there are none.
     */
    private int findBestMatch(ISegMatch[] matches, int numMatches) {
        ISegMatch psm = null;
        ISegMatch psmNoSpeed = null;
        int best_match = -1;
        if (numMatches > 0) {
            psm = psmNoSpeed = matches[0];
            best_match = 0;

            for (int n = 1; n < numMatches; n++) {
                change[0] = false;
                psm = bestMatch(matches[n], psm, true, change);
                if (change[0]) {
                    best_match = n;
                }
                change[0] = false;
                psmNoSpeed = bestMatch(matches[n], psmNoSpeed, false, change);
                if (change[0]) {
                }
            }
        }

        return best_match;
    }

    /**
     * Collects the route segments the fix may lie on into segMatches.
     *
     * @return the number of matches found
     */
    private int findSegmentMatches(final GPSPosition gpsFix, double last_heading, IRoutePosition prevPos,
                                   final NavigationState navigationState) {
        // Scans maneuvers from the current progress and, for each segment near the fix, keeps a
        // candidate when the fix passes the distance and heading tests. A turn match is added near
        // a segment's end when the heading lies between the two segment headings. When the
        // previous position is valid, a travel speed is estimated for each candidate.
        int nmaxmatches = NAV_MODE_MAX_MATCHES;
        boolean good_heading = gpsFix.isHeadingGood(prefs.getMinSpeedValidHeading());
        double hdg = (good_heading ? gpsFix.getHeading() : last_heading);
        int numManeuvers = ir.getManeuverCount();
        int num_match = 0;
        ISegMatch psm;

        // Maneuvers behind the recorded progress are never searched, so a fix can only match at or
        // ahead of it.
        for (int maneuver = trip.getNavigationState().getManeuverProgress();
                maneuver < numManeuvers && num_match < nmaxmatches - 1; maneuver++) {
            NavManeuver m1 = ir.getManeuver(maneuver);
            if (m1 == null) {
                continue;
            }
            NavManeuver m2 = ir.getManeuver(maneuver + 1);
            int numPoints = m1.getDataPolyLine().getNumSegments();
            // Maneuvers with fewer than two points, or whose polyline box, widened by the buffer,
            // does not contain the fix, are skipped.
            if (numPoints < 2 || !m1.getDataPolyLine().isInBounds(gpsFix.getLatitude(), gpsFix.getLongitude(),
                    prefs.getBoundingBoxBuffer())) {
                continue;
            }

            // continue from the current segment on the maneuver in progress
            int segment = (maneuver == trip.getNavigationState().getManeuverProgress())
                    ? navigationState.getCurrSegment() : 0;

            // On the maneuver in progress the scan resumes at the current segment; on later ones
            // it starts at 0.
            for (; segment < numPoints - 1 && num_match < nmaxmatches; segment++) {
                DataPolyLine dpl = m1.getDataPolyLine();
                if (!dpl.segmentInBounds(segment, gpsFix.getLatitude(), gpsFix.getLongitude(),
                        prefs.getBoundingBoxBuffer())) {
                    continue;
                }
                dpl.get(segment, lat1, lon1, length12, heading12);
                dpl.get(segment + 1, lat2, lon2, length23, heading23);

                // take the following heading from the next maneuver if needed
                if (heading23[0] == -999.0 && m2 != null && m2.getDataPolyLine().getNumSegments() > 1) {
                    // Only the heading and length of the next maneuver's first point are read;
                    // lat2 and lon2 stay at this segment's end.
                    m2.getDataPolyLine().get(0, null, null, length23, heading23);
                }

                // skip zero-length segments
                if (lat1[0] == lat2[0] && lon1[0] == lon2[0]) {
                    // A segment whose two points coincide has no direction to project onto.
                    continue;
                }

                // c reports where the projection falls: 0 on the segment, negative before its
                // start, positive past its end.
                int c = MathVector.projectPointToLine(gpsFix.getLatitude(), gpsFix.getLongitude(),
                        lat1[0], lon1[0], lat2[0], lon2[0], projLat, projLon, distance);

                double uncertainty;
                if (prefs.getEllErrorEnable()) {
                    uncertainty = NavUtil.uncertaintyToPoint(gpsFix, projLat[0], projLon[0]);
                } else {
                    uncertainty = gpsFix.getUncertaintyMag();
                }
                // The error radius is clamped to the preference range: with minimum 10 and maximum
                // 50, 4 becomes 10 and 80 becomes 50.
                if (uncertainty < prefs.getMinErrorRadius()) {
                    uncertainty = prefs.getMinErrorRadius();
                }
                if (uncertainty > prefs.getMaxErrorRadius()) {
                    uncertainty = prefs.getMaxErrorRadius();
                }

                boolean sameDirMatch = false;
                double dist = distance[0];
                int ferryStatus = trip.getNavigationState().getFerryStatus();
                // on a ferry the heading margins and distance thresholds are widened
                int headingFactor = (ferryStatus == 0 ? 2 : 1);
                // Status 0 doubles the heading margins and quadruples the distance thresholds.
                int distFactor = (ferryStatus == 0 ? 4 : 1);

                // A candidate is kept if it lies within the error radius, or passes any one of the
                // six heading-and-distance pairs, or, for pedestrians, is closer than the
                // pedestrian uncertainty.
                if (dist <= uncertainty
                        || NavUtil.compareHeading(hdg, heading12[0], headingFactor * prefs.getL6HeadingMargin(), null)
                        && dist <= prefs.getL6DistanceThreshold() * distFactor
                        || NavUtil.compareHeading(hdg, heading12[0], prefs.getL5HeadingMargin() * headingFactor, null)
                        && dist <= prefs.getL5DistanceThreshold() * distFactor
                        || NavUtil.compareHeading(hdg, heading12[0], prefs.getL4HeadingMargin() * headingFactor, null)
                        && dist <= prefs.getL4DistanceThreshold() * distFactor
                        || NavUtil.compareHeading(hdg, heading12[0], prefs.getL3HeadingMargin() * headingFactor, null)
                        && dist <= prefs.getL3DistanceThreshold() * distFactor
                        || NavUtil.compareHeading(hdg, heading12[0], prefs.getL2HeadingMargin() * headingFactor, null)
                        && dist <= prefs.getL2DistanceThreshold() * distFactor
                        || NavUtil.compareHeading(hdg, heading12[0], prefs.getL1HeadingMargin() * headingFactor, null)
                        && dist <= prefs.getL1DistanceThreshold() * distFactor
                        || prefs.isPedestrianNavigation() && dist < prefs.getPedUncertainity()) {
                    psm = segMatches[num_match++];
                    psm.setTime(gpsFix.getTime());
                    psm.setTravelSpeed(-1.0);
                    psm.setManeuver(maneuver);
                    psm.setSegment(segment);
                    psm.setRemain(Spatial.losDistance(lat2[0], lon2[0], projLat[0], projLon[0], null));
                    psm.setDistance(dist);
                    psm.setProjLat(projLat[0]);
                    psm.setProjLon(projLon[0]);
                    psm.setHeading(heading12[0]);
                    psm.setDirMatch(NavUtil.compareHeading(hdg, heading12[0], prefs.getHeadingMargin(), null));
                    // The projection result sets the type: on the segment 1, before the start 3,
                    // past the end 4.
                    psm.setMatchType(c == 0 ? (short) 1 : c < 0 ? (short) 3 : (short) 4);
                    if (psm.getDirMatch()) {
                        sameDirMatch = true;
                    }
                }

                // near the segment end, match a turn onto the following segment
                if (num_match < nmaxmatches - 1 && !sameDirMatch && heading23[0] != -999.0
                        && distance[0] < prefs.getTurnThreshold()
                        && Spatial.losDistance(gpsFix.getLatitude(), gpsFix.getLongitude(), lat2[0], lon2[0], null)
                        < prefs.getTurnThreshold()
                        && NavUtil.headingBetween(heading12[0], heading23[0], hdg, prefs.getTurnBuffer())) {
                    // Only added when no same-direction match was just made for this segment and a
                    // following heading exists; it always counts as a direction match.
                    psm = segMatches[num_match++];
                    psm.setTime(gpsFix.getTime());
                    psm.setTravelSpeed(-1.0);
                    psm.setManeuver(maneuver);
                    psm.setSegment(segment);
                    psm.setRemain(Spatial.losDistance(lat2[0], lon2[0], projLat[0], projLon[0], null));
                    psm.setDistance(distance[0]);
                    psm.setProjLat(projLat[0]);
                    psm.setProjLon(projLon[0]);
                    psm.setHeading(heading12[0]);
                    psm.setDirMatch(true);
                    psm.setMatchType((short) 2);
                }
            }
        }

        // estimate the travel speed along the route for each match
        if (num_match > 1 && prevPos.getMatchType() != 0 && prevPos.getClosestManeuver() != -1
                && prevPos.getClosestSegment() != -1 && prevPos.getTime() <= gpsFix.getTime()) {
            // Needs at least two candidates and a valid earlier position no newer than the fix;
            // otherwise every travel speed stays -1.
            for (int n = 0; n < num_match; n++) {
                psm = segMatches[n];
                double maneuverRemain = maneuverRemainDistance(psm.getManeuver(), psm.getSegment(),
                        psm.getRemain(), ir);
                NavUtil.tripRemain(prefs, trip, psm.getManeuver(), replyDistance, null);
                double dist = maneuverRemain + replyDistance[0];
                long timeDiff = psm.getTime() - prevPos.getTime();
                // A zero time difference is treated as 1 so the division below stays finite.
                if (timeDiff == 0L) {
                    timeDiff = 1L;
                }
                // Speed is the drop in total distance to go: earlier 5000 after plus 200 remaining
                // is 5200; a candidate with 5100 to go, 10 later, gets 10. A candidate behind the
                // earlier position gets a negative speed.
                psm.setTravelSpeed((prevPos.getTripDistanceAfter() + prevPos.getManeuverDistanceRemaining() - dist)
                        / timeDiff);
            }
        }
        return num_match;
    }

    /**
     * Returns whichever of the two to keep and sets change[0] when the new one wins. With
     * speed_ok, the speed rule comes first: a current match at or below 55 is kept against a new
     * one at or above 55, and one above 55 gives way to a new one at or below 55. Missing
     * estimates (-1) count as at or below 55 and fall through to the match-type rules.
     */
    private ISegMatch bestMatch(ISegMatch newm, ISegMatch currm, boolean speed_ok, boolean[] change) {
        // use first match unless is below speed limit and new match is

        // above
        if ((speed_ok && currm.getTravelSpeed() <= 55.0)
                && (newm.getTravelSpeed() >= 55.0)) {
            change[0] = false;
        } else if ((speed_ok && currm.getTravelSpeed() > 55.0)
                && (newm.getTravelSpeed() <= 55.0)) {
            currm = newm;
            change[0] = true;

            // prefer segment and turn matches over projections past either segment end

        } else if ((((currm.getMatchType() == 3) || (currm
                .getMatchType() == 4))
                && (newm.getMatchType() == 1) && newm
                .getDirMatch())
                || (((currm.getMatchType() == 3) || (currm
                .getMatchType() == 4))
                && (newm.getMatchType() == 2) && newm
                .getDirMatch())
                || ((currm.getMatchType() == 1)
                && !currm.getDirMatch()
                && (newm.getMatchType() == 2) && newm
                .getDirMatch())

                // use new match if its direction matches and the current one's doesn't
                || ((currm.getMatchType() == 2)
                && (newm.getMatchType() == 1) && newm
                .getDirMatch())
                || ((currm.getMatchType() == 1)
                && !currm.getDirMatch()
                && (newm.getMatchType() == 1) && newm
                .getDirMatch())

                // use new match if it's projection is closer
                || ((currm.getMatchType() == 1)
                && currm.getDirMatch()
                && (newm.getMatchType() == 1)
                && newm.getDirMatch() && (newm.getDistance() < currm.getDistance()))) {

            // Otherwise, a new direction-matching segment or turn match replaces a projection past
            // either end; a direction-matching turn match replaces a wrong-direction segment
            // match; a direction-matching segment match replaces a turn match or a wrong-direction
            // segment match; or it is the closer of two direction-matching segment matches.
            currm = newm;
            change[0] = true;
        } else {
            change[0] = false;
        }

        return currm;
    }

    /**
     * Maneuver distance minus the length values stored for points 0 through segment, plus what
     * remains of the current segment. Example: distance 1000, lengths 200 and 300 up to segment 1,
     * remainder 100 gives 600.
     */
    static double maneuverRemainDistance(int maneuver, int segment,
                                         double segRem, RouteInformationImpl ir) {
        // Uses its own array instead of the shared temporaries, so it can run between a fill and a
        // read of those.
        double[] length = new double[1];
        double dist_remain = 0;
        NavManeuver m = ir.getManeuver(maneuver);
        dist_remain = m.getDistance();

        int len = m.getDataPolyLine().getNumSegments();
        for (int n = 0; n < len && n <= segment && m != null; n++) {
            m.getDataPolyLine().get(n, null, null, length, null);
            dist_remain -= length[0];
        }
        dist_remain += segRem;

        return dist_remain;
    }

    /**
     * Returns 1 for a usable fix, 0 when latitude or longitude is -999 or when the newer of the
     * stored and fix times is more than gpsAgeLimit seconds old; with a limit of 10, a fix 15
     * seconds old gives 0.
     */
    private int getGpsQuality(final long gpsAgeLimit, final GPSPosition fix, final long gpsTime) {
        int gpsQuality = 1;

        long gpsAgeTime = Math.max(gpsTime, fix.getTime());

        if ((fix.getLatitude() == -999) || (fix.getLongitude() == -999)) {
            gpsQuality = 0;
        } else {
		    /* GPS time counts seconds from 1980-01-06, 315964800 s after the Unix epoch */
            long gpsAge = (System.currentTimeMillis() / 1000 - 315964800 - gpsAgeTime);
            if (gpsAge > gpsAgeLimit) {
                gpsQuality = 0;
            }
        }
        return gpsQuality;
    }

    /**
     * Forwards to the listener from the last process call; before the first call or after destroy
     * the listener is null.
     */
    public void onStateChanged(int state) {
        listener.onStateChange(state);
    }

    /**
     * Accepts an uncertainty from 0 up to and including the sifter radius; a negative value is
     * rejected along with anything larger.
     */
    private boolean isGpsGood(final Preferences prefs, final GPSPosition gpsFix) {
        if (gpsFix.getUncertaintyMag() < 0.0 ||
                gpsFix.getUncertaintyMag() > prefs.getSifterErrorRadius()) {
            return false;
        } else {

            return true;
        }
    }
}
