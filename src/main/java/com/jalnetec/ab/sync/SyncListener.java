/*
 * Callback with two entry points, sync results and sync status (generation numbers), each passed
 * as an array with its handler.
 */
package com.jalnetec.ab.sync;

import com.jalnetec.nb.NBHandlerListener;

public interface SyncListener extends NBHandlerListener {

	public void onSync(SyncInformation[] information, SyncHandler handler);

	public void onStatusUpdate(SyncStatusInformation[] information, SyncStatusHandler handler);
}
