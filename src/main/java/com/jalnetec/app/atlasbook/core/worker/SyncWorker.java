/*
 * Drives a two-step sync for subclasses. startSync asks the server for the status of the sections
 * named by getSyncStatusParameters. onStatusUpdate then calls fireSync when the subclass's
 * needDownload or any pending local change calls for it, and otherwise reports an empty result
 * through statusGetResult. The same object listens to both the status request and the sync
 * request, and every request callback maps to a status code on the one stored listener.
 */
package com.jalnetec.app.atlasbook.core.worker;

import com.jalnetec.ab.sync.SyncData;
import com.jalnetec.ab.sync.SyncHandler;
import com.jalnetec.ab.sync.SyncItem;
import com.jalnetec.ab.sync.SyncListener;
import com.jalnetec.ab.sync.SyncStatusHandler;
import com.jalnetec.ab.sync.SyncStatusInformation;
import com.jalnetec.ab.sync.SyncStatusParameters;
import com.jalnetec.app.atlasbook.core.interfaces.SdkRequestListener;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.pal.IPAL;
import com.jalnetec.pal.android.PALImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * SyncWorker is the super class of sync feature. It first requests the sync
 * status from the server and starts a full sync only when local changes need
 * to be uploaded or the server has newer data.
 */
public abstract class SyncWorker implements SyncListener {

	/**
	 * Set by the subclass in initModGetterMaps during construction; needUpload walks every getter
	 * in it.
	 */
	protected Map<String, ModItemGetter> modGetters = null;
	/**
	 * Assigned in startSync. The request callbacks use it without a null check, so startSync must
	 * run before any request.
	 */
	protected SdkRequestListener listener;
	protected SyncHandler syncHandler;
	protected SyncStatusHandler syncStatusHandler;
	protected IPAL pal;

	protected abstract void initModGetterMaps();

	protected abstract void fireSync();

	protected abstract void statusGetResult(Integer[] fullItems);

	protected abstract String[] getSyncStatusParameters();

	protected abstract boolean needDownload(SyncStatusInformation[] serverStatus);

	public SyncWorker(IPAL pal) {
		this.pal = pal;
		// Calls a subclass method before the subclass's own field initializers have run.
		initModGetterMaps();
	}

	public void cancelSync(SdkRequestListener listener) {

		// Cancels only a request in progress, checking the status request first. A given listener
		// replaces the stored one so the cancellation callback reaches it. With nothing running,
		// it is told code 0 at once and is not stored.
		if (syncStatusHandler != null && syncStatusHandler.isRequestInProgress()) {
			syncStatusHandler.cancelRequest();
			if (listener != null) {
				this.listener = listener;
			}
		} else if (syncHandler != null && syncHandler.isRequestInProgress()) {
			syncHandler.cancelRequest();
			if (listener != null) {
				this.listener = listener;
			}
		} else if (listener != null) {
			listener.requstStatusChanged(0, 0, null);
		}
	}

	public void startSync(SdkRequestListener listener) {
		this.listener = listener;
		syncStatusHandler = SyncStatusHandler.getHandler(this, ((PALImpl) pal).getNBContext());
		syncStatusHandler.startRequest(new SyncStatusParameters(getSyncStatusParameters()));
	}

	// This method is a call back from sdk, when on sync status get triggered
	// from the sdk.
	@Override
	public void onStatusUpdate(SyncStatusInformation[] syncStatusInformation, SyncStatusHandler syncHandler) {
		Nimlog.i(this, this.getClass() + " onStatusUpdate");
		if (needSync(syncStatusInformation)) {
			fireSync();
		} else {
			statusGetResult(new Integer[0]);
		}
	}

	/*
	 * Add all updated places of the getter to the sync data
	 */
	protected int fillInUpdatedItems(SyncData syncData, ModItemGetter itemGetter) {
		int counter = 0;
		HashMap<String, Place> mapping = itemGetter.getUpdatedItems();

		for (String syncItemId : mapping.keySet()) {
			Place p = mapping.get(syncItemId);
			// Updated items are keyed by their server sync item ID and sent with flag false.
			// Inserted items below use the local place ID and flag true, and deleted items carry
			// only the ID.
			SyncItem item = new SyncItem(p, syncItemId, p.getClientModTime(), false);
			syncData.addSyncItem(item);
			counter++;
		}
		return counter;
	}

	/*
	 * Add all deleted places of the getter to the sync data
	 */
	protected int fillInDeletedItems(SyncData syncData, ModItemGetter itemGetter) {
		int counter = 0;
		ArrayList<String> places = itemGetter.getDeletedItems();
		for (String syncItemId : places) {
			SyncItem item = new SyncItem(syncItemId);
			syncData.addSyncItem(item);
			counter++;
		}
		return counter;
	}

	/*
	 * Add all inserted places of the getter to the sync data
	 */
	protected int fillInInsertedItems(SyncData syncData, ModItemGetter itemGetter) {
		int counter = 0;
		ArrayList<Place> placeList = itemGetter.getInsertedItems();
		for (Place p : placeList) {
			SyncItem item = new SyncItem(p, "" + p.getId(), p.getClientModTime(), true);
			syncData.addSyncItem(item);
			counter++;
		}
		return counter;
	}

	private boolean needUpload() {
		boolean needUpload = false;
		// True when any getter has at least one insert, delete or update.
		for (ModItemGetter mg : modGetters.values()) {
			boolean tmp = (mg.getInsertedCount() > 0)
					|| (mg.getDeletedCount() > 0)
					|| (mg.getUpdatedCount() > 0);
			needUpload = (needUpload || tmp);
		}

		return needUpload;
	}

	private boolean needSync(SyncStatusInformation[] serverStatus) {
		// needDownload is always evaluated, so if a subclass throws there, no sync starts even
		// when uploads are pending.
		boolean needDownload = needDownload(serverStatus);
		boolean needUpload = needUpload();
		return needDownload || needUpload;
	}

	@Override
	public void onRequestCancelled(NBHandler handler) {
		// The handler argument is not examined, so the status request and the sync request report
		// the same codes.
		listener.requstStatusChanged(0, 0, null);
		Nimlog.v(this, "onRequestCancelled callback");

	}

	@Override
	public void onRequestComplete(NBHandler handler) {
		listener.requstStatusChanged(1, 0, null);
		Nimlog.v(this, "onRequestComplete callback");

	}

	@Override
	public void onRequestError(NBException exception, NBHandler handler) {
		Nimlog.e(this, "Error is: " + exception.getErrorCode());
		listener.requstStatusChanged(3, 0, new NimExceptionReply(exception));
	}

	@Override
	public void onRequestProgress(int percentage, NBHandler handler) {
		listener.requstStatusChanged(2, percentage, null);
		Nimlog.v(this, "onRequestProgress callback" + percentage);
	}

	@Override
	public void onRequestStart(NBHandler handler) {
		listener.requstStatusChanged(4, 0, null);

	}

	@Override
	public void onRequestTimedOut(NBHandler handler) {
		listener.requstStatusChanged(5, 0, null);
	}

}
