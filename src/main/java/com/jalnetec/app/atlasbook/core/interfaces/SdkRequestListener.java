package com.jalnetec.app.atlasbook.core.interfaces;

/**
 * Receives the progress of an SDK request: status 0 cancelled, 1 done, 2 progress (info holds the
 * percentage), 3 error, 4 started, 5 timed out, 6 result (reply holds it).
 */
public interface SdkRequestListener {
	public void requstStatusChanged(int status, int info, ISdkReply reply);
}
