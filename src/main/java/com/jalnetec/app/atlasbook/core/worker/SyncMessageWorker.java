package com.jalnetec.app.atlasbook.core.worker;

import com.jalnetec.ab.sync.SyncData;
import com.jalnetec.ab.sync.SyncHandler;
import com.jalnetec.ab.sync.SyncInformation;
import com.jalnetec.ab.sync.SyncItem;
import com.jalnetec.ab.sync.SyncParameters;
import com.jalnetec.ab.sync.SyncStatusInformation;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.SdkRequestListener;
import com.jalnetec.app.atlasbook.core.persistence.PlaceMessageMgr;
import com.jalnetec.app.atlasbook.core.sdk.SyncMessageReply;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.pal.IPAL;
import com.jalnetec.pal.android.PALImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Synchronizes the place message inbox with the server: inbox messages deleted here are deleted
 * there, and messages new there are stored here. The reply carries the size of the server inbox.
 */
public class SyncMessageWorker extends SyncWorker {
	private static final String INBOX = "inbox";

	/**
	 * The local inbox size when the sync starts, replaced by the server's count once it syncs.
	 */
	private int inboxSize;

	public SyncMessageWorker(IPAL pal) {
		super(pal);
	}

	public void syncStatusPlaceInbox(SdkRequestListener listener) {
		inboxSize = getPlaceMsgMgr().getTotalReceivePlaceMsg();
		startSync(listener);
	}

	public void cancelRequest(SdkRequestListener listener) {
		cancelSync(listener);
	}

	private PlaceMessageMgr getPlaceMsgMgr() {
		return UiEngine.getInstance().getDBEngine().getPlaceMsgMgr();
	}

	@Override
	protected void initModGetterMaps() {
		modGetters = new HashMap<String, ModItemGetter>();
		modGetters.put(INBOX, new InboxModGetter());
	}

	@Override
	protected void fireSync() {
		PreferenceEngine pref = PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt());
		SyncData inbox = new SyncData(INBOX, pref.getSyncMessageLastGen(), pref.getSyncMessageLastID());
		fillInDeletedItems(inbox, modGetters.get(INBOX));
		syncHandler = SyncHandler.getHandler(this, ((PALImpl) pal).getNBContext());
		syncHandler.startRequest(new SyncParameters(new SyncData[] { inbox }));
	}

	@Override
	protected void statusGetResult(Integer[] fullItems) {
		listener.requstStatusChanged(6, 0, new SyncMessageReply(inboxSize));
	}

	@Override
	protected String[] getSyncStatusParameters() {
		return new String[] { INBOX };
	}

	@Override
	protected boolean needDownload(SyncStatusInformation[] serverStatus) {
		boolean needDownload = false;
		for (SyncStatusInformation server : serverStatus) {
			if (server.getSyncName().trim().equalsIgnoreCase(INBOX)) {
				needDownload = server.getSyncGeneration() > PreferenceEngine.getInstance(
						UiEngine.getInstance().getAppContenxt()).getSyncMessageLastGen();
			}
		}
		return needDownload;
	}

	/**
	 * Added items are stored as unread inbox messages and deleted ones removed. The pending
	 * deletions were sent with this sync, so they are cleared once it succeeds; the new generation
	 * is saved unless a message could not be stored.
	 */
	@Override
	public void onSync(SyncInformation[] syncInformation, SyncHandler syncHandler) {
		Nimlog.i(this, "OnSync");
		for (SyncInformation info : syncInformation) {
			if (info == null || !info.getName().equalsIgnoreCase(INBOX)) {
				continue;
			}
			inboxSize = info.getServerPlacesCount();
			if (info.hasSyncFailed()) {
				continue;
			}
			modGetters.get(INBOX).clearAll();
			boolean insertFailed = false;
			for (int i = 0; i < info.getSyncCount(); i++) {
				SyncItem item = info.getSyncItem(i);
				if (item.getSyncType() == SyncItem.SYNC_ADD && item.getPlaceMessageInfo() != null) {
					try {
						// A sync retried after a failed insert brings the stored ones again.
						getPlaceMsgMgr().deleteInboxByServerId(item.getId());
						getPlaceMsgMgr().insertInboxPlaceMsg(item.getId(), item.getPlaceMessageInfo());
					} catch (NimAppException e) {
						Nimlog.e(this, "Unable to persist to local db");
						insertFailed = true;
					}
				} else if (item.getSyncPlace() == null) {
					getPlaceMsgMgr().deleteInboxByServerId(item.getId());
				}
			}
			if (!insertFailed) {
				PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt())
						.saveSyncMessagePrference(info.getGeneration(), info.getId());
			}
		}
		statusGetResult(new Integer[0]);
	}

	/**
	 * Reports the server ids of inbox messages deleted here; nothing is inserted or updated.
	 */
	private static class InboxModGetter implements ModItemGetter {
		public ArrayList<String> getDeletedItems() {
			String[] ids = PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt())
					.getDeletePlaceMessageIds();
			return ids == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(ids));
		}

		public ArrayList<Place> getInsertedItems() {
			return new ArrayList<Place>();
		}

		public HashMap<String, Place> getUpdatedItems() {
			return new HashMap<String, Place>();
		}

		public void clearAll() {
			PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).clearDeletePlaceMessageIds();
		}

		public int getInsertedCount() {
			return 0;
		}

		public int getUpdatedCount() {
			return 0;
		}

		public int getDeletedCount() {
			return getDeletedItems().size();
		}
	}
}
