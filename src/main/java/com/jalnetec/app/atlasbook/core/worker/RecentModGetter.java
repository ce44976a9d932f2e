/*
 * Supplies sync changes for recent searches. Deletions are item ids kept in preferences and read
 * with argument 0, insertions are database records with no sync item id, and updates are always
 * empty. Only the stored deletion ids are ever cleared: clearInserted and clearUpdated do nothing,
 * and clearAll clears deletions only.
 */
package com.jalnetec.app.atlasbook.core.worker;

import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.nb.data.Place;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class RecentModGetter implements ModItemGetter {

	
	public ArrayList<String> getDeletedItems() {
		String[] syncItemIds =PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getChangedSyncItems(0);
		// The fixed-size list from Arrays.asList is copied into an ArrayList, so callers can add
		// or remove items.
		ArrayList<String> list = new ArrayList<String>(Arrays.asList(syncItemIds));
		return list;
	}

	
	public ArrayList<Place> getInsertedItems() {
		ArrayList<Place> items = new ArrayList<Place>();
		items = UiEngine.getInstance().getDBEngine().getRecentSearchMgr().fetchNullSyncItemId();
		return items;
	}

	
	public HashMap<String, Place> getUpdatedItems() {
		HashMap<String, Place> map = new HashMap<String, Place>();
		//no update operation in recent
		return map;
	}

	
	public int getDeletedCount() {
		return PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).getChangedSyncItems(0).length;
	}

	
	public int getInsertedCount() {
		return UiEngine.getInstance().getDBEngine().getRecentSearchMgr().countNullSyncItemId();
	}

	
	public int getUpdatedCount() {
		//no update operation in recent
		return 0;
	}

	
	public void clearDeleted() {
		PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt()).clearChangedSyncItems(0);
	}

	
	public void clearInserted() {
	}

	
	public void clearUpdated() {
	}
	
	
	public void clearAll(){
		clearDeleted();
	}

}
