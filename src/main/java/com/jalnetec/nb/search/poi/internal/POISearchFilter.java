package com.jalnetec.nb.search.poi.internal;

import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.search.SearchFilter;

/**
 * POISearchFilter.
 * <br>
 *
 * Add POI search specific filters used to internal request 
 * <br><br>
 */
public class POISearchFilter extends SearchFilter {

    /**
     * Pair values are strings, so the rating flag is stored as the text "true" or "false".
     */
    private final static String TRUE = "true";
    private final static String FALSE = "false";
    private final static String ALL_RESULT_STYLE = "all";

    /**
     * default constructor
     */
    public POISearchFilter() {
        super();
        // Both the POI and traffic filters default to the "all" result style.
        resultStyle = ALL_RESULT_STYLE;
    }
    
    /**
     * Set poi rating if the provider supports it
     *
     * @param enabled indicates whether poi rating should be enabled
     */
    public void setPOIRating(boolean enabled) {
        updateSearchPair(new Pair("rating", enabled ? TRUE : FALSE));
    }

}
