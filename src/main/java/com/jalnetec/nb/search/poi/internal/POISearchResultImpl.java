package com.jalnetec.nb.search.poi.internal;

import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.search.poi.POISearchInformation;

import java.util.Vector;

/**
 * POISearchResultImpl.
 * <br><br> Implementation of the POISearchInformation
 *
 */
public class POISearchResultImpl implements POISearchInformation {
    /**
     * Protected, so subclasses may fill or read the list directly instead of through addPOI.
     */
    protected Vector pois = new Vector();

    private Object resultState;

    private boolean exhausted;


    /**
     * Creates an empty result
     */
    public POISearchResultImpl() {
        super();
    }

    /**
     * Get POI from result
     *
     * @param index the index of POI to return
     *
     * @see com.jalnetec.nb.data.POI
     */
    public POI getPOI(int index) throws IndexOutOfBoundsException {

        // An index outside 0 to getResultCount()-1 throws ArrayIndexOutOfBoundsException, a
        // subclass of IndexOutOfBoundsException.
        return (POI) pois.elementAt(index);
    }

    /**
     * Get number of POIs returned
     *
     */
    public int getResultCount() {

        return pois.size();
    }

    /**
     * Add POI to result
     *
     * @param poi POI object
     *
     * @see com.jalnetec.nb.data.POI
     */
    public void addPOI(POI poi) {

        pois.addElement(poi);
    }

    public Object getResultState() {
        return resultState;
    }
    /**
     * exhausted defaults to false, so a result never given setExhausted reports more results.
     */
    public boolean hasMoreResults() {
        return !exhausted;
    }


    public void setResultState(Object resultState) {
        this.resultState = resultState;
    }

    public void setExhausted(boolean exhausted) {
        this.exhausted = exhausted;
    }
}
