/*
 * Receives a RasterMapHandler's map together with POI and traffic search results in one callback,
 * plus the common request life-cycle events.
 */
package com.jalnetec.nb.map;

import com.jalnetec.nb.NBHandlerListener;
import com.jalnetec.nb.search.poi.POISearchInformation;
import com.jalnetec.nb.search.traffic.TrafficSearchInformation;

public interface RasterMapListener extends NBHandlerListener {

	public void onMap(RasterMapInformation mapInformation, POISearchInformation poiInformation, TrafficSearchInformation trafficInformation, RasterMapHandler handler);
}
