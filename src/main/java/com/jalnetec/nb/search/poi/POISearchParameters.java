package com.jalnetec.nb.search.poi;

import com.jalnetec.nb.search.SearchParameters;
import com.jalnetec.nb.search.poi.internal.POISearchFilter;
import com.jalnetec.pal.gps.Position;

/**
 * POISearchParamters.
 * <br><br> Used to input the parameters for Point of Interest (POI) Search.
 *
 */
public class POISearchParameters extends SearchParameters {

    /**
     * Create a POISearchParameters.
     *
     * @param currentLocation Current location of the device
     * @param searchScheme String identifying search scheme
     */
    public POISearchParameters(Position currentLocation, String searchScheme) {
        super(currentLocation);
        scheme = searchScheme;
        // Each parameters object gets its own filter, so result style starts as "all".
        searchFilter = new POISearchFilter();
        // Name and category start as empty strings rather than unset.
        setSearchName("");
        addSearchCategory("");
    }

}
