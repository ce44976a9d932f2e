/*
 * Reply bundling a raster map result with the POI and traffic search results obtained alongside
 * it, under type 1006.
 */
package com.jalnetec.app.atlasbook.core.sdk;

import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.nb.map.RasterMapInformation;
import com.jalnetec.nb.search.poi.POISearchInformation;
import com.jalnetec.nb.search.traffic.TrafficSearchInformation;

public class RasterMapReply implements ISdkReply {
    private static final int TYPE = 1006;
    private RasterMapInformation mMapResult ;
    private POISearchInformation mSearchInformation ;
    private TrafficSearchInformation mTrafficResults ;

    /**
     * Stores the three references exactly as passed with no checks, so a null argument is returned
     * as null by its getter.
     */
    public RasterMapReply(RasterMapInformation mapResult, POISearchInformation searchInformation,TrafficSearchInformation trafficResults) {
        mMapResult=mapResult;
        mSearchInformation = searchInformation;
        mTrafficResults = trafficResults ;
    }
    
    public int getType() {
        return TYPE ;
    }
    
    public RasterMapInformation getMapResult() {
        return mMapResult;
    }

    public POISearchInformation getSearchResult(){
        return mSearchInformation;
    }
    
    public TrafficSearchInformation getTrafficResult() {
        return mTrafficResults ;
    }
}
