/*
 * Receives a TrafficSearchHandler's results, plus the common request life-cycle events.
 */
package com.jalnetec.nb.search.traffic;

import com.jalnetec.nb.NBHandlerListener;

public interface TrafficSearchListener extends NBHandlerListener {

	public void onTrafficSearch(TrafficSearchInformation information, TrafficSearchHandler handler);
}
