/*
 * Reports local favorite-place changes for a sync. Deletions come from the preference store's
 * changed-sync list under key 1, insertions are the database favorites that have no sync item id
 * yet, and updates are always empty. clearAll clears only the deleted list.
 */
package com.jalnetec.app.atlasbook.core.worker;

import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.persistence.FavoritePlace;
import com.jalnetec.nb.data.PhoneNumber;
import com.jalnetec.nb.data.Place;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class FavoriteModGetter
									implements ModItemGetter {

	public FavoriteModGetter() {
	}

	
	@Override
	public int getDeletedCount() {
		return getDeletedItems().size();
	}

	@Override
	public ArrayList<String> getDeletedItems() {
		String[] items = PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt())
			.getChangedSyncItems(1);
		ArrayList<String> list = new ArrayList<String>(Arrays.asList(items));
		return list;
	}

	@Override
	public int getInsertedCount() {
		return UiEngine
						.getInstance()
							.getDBEngine()
								.getFavoritePlaceManager()
									.countNullSyncItemId();
	}

	@Override
	public ArrayList<Place> getInsertedItems() {
		ArrayList<FavoritePlace> favPlaList = UiEngine
															.getInstance()
																.getDBEngine()
																	.getFavoritePlaceManager()
																		.fetchNullSyncItemId();
		ArrayList<Place> placeList = new ArrayList<Place>();
		for (FavoritePlace p : favPlaList) {
			// Rebuilds the place's own number as a PhoneNumber and puts it at index 0, replacing
			// the first entry or adding one when there is none. This changes the fetched objects
			// themselves.
			PhoneNumber ph = new PhoneNumber(0, "", "", p.getPhoneNumber());
			if (p.getPhoneNumberCount() > 0)
				p.updatePhoneNumber(0, ph);
			else
				p.addPhoneNumber(ph);
			placeList.add(p);
		}
		return placeList;
	}

	@Override
	public int getUpdatedCount() {
		return 0;
	}

	@Override
	public HashMap<String, Place> getUpdatedItems() {
		return new HashMap<String, Place>();
	}

	public void clearDeleted() {
		PreferenceEngine.getInstance(UiEngine.getInstance().getAppContenxt())
		.clearChangedSyncItems(1);
	}
	
	public void clearInserted() {
		//Do nothing
	}
	
	public void clearUpdated() {
		//Do nothing
	}
	
	@Override
	public void clearAll() {
		clearDeleted();
	}

}
