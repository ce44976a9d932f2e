/*
 * Answers navigation questions about single maneuvers and the whole trip: distances, headings,
 * road names and pronunciations, turn codes, step numbers, traffic delay and speed-camera
 * distance, all read from one Trip. Most per-maneuver queries branch on trip.isStaticTrip(). On a
 * navigating trip they go through dataSourcePrep, which collapses maneuvers through the route info
 * and returns a CollapseManeuversInfo holding the collapsed maneuver, its base maneuver, the next
 * maneuver and any added distance. On a static trip they read the raw maneuver from the route info
 * after an upper-bound check. The trip is assigned only by the one-argument constructor, and
 * preferences, destination and route options only through their setters, so these must be supplied
 * before the queries that read them. Any caller's maneuver number is interpreted the same way
 * across methods, with -1, -3, -4 and -5 getting special handling in several places.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.debug.IDebug;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.data.DataRoadInfo;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.navigation.Preferences;
import com.jalnetec.nb.navigation.RouteOptions;
import com.jalnetec.util.StringUtil;
import com.jalnetec.util.internal.Cache;

import java.util.Vector;

public class DataSource implements IDataSource {

	/**
	 * Written to only inside BuildConfig.DEBUG blocks, to log the pronunciations handed out for
	 * speech.
	 */
	private IDebug debug = Debug.getDebug(1024L);
	/**
	 * Source of every route, navigation, traffic and camera value; set only by the one-argument
	 * constructor and cleared by destroy, so most methods dereference it without a check.
	 */
	private Trip trip;
	private Cache voiceCache;
	/**
	 * Read for remaining-trip distance and time on navigating trips and for the maximum toward
	 * distance; it stays null until setPreferences is called.
	 */
	private Preferences prefs;
	/**
	 * Returned by getDestinationLocationDataSource, which throws while it is still null.
	 */
	private Place destination;
	private RouteOptions routeSettings;
    /**
     * When true, getNavManeuverPosDataSource returns posOverride instead of the navigation state's
     * position; setPosOverride and clearPosOverride always change this flag and the value
     * together.
     */
    private boolean usePosOverride;
    private int posOverride;
	/**
	 * Starts at 0, which matches none of the constants below, so getTrafficTurnCodeDataSource
	 * answers an empty string and isInCongestion answers false until a mode is set.
	 */
	private int trafficAnnounceMode;
    
    // traffic types
    public static final int TRAFFIC_INCIDENT_ANNOUNCE = 1;
    public static final int TRAFFIC_CONGESTION_ANNOUNCE = 2;
    public static final int TRAFFIC_IN_CONGESTION_ANNOUNCE = 3;
	
	
    /**
     * Leaves trip null; only methods that check trip or never touch it can be called on such an
     * instance.
     */
    public DataSource() {
        // Starts with no override so positions come from the navigation state.
        clearPosOverride();
    }

    public DataSource(Trip trip) {
        this.trip = trip;
        clearPosOverride();
    }

    /**
     * Get the current maneuver number.
     *
     * @return int
     */
    public int getCurrentManeuver() {
        // Same number the distance methods compare against to decide whether to report the live
        // remaining distance.
        return trip.getNavigationState().getCurrManeuverNumber();
    }

    /**
     * Set pos override.
     *
     * @param posOverride int
     */
    public void setPosOverride(int posOverride) {
        // Takes effect for every maneuver number except -4 and -5, which
        // getNavManeuverPosDataSource answers before looking at the override.
        this.posOverride = posOverride;
        usePosOverride = true;
    }

    /**
     * Clear pos override.
     */
    public void clearPosOverride() {
        // The -1 value is never returned, because usePosOverride is false whenever posOverride
        // holds it.
        posOverride = -1;
        usePosOverride = false;
    }

    /**
     * Set destination.
     *
     * @param destination Place
     */
    public void setDestination(Place destination) {
        this.destination = destination;
    }

    /**
     * Set the route settings.
     */
    public void setrouteSettings(RouteOptions rs) {
    	routeSettings = rs;
    }

    public void setPreferences(Preferences p) {
    	prefs = p;
    }

    /**
     * Get the distance for the maneuver specified.
     *
     * @param maneuverNum int
     * @return double
     */
    public double getDistanceDataSource(int maneuverNum)
        throws DataSourceException {

        // On a navigating trip the current maneuver reports the live remaining turn distance, and
        // any other maneuver reports its collapsed length. On a static trip it reports the raw
        // maneuver distance.
        CollapseManeuversInfo cmi;
        double distance;

        if (!trip.isStaticTrip()) {
            cmi = dataSourcePrep(maneuverNum);

            // dataSourcePrep lets -1 and -3 through with no maneuver, so this check turns them
            // into an error here.
            if (cmi.getManeuver() == null) {
                throw new DataSourceException( "invalid maneuver");
            }

            // Compares the requested number, not the collapsed maneuver number, with the current
            // maneuver.
            if (maneuverNum == trip.getNavigationState().
                               getCurrManeuverNumber()) { // turn remaining only

                distance = trip.getNavigationState().getTurnRemainDistance();
            }
            else { // collapsed distance
                // Collapsed length is the base maneuver's own distance plus the distance of
                // maneuvers folded into it; for example 200 plus an added 150 gives 350.
                distance = cmi.getBaseManeuver().getDistance() +
                           cmi.getAddDistance();
            }
        }
        else {
            // Only the upper bound is checked before indexing the route's maneuver list.
            if (maneuverNum >= trip.getRouteInfo().getManeuverCount()) {
                throw new DataSourceException( "invalid maneuver");
            }

            distance = trip.getRouteInfo().getManeuver(maneuverNum).getDistance();
        }

        return distance;
    }

    /**
     * Answer the maneuver distance as reported from the router
     */
    public double getManeuverDistanceDataSource(int maneuverNum)
        throws DataSourceException {

        // Same lookup as getDistanceDataSource, except the current maneuver is not replaced by its
        // live remaining distance.
        CollapseManeuversInfo cmi;
        double distance;

        if (!trip.isStaticTrip()) {
            cmi = dataSourcePrep(maneuverNum);

            if (cmi.getManeuver() == null) {
                throw new DataSourceException("invalid maneuver");
            }
            // This line differs from the one in getDistance().  It always
            // answers collapsed maneuver distance
            distance = cmi.getBaseManeuver().getDistance() + cmi.getAddDistance();
        }
        else {
            if (maneuverNum >= trip.getRouteInfo().getManeuverCount()) {
                throw new DataSourceException( "invalid maneuver");
            }

            distance = trip.getRouteInfo().getManeuver(maneuverNum).getDistance();
        }

        return distance;
    }


    /**
     * Get distance remaining for entire trip.
     *
     * @return Answer double.
     * @exception DataSourceException
     */
    public double getTripDistanceDataSource() throws DataSourceException {
        // NavUtil.tripRemain writes its result into this one-element array; the time slot is
        // passed as null because only distance is wanted.
        double[] distance = new double[1];

        if (!trip.isStaticTrip()) {
            // A navigating trip measures from the current maneuver with the preferences set here.
            NavUtil.tripRemain(prefs, trip,
                               trip.getNavigationState().getCurrManeuverNumber(),
                               distance, null);
        }
        else {
            // A static trip uses the trip's own navigation preference and passes -1 as the
            // maneuver.
            NavUtil.tripRemain(trip.getNavPreference(), trip, -1, distance, null);
        }

        return distance[0];
    }

    /**
     * Get time remaining for entire trip.
     *
     * @return Answer long.
     * @exception DataSourceException
     */
    public long getTripTimeDataSource() throws DataSourceException {
        // tripRemain fills two time values that are summed for the result; for example 1200 and
        // 300 give 1500.
        long[] time = new long[2];

        if (!trip.isStaticTrip()) {
            NavUtil.tripRemain(prefs, trip,
                               trip.getNavigationState().getCurrManeuverNumber(),
                               null, time);
        }

        else {
            NavUtil.tripRemain(trip.getNavPreference(), trip, -1, null, time);
        }

        return time[0] + time[1];
    }

    /**
     * Get the cardinal direction for the maneuver specified.
     *
     * @param maneuverNum int
     * @return String
     */
    public String getCardinalDirectionDataSource(int maneuverNum)
        throws DataSourceException {

        // Heading comes from the base maneuver on navigating trips and is turned into text by
        // StringUtil.formatHeading.
        CollapseManeuversInfo cmi;
        double heading;

        if (!trip.isStaticTrip()) {
            cmi = dataSourcePrep(maneuverNum);

            if (cmi.getManeuver() == null) {
                throw new DataSourceException( "invalid maneuver");
            }

            heading = cmi.getBaseManeuver().getCurrentHeading();
        }

        else {
            if (maneuverNum >= trip.getRouteInfo().getManeuverCount()) {
                throw new DataSourceException( "invalid maneuver");
            }

            heading = trip.getRouteInfo().getManeuver(maneuverNum).getCurrentHeading();
        }

        return StringUtil.formatHeading(heading);
    }

    /**
     * Get The start Location of the Trip
     *
     * @return Answer Place.
     */
    public Place getStartLocationDataSource() throws DataSourceException {

        // Checks the trip here, unlike most queries, so a missing trip surfaces as a
        // DataSourceException rather than a NullPointerException.
        if (trip == null) {
            throw new DataSourceException("null trip");
        }
        return trip.getRouteInfo().getOrigin();
    }

    /**
     * Get The Destination Location of the Trip
     *
     * @return Answer Place.
     */
    public Place getDestinationLocationDataSource()
        throws DataSourceException {

        // The destination is whatever setDestination stored, not something read from the trip.
        if (destination == null) {
            throw new DataSourceException("null destination");
        }

        return destination;
    }

    /**
     * Get pronunciation for origin at this maneuver.
     *
     * @param maneuverNum int
     * @param audioFileNames java.util.Vector
     */
    public void getOriginPronunDataSource(int maneuverNum,
                                          Vector audioFileNames)
        throws DataSourceException {

        // No static-trip branch: the maneuver is always collapsed. The pronunciation of the base
        // maneuver's current road is appended to the caller's vector, even when it is null.
        CollapseManeuversInfo cmi = dataSourcePrep(maneuverNum);


        // The checks inside dataSourcePrep cover only the collapsed maneuver, so the base maneuver
        // is checked separately before it is dereferenced.
        if (cmi.getBaseManeuver() == null) {
            throw new DataSourceException("null base maneuver");
        }

       String curPron = cmi.getBaseManeuver()
                                .getCurrentRoadInfo()
                                .getPronun();
        if (BuildConfig.DEBUG) {
            debug.info("DataSourceImpl.getOriginPronunDataSource().getOriginPronunDataSource: " + curPron);
            // 'NIM' names are reserved for unnamed roads
            if (curPron != null && curPron.startsWith("NIM")) {
                debug.warn("WARNING: A NAMED PRONUN SHOULD NEVER BE A RESERVED NAME (NIMx)");
            }
        }
        audioFileNames.addElement(curPron);
    }

    /**
     * Get pronunciation for traffic at this maneuver.
     *
     * @param man int
     * @param audioFileNames Vector
     * @exception DataSourceException
     */
    public void getTrafficSource(int man, Vector audioFileNames)
        throws DataSourceException {

        // Same lookup as getOriginPronunDataSource, the current road of the base maneuver, without
        // the debug logging.
        CollapseManeuversInfo cmi = dataSourcePrep(man);

        if (cmi.getBaseManeuver() == null) {
            throw new DataSourceException("null base maneuver");
        }
        audioFileNames.addElement(cmi.getBaseManeuver()
                                  .getCurrentRoadInfo().getPronun());
    }

    /**
     * Read straight from the traffic state and does not depend on the maneuver collapse.
     */
    public int getNextIncidentMan() {
        return trip.getTrafficState().getNextIncidentManeuver();
    }

    /**
     * Get pronunciation for destination turn at this maneuver.
     *
     * @param maneuverNum int
     * @param audioFileNames java.util.Vector
     */
    public void getDestinationPronunDataSource(int maneuverNum,
                                               Vector audioFileNames)
        throws DataSourceException {

        CollapseManeuversInfo cmi;

        // A -3 request is answered with the current-road pronunciation of maneuver 0.
        if (maneuverNum == -3) { // arrive hound origin
            getOriginPronunDataSource(0, audioFileNames);
        }
        else { // maneuver
            // Uses the collapsed maneuver's turn road; getDestinationPronunBaseDataSource uses the
            // base maneuver's turn road instead.
            cmi = dataSourcePrep(maneuverNum);

            if (cmi.getManeuver() == null) {
                throw new DataSourceException("null maneuver");
            }
            String curPron = cmi.getManeuver()
                                .getTurnRoadInfo()
                                .getPronun();
            if (BuildConfig.DEBUG) {
                debug.info("DataSourceImpl.getDestinationPronunDataSource().getDestinationPronunDataSource: " + curPron);
                // 'NIM' names are reserved for unnamed roads
                if (curPron != null && curPron.startsWith("NIM")) {
                    debug.warn("WARNING: A NAMED PRONUN SHOULD NEVER BE A RESERVED NAME (NIMx)");
                }
            }
            audioFileNames.addElement(curPron);
        }
    }

    /**
     * Get pronunciation for base destination turn at this maneuver.
     *
     * @param maneuverNum int
     * @param audioFileNames java.util.Vector
     */
    public void getDestinationPronunBaseDataSource(int maneuverNum,
                                                   Vector audioFileNames)
        throws DataSourceException {

        CollapseManeuversInfo cmi;

        // Same -3 handling as getDestinationPronunDataSource.
        if (maneuverNum == -3) { // arrive hound origin
            getOriginPronunDataSource(0, audioFileNames);
        }
        else { // maneuver
            // Reads the base maneuver rather than the collapsed one, so folded-in maneuvers do not
            // change the road that is named.
            cmi = dataSourcePrep(maneuverNum);

            if (cmi.getBaseManeuver() == null) {
                throw new DataSourceException("null base maneuver");
            }
            String curPron = cmi.getBaseManeuver()
                                .getTurnRoadInfo()
                                .getPronun();
            if (BuildConfig.DEBUG) {
                debug.info("DataSourceImpl.getDestinationPronunBaseDataSource().getDestinationPronunBaseDataSource: " + curPron);
                // 'NIM' names are reserved for unnamed roads
                if (curPron != null && curPron.startsWith("NIM")) {
                    debug.warn("WARNING: A NAMED PRONUN SHOULD NEVER BE A RESERVED NAME (NIMx)");
                }
            }
            audioFileNames.addElement(curPron);
        }
    }

    /**
     * Get unnamed pronun of turn road.
     *
     * @param maneuverNum int
     * @return String
     */
    public String getUnnamedPronunIdDataSource(int maneuverNum) throws
        DataSourceException {

        CollapseManeuversInfo cmi;
        // Stays null when the turn road is named, and for -3 on a navigating trip, whose branch
        // does nothing.
        String name = null;

        if (!trip.isStaticTrip()) {
            if (maneuverNum == -3) { // arrive hound origin
            }

            else { // maneuver
                cmi = dataSourcePrep(maneuverNum);

                if (cmi.getManeuver() == null) {
                    throw new DataSourceException( "invalid maneuver");
                }

                DataRoadInfo roadInfo;

                roadInfo = cmi.getManeuver().getTurnRoadInfo();
                // Hands out a pronunciation only for a road flagged unnamed; a named road yields
                // null.
                name = roadInfo.getUnnamed() ? roadInfo.getPronun() : null;
            }
        }

        else {
            // Static trips have no -3 shortcut, so -3 reaches the route lookup below.
            if (maneuverNum >= trip.getRouteInfo().getManeuverCount()) {
                throw new DataSourceException("invalid maneuver");
            }

            DataRoadInfo roadInfo = trip.getRouteInfo().getManeuver(maneuverNum).getTurnRoadInfo();
            name = roadInfo.getUnnamed() ? roadInfo.getPronun() : null;
        }

        return name;
    }

    /**
     * Get unnamed of intersection road.
     *
     * @param maneuverNum int
     * @return boolean
     */
    public boolean getUnnamedIntersectionDataSource(int
        maneuverNum) throws DataSourceException {

        CollapseManeuversInfo cmi;
        boolean retval;


        // For -3 on a navigating trip the answer is false without any lookup.
        if (!trip.isStaticTrip()) {
            if (maneuverNum == -3) { // arrive hound origin
                retval = false;
            }
            else { // maneuver
                cmi = dataSourcePrep(maneuverNum);

                if (cmi.getBaseManeuver() == null) {
                    throw new DataSourceException("invalid maneuver");
                }

                // Uses the base maneuver's intersection road, the same road
                // getIntersectionPronunDataSource names.
                retval = cmi.getBaseManeuver().getIntersectionRoadInfo().getUnnamed();
            }
        }
        else {
            if (maneuverNum >= trip.getRouteInfo().getManeuverCount()) {
                throw new DataSourceException( "invalid maneuver");
            }

            retval =  trip.getRouteInfo().getManeuver(maneuverNum).getIntersectionRoadInfo().getUnnamed();
        }

        return retval;
    }

    /**
     * Get the intersection's name
     *
     * @param maneuverNum int
     * @param audioFileNames java.util.Vector
     */
    public void getIntersectionPronunDataSource(int maneuverNum,
                                                Vector audioFileNames)
        throws DataSourceException {

        // No static-trip branch: the intersection road's pronunciation comes from the collapsed
        // base maneuver and is appended even when null.
        CollapseManeuversInfo cmi = dataSourcePrep(maneuverNum);


        if (cmi.getBaseManeuver() == null) {
            throw new DataSourceException("null base maneuver");
        }

        String curPron = cmi.getBaseManeuver()
                                 .getIntersectionRoadInfo()
                                 .getPronun();
        if (BuildConfig.DEBUG) {
            debug.info("DataSourceImpl.getIntersectionPronunDataSource().getIntersectionPronunDataSource: " + curPron);
            // 'NIM' names are reserved for unnamed roads
            if (curPron != null && curPron.startsWith("NIM")) {
                debug.warn("WARNING: A NAMED PRONUN SHOULD NEVER BE A RESERVED NAME (NIMx)");
            }
        }
        audioFileNames.addElement(curPron);
    }

    /**
     * Get unnamed pronun of origin road.
     *
     * @param maneuverNum int
     * @return String
     */
    public String getUnnamedOriginPronunIdDataSource(int maneuverNum) throws
        DataSourceException {

        CollapseManeuversInfo cmi;
        // Same pattern as getUnnamedPronunIdDataSource, but reads the base maneuver's current road
        // rather than the collapsed maneuver's turn road.
        String name = null;

        if (!trip.isStaticTrip()) {
            if (maneuverNum == -3) { // arrive hound origin
            }

            else { // maneuver
                cmi = dataSourcePrep(maneuverNum);

                if (cmi.getBaseManeuver() == null) {
                    throw new DataSourceException( "invalid maneuver");
                }

                DataRoadInfo roadInfo;

                roadInfo = cmi.getBaseManeuver().getCurrentRoadInfo();
                name = roadInfo.getUnnamed() ? roadInfo.getPronun() : null;
            }
        }

        else {
            if (maneuverNum >= trip.getRouteInfo().getManeuverCount()) {
                throw new DataSourceException( "invalid maneuver");

            }

            DataRoadInfo roadInfo = trip.getRouteInfo().getManeuver(maneuverNum)
                                    .getCurrentRoadInfo();
            name = roadInfo.getUnnamed() ? roadInfo.getPronun() : null;
        }

        return name;
    }

    /**
     * Get unnamed pronun of intersection road.
     *
     * @param maneuverNum int
     * @return String
     */
    public String getUnnamedIntersectionPronunIdDataSource(int
        maneuverNum) throws DataSourceException {

        CollapseManeuversInfo cmi;
        // Same pattern again, for the base maneuver's intersection road.
        String name = null;

        if (!trip.isStaticTrip()) {
            if (maneuverNum == -3) { // arrive hound origin
            }

            else { // maneuver
                cmi = dataSourcePrep(maneuverNum);

                if (cmi.getBaseManeuver() == null) {
                    throw new DataSourceException( "invalid maneuver");
                }

                DataRoadInfo roadInfo;

                roadInfo = cmi.getBaseManeuver().getIntersectionRoadInfo();
                name = roadInfo.getUnnamed() ? roadInfo.getPronun() : null;
            }
        }
        else {
            if (maneuverNum >= trip.getRouteInfo().getManeuverCount()) {
                throw new DataSourceException( "invalid maneuver");
            }

            DataRoadInfo roadInfo = trip.getRouteInfo().getManeuver(maneuverNum).getIntersectionRoadInfo();
            name = roadInfo.getUnnamed() ? roadInfo.getPronun() : null;
        }

        return name;

    }

    /**
     * Get the name of the road name based on which tts will speak
     *
     * @param maneuverNum int
     * @return String
     */
    public String getOriginStreetNameDataSource(int maneuverNum) throws
        DataSourceException {

        // Returns the primary name of the road the maneuver starts on, taken from the base
        // maneuver when navigating.
        CollapseManeuversInfo cmi;
        String name;

        if (!trip.isStaticTrip()) {
            cmi = dataSourcePrep(maneuverNum);

            if (cmi.getBaseManeuver() == null) {
                throw new DataSourceException( "null base maneuver");
            }
            name = cmi.getBaseManeuver().getCurrentRoadInfo().getPrimary();
        }
        else {
            if (maneuverNum >= trip.getRouteInfo().getManeuverCount()) {
                throw new DataSourceException( "invalid maneuver");
            }
            name = trip.getRouteInfo().getManeuver(maneuverNum).getCurrentRoadInfo()
                   .getPrimary();
        }
        return name;
    }

    /**
     * Get the name of the road name based on which tts will speak
     *
     * @param maneuverNum int
     * @return String
     */
    public String getDestinationStreetNameDataSource(int maneuverNum) throws
        DataSourceException {

        // Returns the primary name of the turn road of the collapsed maneuver; the Base variant
        // below reads the base maneuver.
        CollapseManeuversInfo cmi;
        String name;

        if (!trip.isStaticTrip()) {
            cmi = dataSourcePrep(maneuverNum);

            if (cmi.getManeuver() == null) {
                throw new DataSourceException("null maneuver");
            }
            name = cmi.getManeuver().getTurnRoadInfo().getPrimary();
        }
        else {
            if (maneuverNum >= trip.getRouteInfo().getManeuverCount()) {
                throw new DataSourceException( "invalid maneuver");
            }
            name = trip.getRouteInfo().getManeuver(maneuverNum).getTurnRoadInfo().getPrimary();
        }
        return name;
    }

    /**
     * Get base name of turn road for a maneuver.
     *
     * @param maneuverNum int
     * @return String
     */
    public String getDestinationStreetNameBaseDataSource(int maneuverNum) throws
        DataSourceException {
        // Same as getDestinationStreetNameDataSource but from the base maneuver, so collapsing
        // does not change the road reported.
        CollapseManeuversInfo cmi;
        String name;

        if (!trip.isStaticTrip()) {
            cmi = dataSourcePrep(maneuverNum);

            if (cmi.getBaseManeuver() == null) {
                throw new DataSourceException("null base maneuver");
            }
            name = cmi.getBaseManeuver().getTurnRoadInfo().getPrimary();
        }
        else {
            if (maneuverNum >= trip.getRouteInfo().getManeuverCount()) {
                throw new DataSourceException( "invalid maneuver");
            }
            name = trip.getRouteInfo().getManeuver(maneuverNum).getTurnRoadInfo().getPrimary();
        }
        return name;
    }

    /**
     * Get secondary name of turn road for a maneuver.
     *
     * @param maneuverNum int
     * @return String
     */
    public String getAlternateNameDataSource(int maneuverNum) throws
        DataSourceException {
        // Secondary name of the collapsed maneuver's turn road, or of the raw maneuver on static
        // trips.
        String secondary;

        if (!trip.isStaticTrip()) {
            CollapseManeuversInfo cmi = dataSourcePrep(maneuverNum);

            if (cmi.getManeuver() == null) {
                throw new DataSourceException("null maneuver");
            }
            secondary = cmi.getManeuver().getTurnRoadInfo().getSecondary();
        }

        else {
            if (maneuverNum >= trip.getRouteInfo().getManeuverCount()) {
                throw new DataSourceException( "invalid maneuver");
            }
            secondary = trip.getRouteInfo().getManeuver(maneuverNum).getTurnRoadInfo().getSecondary();
        }
        return secondary;
    }

    /**
     * Get secondary base name of turn road for a maneuver.
     *
     * @param maneuverNum int
     * @return String
     */
    public String getAlternateNameBaseDataSource(
        int maneuverNum) throws DataSourceException {
        // Secondary name taken from the base maneuver's turn road.
        String secondary;
        if (!trip.isStaticTrip()) {
            CollapseManeuversInfo cmi = dataSourcePrep(maneuverNum);
            if (cmi.getBaseManeuver() == null) {
                throw new DataSourceException("null maneuver");
            }
            secondary = cmi.getBaseManeuver().getTurnRoadInfo().getSecondary();
        }
        else {
            if (maneuverNum >= trip.getRouteInfo().getManeuverCount()) {
                throw new DataSourceException( "invalid maneuver");
            }
            secondary = trip.getRouteInfo().getManeuver(maneuverNum)
                        .getTurnRoadInfo().getSecondary();
        }

        return secondary;
    }

    /**
     * Return one of the following positions:
     * VoiceManager.BEHIND
     * VoiceManager.OFF_ROUTE
     * VoiceManager.ON_ROUTE
     * VoiceManager.ON_OPP_ROUTE
     * VoiceManager.AHEAD
     *
     * @return int
     */
    public int getNavManeuverPosDataSource(int maneuverNum) throws
        DataSourceException {

        // Order matters: -4 and -5 always answer 3, then an override wins, then a navigating trip
        // reports its navigation state's position, and a static trip without an override answers
        // 3.
        if (maneuverNum == -4 || maneuverNum == -5) {
            return 3;
        }
        if (usePosOverride) {
            return posOverride;
        }

        if (!trip.isStaticTrip()) {
            // The navigation state's position is a short, as getStackCodeDataSource also reads it,
            // so it is widened to the int this interface returns.
            return (int)trip.getNavigationState().getPos();
        }

        return 3;
    }

    /**
     * Returns Traffic given in incident
     *
     */
    public String getTrafficTurnCodeDataSource() {
        String tcode;

        // The code depends only on the announce mode and the severity of the next event, never on
        // a maneuver number.
        switch (trafficAnnounceMode) {
            case TRAFFIC_INCIDENT_ANNOUNCE:
                // Incident severities 0 and 1 share one code, 2 and 3 share another, and any other
                // severity gives "NO".
                switch (trip.getTrafficState()
                        .getNextIncidentSeverity()) {
                    case 0:
                        tcode = "TI.S";
                        break;
                    case 1:
                        tcode = "TI.S";
                        break;
                    case 2:
                        tcode = "TI.";
                        break;
                    case 3:
                        tcode = "TI.";
                        break;
                    default:
                        tcode = "NO";
                }
                break;
            case TRAFFIC_CONGESTION_ANNOUNCE:
            case TRAFFIC_IN_CONGESTION_ANNOUNCE:
                // Both congestion modes map severity 0 and 1 to distinct codes and anything else
                // to "NO".
                switch (trip.getTrafficState()
                        .getNextCongestionSeverity()) {
                    case 0:
                        tcode = "TC.S";
                        break;
                    case 1:
                        tcode = "TC.";
                        break;
                    default:
                        tcode = "NO";
                }
                break;
            default:
                // Reached for mode 0 and any unknown mode, giving an empty code.
                tcode = "";
        }

        return tcode;
    }

    /**
     * Returns first turn code for maneuver num.
     */

    public String getTurnCodeDataSource(int maneuverNum)
        throws DataSourceException {
        String res;

        // The special numbers -3, -1, -4 and -5 map to fixed codes without touching the trip; only
        // other numbers read a maneuver's command.
        if (maneuverNum == -3) {
            res = "OR.";
        }
        else if (maneuverNum == -1) {
            res = "TS.";
        }
        else if (maneuverNum == -4) {
            res = "SC.";
        }
        else if (maneuverNum == -5) {
            res = "SC.S";
        }
        else { // maneuver
            // On a navigating trip the command comes from the collapsed maneuver, on a static trip
            // from the raw maneuver after an upper-bound check.
            if (!trip.isStaticTrip()) { // straight nav
                CollapseManeuversInfo cmi = dataSourcePrep(maneuverNum);

                if (cmi.getManeuver() == null) {
                    throw new DataSourceException("null maneuver");
                }
                res = cmi.getManeuver().getCommand();
            }
            else {
                if (maneuverNum >= trip.getRouteInfo().getManeuverCount()) {
                    throw new DataSourceException( "invalid maneuver");
                }
                res =  trip.getRouteInfo().getManeuver(maneuverNum).getCommand();
            }
        }

        return (res);
    }

    /**
     * Returns second turn code for maneuver num
     */
	public String getStackCodeDataSource(int maneuverNum) throws DataSourceException {
		String res;

		// -4 and -5 have no second code and get an empty string.
		if (maneuverNum == -4) {
			res = "";
		} else if (maneuverNum == -5) {
			res = "";
		} else {
			// Here a static trip is recognised by a missing navigation state rather than by
			// isStaticTrip.
			if (trip.getNavigationState() == null) {
				throw new DataSourceException( "not supported");
			}
			// Positions 5, 6 and 7 are rejected before any maneuver lookup.
			short locationStatus = trip.getNavigationState().getPos();
			// no stacked turn for these positions
			if (locationStatus == 5 || 
					locationStatus == 6 || 
					locationStatus == 7) {
				throw new DataSourceException( "Invalid State");
			}
			CollapseManeuversInfo cmi = dataSourcePrep(maneuverNum);

			// A second code exists only when the collapsed maneuver is present, its stack flag is
			// set and a next maneuver is present; otherwise callers get a "no stack" exception.
			if ( cmi.getManeuver() == null || !cmi.getStack() || cmi.getManeuverNext() == null) {
				throw new DataSourceException( "no stack");
			}
			// The stacked code is the command of the maneuver following the collapsed one.
			res = cmi.getManeuverNext().getCommand();
			
		}

		return res;
	}

    /**
     * Answers true if the turn road of the maneuver is unnamed
     *
     * @param maneuverNum int
     * @return boolean
     */
    public boolean getUnnamedDataSource(int maneuverNum) throws
        DataSourceException {
        CollapseManeuversInfo cmi;
        boolean unnamed;

        // For -3 on a navigating trip this answers false; otherwise it reports whether the base
        // maneuver's turn road is unnamed.
        if (!trip.isStaticTrip()) {
            if (maneuverNum == -3) { // arrive hound origin
                unnamed = false;
            }
            else { // maneuver
                cmi = dataSourcePrep(maneuverNum);

                if (cmi.getBaseManeuver() == null) {
                    throw new DataSourceException( "invalid maneuver");
                }
                unnamed = cmi.getBaseManeuver().getTurnRoadInfo().getUnnamed();

            }
        }
        else {
            if (maneuverNum >= trip.getRouteInfo().getManeuverCount()) {
                throw new DataSourceException( "invalid maneuver");
            }
            unnamed =  trip.getRouteInfo().getManeuver(maneuverNum).getTurnRoadInfo().getUnnamed();

        }
        return unnamed;
    }

    /**
     * Answer true if "toward" something, false otherwise
     *
     * @param maneuverNum int
     * @return boolean
     */
    public boolean getTowardDataSource(int maneuverNum) throws
        DataSourceException {
        CollapseManeuversInfo cmi;
        boolean toward;

        // Same shape as getUnnamedDataSource, reading the toward flag of the base maneuver's turn
        // road.
        if (!trip.isStaticTrip()) {
            if (maneuverNum == -3) { // arrive hound origin
                toward = false;
            }
            else { // maneuver
                cmi = dataSourcePrep(maneuverNum);

                if (cmi.getBaseManeuver() == null) {
                    throw new DataSourceException("invalid maneuver");
                }
                toward = cmi.getBaseManeuver().getTurnRoadInfo().getToward();

            }
        }
        else {
            if (maneuverNum >= trip.getRouteInfo().getManeuverCount()) {
                throw new DataSourceException( "invalid maneuver");
            }
            toward =  trip.getRouteInfo().getManeuver(maneuverNum).getTurnRoadInfo().getToward();
        }

        return toward;
    }

    /**
     * Method isRightSideTraffic
     *
     * @param maneuverNum int
     * @return boolean
     */
    public boolean isRightSideTraffic(int maneuverNum) {

        // No bounds check and no collapse: the raw maneuver at this index is read even during
        // navigation.
        return trip.getRouteInfo().getManeuver(maneuverNum).isRightSideTraffic();
    }

    /**
     * Method getMaxDistanceDataSource
     *
     * @return double
     * @throws DataSourceException
     */
    public double getMaxDistanceDataSource() throws DataSourceException {
        // Requires setPreferences to have been called first.
        return prefs.getMaxTowardDistanceAnnounce();
    }
    
    /**
     * Method getRouteSettingsDataSource
     *
     * @return RouteOptions
     * @throws DataSourceException
     */
    public RouteOptions getRouteSettingsDataSource() throws DataSourceException {
    	// Returns whatever setrouteSettings stored, possibly null.
    	return routeSettings;
    }

    public int getStepDataSource(int maneuverNum) throws DataSourceException {
        int step;

        // On a navigating trip -3 is treated as maneuver 0, the maneuver is collapsed, and
        // NavUtil.getManeuverDisplay fills steps with the step in slot 0 and the total in slot 1.
        if (!trip.isStaticTrip()) {
            CollapseManeuversInfo cmi;
            int[] steps = new int[2];

            cmi = dataSourcePrep((maneuverNum == -3) ? 0 : maneuverNum);

            // Passes the collapsed maneuver number, so the displayed step follows collapsing
            // rather than the raw index.
            if (!NavUtil.getManeuverDisplay(trip,
                                            cmi.getManeuverNum(), steps)) {
                throw new DataSourceException( "invalid maneuver");
            }
            step = steps[0];
        }
        else {
            // Static steps are one-based: maneuver 0 is step 1, maneuver 4 is step 5.
            step = maneuverNum + 1;
        }

        return step;

    }

    public int getTotalStepsDataSource(int maneuverNum) throws DataSourceException {

        int totalSteps;

        if (!trip.isStaticTrip()) {
            CollapseManeuversInfo cmi;
            int[] steps = new int[2];

            // Same collapse and display lookup as getStepDataSource, taking slot 1 instead.
            cmi = dataSourcePrep((maneuverNum == -3) ? 0 : maneuverNum);

            if (!NavUtil.getManeuverDisplay(trip, cmi.getManeuverNum(), steps)) {
                throw new DataSourceException( "invalid maneuver");
            }
            totalSteps = steps[1];
        }
        else {
            // A static trip's total is simply the raw maneuver count, so getStepDataSource for the
            // last maneuver equals this total.
            totalSteps = trip.getRouteInfo().getManeuverCount();
        }

        return totalSteps;
    }

    public boolean getNavigatingDataSource() throws DataSourceException {
        return !trip.isStaticTrip();
    }

    public double getAheadDistanceDataSource(int maneuverNum) throws
        DataSourceException {

        // No static-trip branch: the collapsed maneuver number is fed to navDistanceToManeuver,
        // which reads the navigation state.
        CollapseManeuversInfo cmi = dataSourcePrep(maneuverNum);

        return navDistanceToManeuver(cmi.getManeuverNum());
    }

    public double getTripRemainDistanceDataSource() throws DataSourceException {
        double remainTripDistance = 0;

        // A zero from the navigation state is treated as not yet known, so a true zero also
        // triggers the fallback.
        if (trip.getNavigationState().getTripRemainDistance() != 0) {
            remainTripDistance = trip.getNavigationState().getTripRemainDistance();
        }
        else { // can't calculate?  grasp at a straw
            double[] distance = new double[1];

            // The fallback is the same calculation as a static trip's getTripDistanceDataSource.
            NavUtil.tripRemain(trip.getNavPreference(), trip, -1, distance, null);
            remainTripDistance = distance[0];

        }

        return remainTripDistance;
    }

    public long getTripRemainTimeDataSource() throws DataSourceException {

        long remainTripTime = 0;

        // Same zero-means-unknown rule as the distance version, with the two time values summed in
        // the fallback.
        if (trip.getNavigationState().getTripRemainTime() != 0) {
            remainTripTime = trip.getNavigationState().getTripRemainTime();
        }
        else { // can't calculate?  grasp at a straw
            long[] time = new long[2];

            NavUtil.tripRemain(trip.getNavPreference(), trip, -1, null, time);
            remainTripTime = time[0] + time[1];
        }

        return remainTripTime;
    }

    public double getStackDistanceDataSource(int maneuverNum) {
        // The maneuver number is ignored; the navigation state holds a single stack distance.
        return trip.getNavigationState().getStackDistance();
    }

    /**
     * Get the projected distance for the maneuver specified.
     *
     * @param maneuverNum int
     * @return double
     */
    public double getProjectedDistanceDataSource(int maneuverNum) throws
        DataSourceException {
        double projectedDistance = 0;

        // Here a static trip is recognised by a missing navigation state, which sends it to the
        // raw maneuver distance below.
        if (trip.getNavigationState() != null) {
            /*
            * A collapsed maneuver takes into account that several
            * maneuvers may be on the same road.
            */
            CollapseManeuversInfo cmi = dataSourcePrep(maneuverNum);

            // The returned distance is discarded; the projection below starts from the turn or
            // collapsed distance instead.
            navDistanceToManeuver(cmi.getManeuverNum());

            if (cmi.getManeuver() == null) {
                throw new DataSourceException( "invalid maneuver");
            }
            // As in getDistanceDataSource, the current maneuver uses its live remaining distance
            // and others use the collapsed length.
            if (maneuverNum ==
                trip.getNavigationState().getCurrManeuverNumber()) { // turn remaining only

                projectedDistance = trip.getNavigationState().getTurnRemainDistance();
            }
            else { // collapsed distance
                projectedDistance = cmi.getBaseManeuver().getDistance() + cmi.getAddDistance();
            }

            /*
            * Project the distance ahead by the distance covered at the
            * current speed in 3 seconds.
            */
            double speed = trip.getNavigationState().getSpeed();

            // At speed 0.25 or below the unprojected distance is returned from the end of the
            // method.
            if (speed > 0.25) { //if speed is less that 0.25, then projected distance will not be used

                // Three seconds of travel are subtracted; for example 100 at speed 10 becomes 70.
                double tempProjectedDistance = projectedDistance - (speed * 3);

                if ((tempProjectedDistance < 0) ||
                    (tempProjectedDistance >
                     projectedDistance)) { //Don't continue Projecting if you over extend yourself

                    // If the subtraction passes the maneuver, for example 100 at speed 40 giving
                    // -20, the unprojected 100 is kept.
                    return projectedDistance;
                }
                else {
                    return tempProjectedDistance;
                }
            }


        }
        else {
            if (maneuverNum >= trip.getRouteInfo().getManeuverCount()) {
                throw new DataSourceException( "invalid maneuver");
            }

            projectedDistance = trip.getRouteInfo().getManeuver(maneuverNum).getDistance();
        }

        return projectedDistance;
    }

    /**
     * Returns The projected distance to the current speed trap camera.
     *
     * @return first speed camera remain distance
     */
    public double getProjectedSpeedCameraRemainDistance()
    {
    	// Stays 0 when there is no navigation state, and the camera state is read only when there
    	// is one.
    	double distance = 0;
    	if (trip.getNavigationState() != null) {
    		distance = trip.getCameraState().getSpeedCameraRemainDistance();
            double speed = trip.getNavigationState().getSpeed();

    		/*
             * Project the distance ahead by the distance covered at the
             * current speed in 4 seconds.
             */

            if (speed > 0.25) { //if speed is less that 0.25, then projected distance will not be used

                final double PROJECT = 4;
                // Four seconds of travel are subtracted; for example 500 at speed 20 becomes 420,
                // while speed 150 would give -100 and the 500 is kept.
                double tempProjectedDistance = distance - (speed * PROJECT);

                if ((tempProjectedDistance < 0) ||
                    (tempProjectedDistance >
                     distance)) { //Don't continue Projecting if you over extend yourself

                } else {
                	distance = tempProjectedDistance;
                }
            }
    	}

    	return distance;
    }
    
    
    /**
     * Method getProjectedAheadDistanceDataSource
     *
     * @param maneuverNum int
     * @return double
     * @throws DataSourceException
     */
    public double getProjectedAheadDistanceDataSource(int maneuverNum) throws
        DataSourceException {

        // Unlike getProjectedDistanceDataSource there is no static fallback; a missing navigation
        // state is an error.
        if (trip.getNavigationState() == null) {
            throw new DataSourceException( "not supported");
        }

        CollapseManeuversInfo cmi = dataSourcePrep(maneuverNum); //Always the collapsed maneuver

        /*
         * Finds the distance from the current position to the maneuver
         */
        double remainingDistanceToManeuver =
            navDistanceToManeuver(cmi.getManeuverNum());

        /*
         * Project the distance ahead by the distance covered at the
         * current speed in 4 seconds.
         */
        double speed = trip.getNavigationState().getSpeed();


        if (speed > 0.25) { //if speed is less that 0.25, then projected distance will not be used

            // Projects four seconds ahead; for example 300 at speed 25 becomes 200, and 300 at
            // speed 80 would go negative and stay 300.
            double tempProjectedDistance = remainingDistanceToManeuver -
                                           (speed * 4);

            if ((tempProjectedDistance < 0) ||
                (tempProjectedDistance > remainingDistanceToManeuver)) { //Don't continue Projecting if you over extend yourself

                return remainingDistanceToManeuver;
            }
            else {
                return tempProjectedDistance;
            }
        }

        return remainingDistanceToManeuver;
    }

    /**
     * Distance from the current position to the end of the given maneuver, built from the live
     * remaining turn distance plus whole maneuver lengths.
     */
    private double navDistanceToManeuver(int maneuverNum) {
        double distance = 0;
        trip.getRouteInfo().getManeuver(maneuverNum);

        int mancount = trip.getRouteInfo().getManeuverCount();

        // With current maneuver -1 or -3 the distance is the sum of maneuvers 0 through
        // maneuverNum; this loop has no cap at the maneuver count.
        if ((trip.getNavigationState().
             getCurrManeuverNumber() == -1) || // trip start
            (trip.getNavigationState().
             getCurrManeuverNumber() == -3)) { // hounded
            distance = 0;
            for (int i = 0; i <= maneuverNum; i++) {
                distance += trip.getRouteInfo().getManeuver(i).getDistance();
            }
        }
        else if (maneuverNum < trip.getNavigationState().
                 getCurrManeuverNumber()) { // behind
            distance = 0;
        }
        else { // current or ahead
            // Example: current maneuver 2 with 120 left, target 4, maneuvers 3 and 4 of 300 and
            // 50, gives 120 + 300 + 50 = 470.
            distance = trip.getNavigationState().getTurnRemainDistance();
            for (int i = trip.getNavigationState().getCurrManeuverNumber() + 1;
                 i <= maneuverNum && i < mancount; i++) {
                distance += trip.getRouteInfo().getManeuver(i).getDistance();
            }
        }

        return distance;
    }

    /**
     * Shared entry for every navigating-trip lookup. It requires the route info to be a
     * RouteInformationImpl, since it is cast to reach collapseManeuvers.
     */
    private CollapseManeuversInfo dataSourcePrep(int maneuverNum) throws
        DataSourceException {

        CollapseManeuversInfo cmi = ((RouteInformationImpl)trip.getRouteInfo()).
                                       collapseManeuvers(maneuverNum, true);

        // A missing collapsed maneuver is an error except for -1 and -3, which return with a null
        // maneuver so each caller decides what to do with them.
        if (cmi.getManeuver() == null && maneuverNum != -1 &&
            maneuverNum != -3) {
            throw new DataSourceException( "invalid maneuver");
        }

        return cmi;
    }

	/**
	 * @see com.jalnetec.nb.navigation.internal.IDataSource#getTrafficDelay()
	 */
	public long getTrafficDelay() {
        // The delay is totalled from maneuver 0 on a static trip and from the current maneuver
        // when navigating; without a trip it is 0.
        if (trip != null) {
            int placeHolder = trip.isStaticTrip() ? 0 : trip.getNavigationState().getCurrManeuverNumber();
            return trip.getRouteInfo().getTotalTripDelay(placeHolder);
        }

        return 0L;
	}

	public int getTrafficDelayPercentage() {
        int percentage = 0;

        if (trip != null) {
            int placeHolder = trip.isStaticTrip() ? 0 : trip.getNavigationState().getCurrManeuverNumber();

            long delay = trip.getRouteInfo().getTotalTripDelay(placeHolder);
            long remainingTime = trip.getRouteInfo().getActualTripTime(placeHolder);
            // The delay is multiplied by 60 before it is taken off the trip time, and the same
            // factor is applied in the percentage below.
            remainingTime -= (60*delay);

            // Skips the division when there is no delay or the remaining time is exactly 0.
            // Example: delay 5 and trip time 3600 leave 3300, giving 300 / 3300 * 100, about 9.09,
            // truncated to 9.
            if (delay != 0 && remainingTime != 0) {
                percentage = (int)(delay*60.0 / remainingTime *100.0);
            }
        }

        return percentage;
	}

	/**
	 * @see com.jalnetec.nb.navigation.internal.IDataSource#getNextIncidentDistance()
	 */
	public double getNextIncidentDistance() {
        return trip.getTrafficState().getNextIncidentDistance();
	}

	public int getTrafficAnnounceMode() {
		return trafficAnnounceMode;
	}

	public void setTrafficAnnounceMode(int trafficAnnounceMode) {
		this.trafficAnnounceMode = trafficAnnounceMode;
	}

	public boolean isInCongestion() {
		// True only in the in-congestion mode; the incident test just returns false early.
		return trafficAnnounceMode ==  DataSource.TRAFFIC_INCIDENT_ANNOUNCE ? false
				: trafficAnnounceMode == DataSource.TRAFFIC_IN_CONGESTION_ANNOUNCE;
	}

	public double getNextCongestionDistance() {
        return trip.getTrafficState().getNextCongestionDistance();
	}

	public int getNextCongestionManeuver() {
        return trip.getTrafficState().getNextCongestionManeuver();
	}

	public double getNextCongestionLength() {
        return trip.getTrafficState().getNextCongestionLength();
	}


	/**
	 * Get the total traffic delay time.
	 */
	public long getTrafficDelayTime() {
		// A navigating trip reports the navigation state's delay, a static trip the route's total
		// delay from maneuver 0, and no trip 0.
		if (trip != null && !(trip.isStaticTrip()))
			return trip.getNavigationState().getTrafficDelayTime();

		return (trip != null) ? trip.getRouteInfo().getTotalTripDelay(0) : 0;
	}

	public boolean isTrafficDelay() {
		// Also true when only the route's delay in seconds, from the same start maneuver as
		// getTrafficDelay, is positive; this second test is skipped when there is no trip.
		if ((getTrafficDelayTime() > 0) || (trip != null && (trip.getRouteInfo().getTotalTripDelaySeconds(trip.isStaticTrip() ? 0 : trip.getNavigationState().getCurrManeuverNumber())) > 0)) {
			return true;
		}
		return false;
	}
	
	public boolean isFerryOnRoute() {
		// Counts the route's ferry maneuvers; getFerriesRemaining returns the same count.
		return (trip.getRouteInfo().getNumFerryManeuver() > 0);
	}
	
	public int getFerriesRemaining() {
		return trip.getRouteInfo().getNumFerryManeuver();
	}
	
    public double getSpeedCameraRemainDistance() {
    	// Unprojected camera distance; getProjectedSpeedCameraRemainDistance subtracts four
    	// seconds of travel from it.
    	return trip.getCameraState().getSpeedCameraRemainDistance();
    }

    public boolean showSpeedCamera() {
    	// A static trip never shows a camera and its camera state is not read.
    	return trip.isStaticTrip() ? false : trip.getCameraState().isShowSpeedCamera();
    }

	public String getCountryCode(int maneuverNumber) {
		// Indexes the raw route maneuvers with no bounds check or collapse.
		return trip.getRouteInfo().getManeuver(maneuverNumber).getCountryCode();
	}
	
	/**
	 * Drops the held references but keeps the position override and announce mode. Afterwards,
	 * methods that dereference trip without a check fail, while the null-checking traffic methods
	 * answer 0 or false.
	 */
	public void destroy() {
		trip = null;
		prefs = null;
		voiceCache = null;
		destination = null;
		routeSettings = null;
		
	}

}
