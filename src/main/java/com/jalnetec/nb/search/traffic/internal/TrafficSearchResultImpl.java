package com.jalnetec.nb.search.traffic.internal;

import com.jalnetec.nb.data.TrafficIncidentPOI;
import com.jalnetec.nb.search.traffic.TrafficSearchInformation;

import java.util.Vector;

/**
 * TrafficSearchResultImpl.
 * <br><br>
 * Implementation of traffic incidents search result
 */
public class TrafficSearchResultImpl implements TrafficSearchInformation {
    private Vector pois = new Vector();

    private Object resultState;

    private boolean exhausted;


    /**
     * Creates an empty result
     */
    public TrafficSearchResultImpl() {
        super();
    }

    /**
     * Contructor to init pois from parameter
     */
    public TrafficSearchResultImpl(Vector pois) {
        // The Vector is stored by reference, not copied, so addPOI adds to the caller's list. A
        // null argument gives a result count of 0.
        this.pois = pois;
    }

    /**
     * Get POI from result
     *
     * @param index the index of POI to return
     * {@link com.jalnetec.nb.data.TrafficIncidentPOI}
     */      
    public TrafficIncidentPOI getPOI(int index) throws IndexOutOfBoundsException {
        return (TrafficIncidentPOI) pois.elementAt(index);
    }

    /**
     * Get number of POIs returned
     */
    public int getResultCount() {
        // Covers a null Vector stored by the second constructor.
        return pois == null ? 0 : pois.size();
    }

    /**
     * Add POI to result
     *
     * @param poi POI object
     */
    public void addPOI(TrafficIncidentPOI poi) {
        pois.addElement(poi);
    }

    public Object getResultState() {
        return resultState;
    }

    public boolean hasMoreResults() {
        return !exhausted;
    }

    /**
     * Package-private, so only classes in this package set the state and exhaustion.
     */
    void setResultState(Object resultState) {
        this.resultState = resultState;
    }

    void setExhausted(boolean exhausted) {
        this.exhausted = exhausted;
    }
}
