package com.jalnetec.app.atlasbook.core.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jalnetec.app.atlasbook.core.PreferenceEngine;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;

import java.util.ArrayList;

/**
 * Shared part of the two place tables that are synced with the server (Favorites, Recents). A row
 * whose syncItemId is null has not reached the server yet; deleting a row that has one records
 * that id in the preferences so that the next sync deletes it on the server too.
 */
abstract class PlaceTableMgr<T extends Place> {
	static final int DB_ERROR = 3;

	protected Context context;
	private DBOpenHelper helper;
	private String table;

	PlaceTableMgr(Context context, String table) {
		this.context = context;
		this.helper = new DBOpenHelper(context);
		this.table = table;
	}

	protected abstract T read(Cursor c);

	SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	/**
	 * Sorts by the given column, e.g. "clientModTime"; ascending false puts the newest first.
	 */
	public ArrayList<T> fetchAllByOrder(String column, boolean ascending) {
		return query(null, null, column + (ascending ? " ASC" : " DESC"));
	}

	public ArrayList<T> fetchNullSyncItemId() {
		return query("syncItemId IS NULL", null, null);
	}

	public int countNullSyncItemId() {
		return (int) DatabaseUtils.queryNumEntries(db(), table, "syncItemId IS NULL");
	}

	public void writeBackSyncItemId(String localId, String syncItemId) {
		ContentValues v = new ContentValues();
		v.put("syncItemId", syncItemId);
		db().update(table, v, "_id = ?", new String[] { localId });
	}

	ArrayList<T> query(String selection, String[] args, String orderBy) {
		ArrayList<T> list = new ArrayList<T>();
		Cursor c = db().query(table, null, selection, args, null, null, orderBy);
		try {
			while (c.moveToNext()) {
				list.add(read(c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * The id of the row holding a place of this name at this position, or -1.
	 */
	int findPlace(String name, Location location) {
		Cursor c = db().query(table, new String[] { "_id" }, "IFNULL(name, '') = ? AND lat = ? AND lon = ?",
				new String[] { name == null ? "" : name, String.valueOf(location.getLatitude()),
						String.valueOf(location.getLongitude()) }, null, null, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : -1;
		} finally {
			c.close();
		}
	}

	long insertRow(ContentValues values) throws NimAppException {
		try {
			return db().insertOrThrow(table, null, values);
		} catch (SQLException e) {
			throw new NimAppException(DB_ERROR, this, e);
		}
	}

	/**
	 * Records the sync id of row id, if it has one, under changeFlag (a PreferenceEngine
	 * constant).
	 */
	void recordSyncItemId(int id, int changeFlag) {
		Cursor c = db().query(table, new String[] { "syncItemId" }, "_id = ? AND syncItemId IS NOT NULL",
				new String[] { String.valueOf(id) }, null, null, null);
		try {
			if (c.moveToFirst()) {
				PreferenceEngine.getInstance(context).recordChangedSyncItems(new String[] { c.getString(0) },
						changeFlag);
			}
		} finally {
			c.close();
		}
	}

	void deleteRow(int id, int changeFlag) {
		recordSyncItemId(id, changeFlag);
		db().delete(table, "_id = ?", new String[] { String.valueOf(id) });
	}
}
