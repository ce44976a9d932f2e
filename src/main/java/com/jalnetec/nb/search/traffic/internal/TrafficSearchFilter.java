package com.jalnetec.nb.search.traffic.internal;

import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.search.SearchFilter;

/**
 * TrafficSearchFilter.
 * <br>
 * Add traffic incident search specific filters used to internal request
 * <br><br>
 */
public class TrafficSearchFilter extends SearchFilter {

    private final static String ALL_RESULT_STYLE = "all";

    /**
     * default constructor
     */
    public TrafficSearchFilter() {
        // Result style defaults to "all", as in POISearchFilter.
        resultStyle = ALL_RESULT_STYLE;
    }

    /**
     * Set severity level filter. Severity level is one of the
     *   TrafficSearchParameters.SEVERITY_CRITICAL,
     *   TrafficSearchParameters.SEVERITY_MAJOR,
     *   TrafficSearchParameters.SEVERITY_MINOR
     *   TrafficSearchParameters.SEVERITY_LOW_IMPACT
     *
     * @param severity severity level
     */
    public void setSeverity(String severity) {
        // The value is passed unchecked, so any string is accepted, not only the SEVERITY_ codes.
        // clearAllSeverity removes every severity pair.
        updateSearchPair(new Pair("severity", severity));
    }

    /**
     * remove all severity filters set through setSeverity(String)
     */
    public void clearAllSeverity() {
        while (removePair("severity"));
    }


}
