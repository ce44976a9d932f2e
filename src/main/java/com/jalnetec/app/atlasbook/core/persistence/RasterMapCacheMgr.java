/*
 * Stores map images in the MapCache table, each keyed by _id with its creation time and the
 * latitude and longitude it shows. fetch rebuilds a MapCache from one row, while insert and update
 * both write the four columns that values builds.
 */
package com.jalnetec.app.atlasbook.core.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.jalnetec.nb.data.GPSPoint;

/**
 * The MapCache table: map images kept with the position they show and when they were made.
 */
public class RasterMapCacheMgr {
	private DBOpenHelper helper;

	public static class MapCache {
		public byte[] img;
		public long createDate;
		public GPSPoint gps;
	}

	public RasterMapCacheMgr(Context context) {
		helper = new DBOpenHelper(context);
	}

	/**
	 * The cached map of this id, or null.
	 */
	public MapCache fetch(long id) {
		// Looks the row up by its primary key, so at most one row matches, and a missing id takes
		// the null return below.
		Cursor c = helper.getWritableDatabase().query("MapCache", null, "_id = ?",
				new String[] { String.valueOf(id) }, null, null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			MapCache mc = new MapCache();
			mc.img = c.getBlob(c.getColumnIndex("img"));
			mc.createDate = c.getLong(c.getColumnIndex("createDate"));
			mc.gps = new GPSPoint(c.getDouble(c.getColumnIndex("lat")), c.getDouble(c.getColumnIndex("lon")));
			return mc;
		} finally {
			c.close();
		}
	}

	public long insert(MapCache mc) {
		return helper.getWritableDatabase().insert("MapCache", null, values(mc));
	}

	public void update(MapCache mc, long id) {
		helper.getWritableDatabase().update("MapCache", values(mc), "_id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * mc.gps must be set, because its latitude and longitude are read without a null check; insert
	 * and update both pass through here.
	 */
	private ContentValues values(MapCache mc) {
		ContentValues v = new ContentValues();
		v.put("img", mc.img);
		v.put("createDate", mc.createDate);
		v.put("lat", mc.gps.getLatitude());
		v.put("lon", mc.gps.getLongitude());
		return v;
	}
}
