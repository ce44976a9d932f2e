package com.jalnetec.nb.search.poi;

import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.search.SearchInformation;

/**
 * POISearchInformation interface.
 * <br><br> Contains POI search result.
 */
public interface POISearchInformation extends SearchInformation {
    /**
     * Get POI from result
     *
     * @param index the index of POI to return
     *
     */
    public POI getPOI(int index) throws IndexOutOfBoundsException;

    /**
     * Get number of POIs returned
     *
     */
    public int getResultCount();
}
