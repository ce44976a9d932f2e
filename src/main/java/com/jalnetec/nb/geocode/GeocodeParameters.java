package com.jalnetec.nb.geocode;

import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.ResultSlice;

/**
 * <code>GeocodeParameters</code> object wraps all the geocode request
 * parameters
 */
public class GeocodeParameters {
    public static final byte NEXT = 1;
    public static final byte PREVIOUS = 2;

    private Location location;
    private ResultSlice resultSlice;
    private boolean routable = false;

    private static final int DEFAULT_SLICE_RESULTS = 10;

    public GeocodeParameters(Location location) {
        // A new query asks for the first page, the slice from 0 to 10.
        resultSlice = new ResultSlice(0, DEFAULT_SLICE_RESULTS);
        this.location = location;
    }

    /**
     * The contructor that takes next/prev constants for fetching more results.
     */
    public GeocodeParameters(Location location, GeocodeInformation outData,
            byte iterationMode) {
            this.location = location;
            if(iterationMode == NEXT){
                // NEXT pages forward from the previous slice's end. For example, after 0..10 it
                // asks for 10..20. outData must carry a result slice.
                resultSlice = new ResultSlice(outData.getResultSlice().getEnd(),
                    outData.getResultSlice().getEnd() + DEFAULT_SLICE_RESULTS);
            }
            else{
                // Any mode other than NEXT pages backward from the previous slice's start. For
                // example, after 10..20 it asks for 0..10.
                resultSlice = new ResultSlice(outData.getResultSlice().getStart() -
                     DEFAULT_SLICE_RESULTS, outData.getResultSlice().getStart());
            }
        }

    /** gets the Location object from the GeocodeParameters object
     * @return Location object if the GeocodeParameters object has one set,
     * null if not
     */
    public Location getLocation() {
        return location;
    }

    /** sets the Location object to the GeocodeParameters object */
    public void setLocation(Location loc){
        location = loc;
    }

    /** gets the ResultSlice from the GeocodeParameters object
     * @return ResultSlice object if the GeocodeParameters object has one set,
     * null otherwise
     */
    public ResultSlice getResultSlice() {
        return resultSlice;
    }

    /** sets the ResultSlice to the GeocodeParameters object */
    public void setResultSlice(ResultSlice resultSlice) {
        this.resultSlice = resultSlice;
    }
}
