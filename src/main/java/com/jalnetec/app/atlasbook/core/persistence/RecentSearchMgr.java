package com.jalnetec.app.atlasbook.core.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.nb.data.Place;

/**
 * The Recents table: places the user has looked at, newest last used first when fetched by
 * "clientModTime" descending.
 */
public class RecentSearchMgr extends PlaceTableMgr<Place> {

	public RecentSearchMgr(Context context) {
		super(context, "Recents");
	}

	@Override
	protected Place read(Cursor c) {
		return DBOpenHelper.readPlace(c, new Place());
	}

	public long insert(Place place) throws NimAppException {
		return insert(place, true);
	}

	/**
	 * A place the user used now (local) replaces its earlier entry and is stamped with the
	 * current time. A place from the server that is already here is not stored again: -1.
	 */
	public long insert(Place place, boolean local) throws NimAppException {
		int id = findPlace(place.getName(), place.getLocation());
		ContentValues v = DBOpenHelper.placeValues(place);
		if (local) {
			if (id != -1) {
				deleteRow(id, PreferenceEngine.DELETED_SYNC_ITEM_RECENT);
			}
			v.put("clientModTime", System.currentTimeMillis());
		} else if (id != -1) {
			return -1;
		}
		return insertRow(v);
	}
}
