package com.jalnetec.nb.analytics.internal;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBHandler;

/**
 * Base for analytics handlers. getAnalyticsHandler is the factory that callers use to obtain one.
 */
public abstract class StatisticsHandler implements NBHandler {
	/**
	 * Creates an instance of {@link AnalyticsHandler}.
	 * 
	 * @param listener
	 *            An implementation of {@link AnalyticsListener} that will be
	 *            notified when the request status changes due to various reasons.
	 *            Cannot be null.
	 * @param nbContext
	 *            An instance of {@link NBContext}. Cannot be null or invalid.
	 * @return An instance of {@link AnalyticsHandler} that can be used to
	 *  perform sending Analytics Data. 
	 */
	public static AnalyticsHandler getAnalyticsHandler(AnalyticsListener listener, NBContext nbContext) {
		// Every call builds a new handler. Its constructor throws when the listener or context is
		// null or invalid.
		return (new AnalyticsHandlerImpl(listener, nbContext));
	}
	
	protected StatisticsHandler() {		
	}
	
	public abstract boolean isRequestInProgress();
	
	public abstract void cancelRequest();
}
