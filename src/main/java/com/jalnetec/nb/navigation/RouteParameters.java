package com.jalnetec.nb.navigation;

import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.data.Place;

import java.util.Vector;

/**
 * The start point is either an origin Place or a GPSHistory. Each constructor sets one of them and
 * leaves the other null.
 */
public class RouteParameters {

    private Place origin;
    private Place destination;

    private RouteOptions routeOptions;
    private RouteConfiguration routeConfiguration;

    private GPSHistory gpsHistory;

    private RouteInformation routeInfo;
    private DetourParameters detourParameters;

    /**
     * 0 equals RecalcReason.NAV_UPDATE_NONE.
     */
    private int recalcReason = 0;

    /**
     * Null until setLanguage is called.
     */
    private String language;

    // The cached voice name
    private Vector cachedVoiceNames;

    // The destination POI object attached.
    private POI destPOI;
    
    // If this is a static trip
    private boolean staticTrip = false;

    /**
     * Creates an instance of <code>RouteParameters</code> given the input
     * parameters
     * 
     * @param origin
     *            - origin <code>Place</code>
     * @param destination
     *            - destination <code>Place</code>
     * @param routeOptions
     *            - route option <code>RouteOptions</code>
     * @param routeConfiguration
     *            - property configuration of the route
     */
    public RouteParameters(Place origin, Place destination, RouteOptions routeOptions,
            RouteConfiguration routeConfiguration) {
        this.origin = origin;
        this.destination = destination;
        this.routeOptions = routeOptions;
        // A null configuration is replaced by a default one, so getRouteConfiguration is non-null
        // right after construction. setRouteConfiguration does no such substitution.
        this.routeConfiguration = (routeConfiguration == null) ? new RouteConfiguration() : routeConfiguration;
    }

    /**
     * Creates an instance of <code>RouteParameters</code> given the input
     * parameters
     * 
     * @param gpsHistory
     *            -<code>GPSHistory</code>
     * @param destination
     *            - destination <code>Place</code>
     * @param routeOptions
     *            - route option <code>RouteOptions</code>
     * @param routeConfiguration
     *            - property configuration of the route
     */
    public RouteParameters(GPSHistory gpsHistory, Place destination, RouteOptions routeOptions,
            RouteConfiguration routeConfiguration) {
        // origin stays null, and the start comes from the GPS history.
        this.gpsHistory = gpsHistory;
        this.destination = destination;
        this.routeOptions = routeOptions;
        this.routeConfiguration = (routeConfiguration == null) ? new RouteConfiguration() : routeConfiguration;
    }

    /**
     * Creates an instance of <code>RouteParameters</code> given the input
     * parameters for a detour route
     * 
     * @param gpsHistory
     *            -<code>GPSHistory</code>
     * @param destination
     *            - destination <code>Place</code>
     * @param routeOptions
     *            - route option <code>RouteOptions</code>
     * @param routeConfiguration
     *            - property configuration of the route
     * @param routeInfo
     *            <code>RouteInformation</code>
     * @param detourParams
     *            detour parameters
     */
    public RouteParameters(GPSHistory gpsHistory, Place destination, RouteOptions routeOptions,
            RouteConfiguration routeConfiguration, RouteInformation routeInfo, DetourParameters detourParams) {
        this.gpsHistory = gpsHistory;
        this.destination = destination;
        this.routeOptions = routeOptions;
        this.routeConfiguration = (routeConfiguration == null) ? new RouteConfiguration() : routeConfiguration;
        // The existing route that the detour is computed against.
        this.routeInfo = routeInfo;
        this.detourParameters = detourParams;
    }

    public Place getDestination() {
        return destination;
    }

    public Place getOrigin() {
        return origin;
    }

    public RouteOptions getRouteOptions() {
        return routeOptions;
    }

    public RouteConfiguration getRouteConfiguration() {
        return routeConfiguration;
    }

    /**
     * Depends only on detourParameters being non-null. It does not check routeInfo or a NAV_DETOUR
     * recalcReason.
     */
    public boolean isDetour() {
        return this.detourParameters != null;
    }

    public DetourParameters getDetourParameters() {
        return detourParameters;
    }

    public void setDetourParameters(DetourParameters detourParameters) {
        this.detourParameters = detourParameters;
    }

    public void setDestination(Place destination) {
        this.destination = destination;
    }

    public void setOrigin(Place origin) {
        this.origin = origin;
    }

    /**
     * No null substitution here, unlike the constructors.
     */
    public void setRouteConfiguration(RouteConfiguration routeConfiguration) {
        this.routeConfiguration = routeConfiguration;
    }

    public void setRouteOptions(RouteOptions routeOptions) {
        this.routeOptions = routeOptions;
    }

    public RouteInformation getRouteInfo() {
        return routeInfo;
    }

    public void setRouteInfo(RouteInformation routeInfo) {
        this.routeInfo = routeInfo;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public GPSHistory getGpsHistory() {
        return gpsHistory;
    }

    public void setGpsHistory(GPSHistory gpsHistory) {
        this.gpsHistory = gpsHistory;
    }

    public int getRecalcReason() {
        return recalcReason;
    }

    /**
     * Stored without a range check against RecalcReason.
     */
    public void setRecalcReason(int recalcReason) {
        this.recalcReason = recalcReason;
    }

    /**
     * Returns the stored Vector itself, so changes to it are seen by this object.
     */
    public Vector getCachedVoiceNames() {
        return cachedVoiceNames;
    }

    public void setCachedVoiceNames(Vector cachedVoiceNames) {
        this.cachedVoiceNames = cachedVoiceNames;
    }

    public POI getDestPOI() {
        return destPOI;
    }

    public void setDestPOI(POI destPOI) {
        this.destPOI = destPOI;
    }
    
    public boolean isStaticTrip() {
        return staticTrip;
    }
    
    public void setStaticTrip(boolean staticTrip) {
        this.staticTrip = staticTrip;
    }
}
