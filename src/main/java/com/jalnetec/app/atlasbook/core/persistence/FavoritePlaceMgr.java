package com.jalnetec.app.atlasbook.core.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.nb.data.Location;

import java.util.ArrayList;

/**
 * The Favorites table. An edited favorite that was synced before is recorded as changed and goes
 * to the server again as a new item.
 */
public class FavoritePlaceMgr extends PlaceTableMgr<FavoritePlace> {

	public FavoritePlaceMgr(Context context) {
		super(context, "Favorites");
	}

	@Override
	protected FavoritePlace read(Cursor c) {
		FavoritePlace place = DBOpenHelper.readPlace(c, new FavoritePlace());
		place.setStoreID(place.getId());
		place.setPhoneNum(DBOpenHelper.text(c, "phoneNum"));
		return place;
	}

	private ContentValues values(FavoritePlace place) {
		ContentValues v = DBOpenHelper.placeValues(place);
		v.put("phoneNum", place.getPhoneNumber());
		return v;
	}

	public long insert(FavoritePlace place) throws NimAppException {
		return insertRow(values(place));
	}

	public void update(FavoritePlace place, int id) throws NimAppException {
		recordSyncItemId(id, PreferenceEngine.UPDATED_SYNC_ITEM_FAVOURITE);
		ContentValues v = values(place);
		v.putNull("syncItemId");
		if (db().update("Favorites", v, "_id = ?", new String[] { String.valueOf(id) }) != 1) {
			throw new NimAppException(DB_ERROR, this);
		}
	}

	public void delete(int id) {
		deleteRow(id, PreferenceEngine.DELETED_SYNC_ITEM_FAVOURITE);
	}

	/**
	 * Updates the favorite of the same name and position, or adds a new one.
	 */
	public void saveFavor(FavoritePlace place) throws NimAppException {
		int id = favoriteAlreadyInDB(place.getName(), place.getLocation());
		if (id == -1) {
			insert(place);
		} else {
			update(place, id);
		}
	}

	/**
	 * The store id of the favorite with this name and position, or -1.
	 */
	public int favoriteAlreadyInDB(String name, Location location) {
		return findPlace(name, location);
	}

	public ArrayList<FavoritePlace> fetchAll() {
		return query(null, null, null);
	}
}
