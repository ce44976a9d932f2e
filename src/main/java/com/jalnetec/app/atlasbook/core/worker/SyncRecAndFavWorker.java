/*
 * Keeps recent and favorite places in step with the server by filling the base sync flow's hooks
 * for two sections, "recents" and "favorites". fireSync packs each section's last stored
 * generation and ID, plus local inserts, deletes and updates, into one request. onSync then writes
 * the server's sections through one persister per section and reports through statusGetResult.
 * recentCount and favoriteCount span both halves: they add up uploaded and downloaded items, then
 * reset once reported. A section's generation is saved only after its places were written without
 * an insert failure, and needDownload compares the server against that saved value on the next
 * run.
 */
package com.jalnetec.app.atlasbook.core.worker;

import com.jalnetec.ab.sync.SyncData;
import com.jalnetec.ab.sync.SyncHandler;
import com.jalnetec.ab.sync.SyncInformation;
import com.jalnetec.ab.sync.SyncItem;
import com.jalnetec.ab.sync.SyncParameters;
import com.jalnetec.ab.sync.SyncStatusInformation;
import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.persistence.FavoritePlace;
import com.jalnetec.app.atlasbook.core.sdk.SyncFavAndRecentReply;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.pal.IPAL;
import com.jalnetec.pal.android.PALImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/*
 * Class SyncRecAndFavWorker synchronizes recent and favorite places with the server.
 */
public class SyncRecAndFavWorker extends SyncWorker {
	/**
	 * Sum of recent items sent by fireSync and recent places newly inserted in onSync;
	 * statusGetResult reports it and resets it.
	 */
	private int recentCount = 0;
	/**
	 * Same for favorites, except that the download side counts every type-1 item, whether or not
	 * it gets stored.
	 */
	private int favoriteCount = 0;

	public SyncRecAndFavWorker(IPAL pal) {
		super(pal);
	}

	@Override
	protected void initModGetterMaps() {
		// Runs from the base constructor, before this class's field initializers, so it must not
		// rely on recentCount or favoriteCount. The keys must match the section names used in
		// fireSync, needDownload and onSync.
		modGetters = new HashMap<String, ModItemGetter>();
		modGetters.put("recents", new RecentModGetter());
		modGetters.put("favorites", new FavoriteModGetter());
	}

	@Override
	protected void fireSync() {
		// Each section starts from the generation and ID the persisters saved after their last
		// download without an insert failure.
		SyncData rec = new SyncData("recents",
				PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getSyncRecentLastGen(),
				PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getSyncRecentLastID());

		SyncData fav = new SyncData("favorites",
				PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getSyncFavoriteLastGen(),
				PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getSyncFavoriteLastID());
		SyncData[] sd = {rec, fav};
		// The fill-in methods return how many items they added, so the counts already include
		// uploaded changes before any reply arrives. Example: 2 new and 1 deleted recent give
		// recentCount 3 here.
		recentCount += (fillInInsertedItems(rec, modGetters.get("recents")));
		recentCount += (fillInDeletedItems(rec, modGetters.get("recents")));
		recentCount += (fillInUpdatedItems(rec, modGetters.get("recents")));
		favoriteCount += (fillInInsertedItems(fav, modGetters.get("favorites")));
		favoriteCount += (fillInDeletedItems(fav, modGetters.get("favorites")));
		favoriteCount += (fillInUpdatedItems(fav, modGetters.get("favorites")));
		// A new sync handler is taken for each run, with this worker as its listener.
		syncHandler = SyncHandler.getHandler(this, ((PALImpl) pal).getNBContext());
		syncHandler.startRequest(new SyncParameters(sd));
	}

	@Override
	protected void statusGetResult(Integer[] fullItems) {
		// Sends the counts and the full-flag indices with status code 6, then zeroes the counts so
		// the next run starts from nothing. Also called directly when the status check finds
		// nothing to sync.
		SyncFavAndRecentReply reply = new SyncFavAndRecentReply();
		reply.setFavoriteCount(favoriteCount);
		reply.setRecentCount(recentCount);
		reply.setFullFlag(fullItems);
		listener.requstStatusChanged(6, 0, reply);
		recentCount = 0;
		favoriteCount = 0;
	}

	@Override
	protected String[] getSyncStatusParameters() {
		// Section names sent in the status request; needDownload matches the same strings.
		return new String[]{"recents",
				"favorites"};
	}

	@Override
	protected boolean needDownload(SyncStatusInformation[] serverStatus) {
		boolean recentNeedDownload = false;
		boolean favoriteNeedDownload = false;
		// A section needs download when the server generation is above the stored one, e.g. server
		// recents at 7 against a stored 5. A repeated name overwrites the earlier result, and any
		// other name throws IllegalArgumentException.
		for (SyncStatusInformation server : serverStatus) {
			if (server.getSyncName().trim().equalsIgnoreCase("recents")) {
				if (server.getSyncGeneration() > PreferenceEngine.getInstance(
						UiEngine.getInstance().getAppContenxt()).getSyncRecentLastGen()) {
					recentNeedDownload = true;
				} else {
					recentNeedDownload = false;
				}
			} else if (server.getSyncName().trim().equalsIgnoreCase(
					"favorites")) {
				if (server.getSyncGeneration() > PreferenceEngine.getInstance(
						UiEngine.getInstance().getAppContenxt()).getSyncFavoriteLastGen()) {
					favoriteNeedDownload = true;
				} else {
					favoriteNeedDownload = false;
				}
			} else {
				throw new IllegalArgumentException("Method not implemented yet!");
			}
		}
		return (recentNeedDownload || favoriteNeedDownload);
	}

	//This method is a call back from sdk, when on sync triggered from the sdk.
	@Override
	public void onSync(SyncInformation[] syncInformation, SyncHandler syncHandler) {
		// Gets 0 for recents and 1 for favorites when that section's persister returns true.
		ArrayList<Integer> fullItems = new ArrayList<Integer>();
		try {
			Nimlog.i(this, "OnSync");

			boolean excessive;
			for (int i = 0; i < syncInformation.length; i++) {
				// A failed section is skipped whole: its getter's clearAll is not called and its
				// generation is not saved.
				if (syncInformation[i].hasSyncFailed()) {
					continue;
				}
				if (syncInformation[i].getName().equals("recents")) {
					modGetters.get("recents").clearAll();
					excessive = new RecentPersister(syncInformation[i]).persist();
					if (excessive) {
						fullItems.add(0);
					}
				} else if (syncInformation[i].getName().equals("favorites")) {
					modGetters.get("favorites").clearAll();
					excessive = new FavoritePersister(syncInformation[i]).persist();
					if (excessive) {
						fullItems.add(1);
					}
				} else {
					throw new IllegalArgumentException();
				}
			}
		} finally {
			// Placed in finally so the listener gets a result even when a persister or an unknown
			// section name throws; fullItems then holds only the sections finished before that.
			statusGetResult(fullItems.toArray(new Integer[0]));
		}

	}

	/**
	 * Writes one favorites section locally; the constructor rejects any other section name.
	 */
	private class FavoritePersister {
		SyncInformation info = null;
		boolean insertFailed = false;

		public FavoritePersister(SyncInformation syncInformation) {
			if (!syncInformation.getName().equalsIgnoreCase("favorites")) {
				throw new IllegalArgumentException();
			}
			info = syncInformation;
		}

		public boolean persist() {
			persistSyncItemId();
			boolean needConfirm;
			// At 200 or more server places, the download is written only when no favorites are
			// stored locally, and true is returned either way. Example: 250 on the server and 3
			// local means nothing is inserted, the generation is not saved, and onSync flags index
			// 1.
			if (info.getServerPlacesCount() >= 200) {
				boolean hasNoLocalData = (UiEngine.getInstance().getDBEngine().getFavoritePlaceManager().fetchAll()
						.size() == 0);
				if (hasNoLocalData) {
					persistDownloadedPlaces();
					updateLocalVersionlabel();
				}
				needConfirm = true;
			} else {
				persistDownloadedPlaces();
				updateLocalVersionlabel();
				needConfirm = false;
			}
			return needConfirm;
		}

		private void updateLocalVersionlabel() {
			// After an insert failure the old generation stays, so the next needDownload still
			// sees the server as newer.
			if (insertFailed) {
				return;
			}
			PreferenceEngine.getInstance(
					UiEngine.getInstance().getAppContenxt())
					.saveSyncFavoritePreference(info.getGeneration(), info.getId());
		}

		private void persistSyncItemId() {
			// Keys are local place IDs and values are server sync item IDs; each pair is written
			// back to the stored favorite. This runs before any download, and also when persist
			// skips the download.
			Hashtable idMapping = info.getClientServerMappings();
			for (Object e : idMapping.entrySet()) {
				Map.Entry mapping = (Map.Entry) e;
				String localId = (String) mapping.getKey();
				if (localId == null) {
					String msg = "the local place id returned from server cannot be changed to a integer, please check it.";
					Nimlog.e(this, msg);
					continue;
				}
				String syncItemId = (String) mapping.getValue();
				UiEngine.getInstance().getDBEngine().getFavoritePlaceManager().writeBackSyncItemId(localId, syncItemId);
			}
		}

		/**
		 * Type 1 adds a place. Types 2 and 3 are ignored here, and any other type is only logged.
		 * favoriteCount counts every type-1 item, including ones already stored with the same name
		 * and location. A failed insert is logged, the loop goes on and the generation is not saved.
		 */
		private void persistDownloadedPlaces() {
			for (int i = 0; i < info.getSyncCount(); i++) {
				SyncItem item = info.getSyncItem(i);
				Place p = item.getSyncPlace();
				if (item.getSyncType() == 1) {
					try {
						favoriteCount++;
						// A result of 0 or less means no favorite with this name and location is
						// stored. Only then is the place inserted, with its first phone number if
						// it has one, and linked to the server ID through its new local ID as a
						// string.
						if (UiEngine.getInstance().getDBEngine().getFavoritePlaceManager().favoriteAlreadyInDB(p
								.getName(), p.getLocation()) <= 0) {
							FavoritePlace favoritePlace = new FavoritePlace(p);
							if (p.getPhoneNumberCount() > 0) {
								favoritePlace.setPhoneNum(p.getPhoneNumber(0).getNumber());
							}
							long localId = UiEngine.getInstance().getDBEngine().getFavoritePlaceManager().insert(
									favoritePlace);
							UiEngine.getInstance().getDBEngine().getFavoritePlaceManager().writeBackSyncItemId(
									"" + localId, item.getId());
						}
					} catch (NimAppException e) {
						Nimlog.e(this, "Unable to persist to local db");
						insertFailed = true;
					}
				} else if (item.getSyncType() != 2 &&
						item.getSyncType() != 3) {
					Nimlog.w(this, "unexpected value, unkown action ");
				}
			}

		}
	}

	/**
	 * Does the same for the recents section, with no size limit.
	 */
	private class RecentPersister {
		SyncInformation info = null;
		boolean insertFailed = false;

		public RecentPersister(SyncInformation syncInformation) {
			if (!syncInformation.getName().equalsIgnoreCase("recents")) {
				throw new IllegalArgumentException();
			}
			info = syncInformation;
		}

		boolean persist() {
			// The order here is download, then ID mappings, then generation. persist always
			// returns false, so recents never appear in fullItems.
			persistDownloadedPlaces();
			persistSyncItemId();
			updateLocalVersionlabel();
			return false;
		}

		private void persistDownloadedPlaces() {
			for (int i = 0; i < info.getSyncCount(); i++) {
				SyncItem item = info.getSyncItem(i);
				Place p = item.getSyncPlace();
				if (item.getSyncType() == 1) {
					try {
						long localId = UiEngine.getInstance().getDBEngine().getRecentSearchMgr().insert(p, false);
						// An insert that returns -1 gets no ID write-back and is not counted in
						// recentCount.
						if (localId != -1) {
							UiEngine.getInstance().getDBEngine().getRecentSearchMgr().writeBackSyncItemId(
									"" + localId, item.getId());
							recentCount++;
						}
					} catch (NimAppException e) {
						Nimlog.e(this, "Unable to persist to local db");
						insertFailed = true;
					}
				} else if (item.getSyncType() != 2 &&
						item.getSyncType() != 3) {
					Nimlog.w(this, "unexpected value, unkown action ");
				}
			}
		}

		private void persistSyncItemId() {
			Hashtable idMapping = info.getClientServerMappings();
			for (Object e : idMapping.entrySet()) {
				Map.Entry mapping = (Map.Entry) e;
				String localId = (String) mapping.getKey();
				if (localId == null) {
					String msg = "the local place id returned from server cannot be changed to a integer, please check it.";
					Nimlog.e(this, msg);
					continue;
				}
				String syncItemId = (String) mapping.getValue();
				UiEngine.getInstance().getDBEngine().getRecentSearchMgr().writeBackSyncItemId(localId, syncItemId);
			}
		}

		private void updateLocalVersionlabel() {
			if (insertFailed) {
				return;
			}
			PreferenceEngine.getInstance(
					UiEngine.getInstance().getAppContenxt()).saveSyncRecentMsgPreference(info.getGeneration(),
					info.getId());
		}
	}
}
