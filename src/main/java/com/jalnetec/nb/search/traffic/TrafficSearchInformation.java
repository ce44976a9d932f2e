package com.jalnetec.nb.search.traffic;

import com.jalnetec.nb.data.TrafficIncidentPOI;
import com.jalnetec.nb.search.SearchInformation;

/**
 * TrafficSearchInformation interface.
 * <br><br> Contains TrafficIncidentPOI search result.
 */
public interface TrafficSearchInformation extends SearchInformation {
    /**
     * Get POI from result
     *
     * @param index the index of POI to return
     */
    TrafficIncidentPOI getPOI(int index) throws IndexOutOfBoundsException;

    /**
     * Get number of POIs returned
     */
    int getResultCount();
}
