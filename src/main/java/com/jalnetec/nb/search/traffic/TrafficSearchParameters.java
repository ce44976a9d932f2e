package com.jalnetec.nb.search.traffic;

import com.jalnetec.nb.search.SearchParameters;
import com.jalnetec.nb.search.traffic.internal.TrafficSearchFilter;
import com.jalnetec.pal.gps.Position;

/**
 * TrafficSearchParamters.
 * <br><br> Used to input the parameters for traffic incident search.
 */
public class TrafficSearchParameters extends SearchParameters {

    /**
     * Traffic incident severity code for critical incidents.
     */
    public static final String SEVERITY_CRITICAL = "0";
    /**
     * Traffic incident severity code for major incidents.
     */
    public static final String SEVERITY_MAJOR = "1";
    /**
     * Traffic incident severity code for minor incidents.
     */
    public static final String SEVERITY_MINOR = "2";
    /**
     * Traffic incident severity code for low impact incidents.
     */
    public static final String SEVERITY_LOW_IMPACT = "3";

    /**
     * Create a TrafficSearchParameters
     *
     * @param currentLocation current location of the device
     */
    public TrafficSearchParameters(Position currentLocation) {

        // The scheme is fixed here, unlike POISearchParameters, which takes it from the caller.
        super(currentLocation);
        scheme = "traffic-incident";
        // setSeverity below casts to TrafficSearchFilter, so this field must keep that type.
        searchFilter = new TrafficSearchFilter();
        // Only the search name is set to empty; unlike the POI parameters, no empty category is
        // added.
        setSearchName("");
    }

    /**
     * Set severity level filter. Severity level is one of the
     *   TrafficSearchParameters.SEVERITY_CRITICAL,
     *   TrafficSearchParameters.SEVERITY_MAJOR,
     *   TrafficSearchParameters.SEVERITY_MINOR
     *   TrafficSearchParameters.SEVERITY_LOW_IMPACT
     *
     * @param severity severity level
     *
     */
    public void setSeverity(String severity) {
        ((TrafficSearchFilter) searchFilter).setSeverity(severity);
    }
}
