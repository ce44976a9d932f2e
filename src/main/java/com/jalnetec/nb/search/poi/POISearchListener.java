/*
 * Receives a POISearchHandler's results, plus the common request life-cycle events.
 */
package com.jalnetec.nb.search.poi;

import com.jalnetec.nb.NBHandlerListener;

public interface POISearchListener extends NBHandlerListener {

	public void onLocalSearch(POISearchInformation information, POISearchHandler handler);
}
