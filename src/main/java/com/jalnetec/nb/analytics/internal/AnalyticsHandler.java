package com.jalnetec.nb.analytics.internal;

import com.jalnetec.nb.NBHandler;

public interface AnalyticsHandler extends NBHandler {
	
	/**
	 * Starts an analytics request; the implementation allows only one at a time.
	 */
	public void startRequest(AnalyticsParameters param);

}
