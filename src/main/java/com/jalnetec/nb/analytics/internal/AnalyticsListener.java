/*
 * Receives the AnalyticsInformation an analytics request returns, with the handler that ran it.
 */
package com.jalnetec.nb.analytics.internal;

import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.NBHandlerListener;

public interface AnalyticsListener extends NBHandlerListener {
	public void onAnalyticsInformation(AnalyticsInformation information, NBHandler handler);
}
