package com.jalnetec.app.atlasbook.core.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnetec.app.util.NimAppException;

/**
 * The search_history table, which feeds the search screens' suggestions. A text is kept once per
 * category.
 */
public class SearchHistoryMgr {
	private DBOpenHelper helper;

	public SearchHistoryMgr(Context context) {
		helper = new DBOpenHelper(context);
	}

	/**
	 * Returns the new row id, or -1 when the text is already kept for that category.
	 */
	public long insert(SearchHistoryQueryModel query) throws NimAppException {
		ContentValues v = new ContentValues();
		v.put("type", query.getType());
		v.put("text", query.getText());
		try {
			return helper.getWritableDatabase().insertWithOnConflict("search_history", null, v,
					SQLiteDatabase.CONFLICT_IGNORE);
		} catch (android.database.SQLException e) {
			throw new NimAppException(PlaceTableMgr.DB_ERROR, this, e);
		}
	}

	/**
	 * The texts kept for a category, in alphabetical order.
	 */
	public String[] fetchByCategory(int type) {
		Cursor c = helper.getWritableDatabase().query("search_history", new String[] { "text" }, "type = ?",
				new String[] { String.valueOf(type) }, null, null, "text");
		try {
			String[] texts = new String[c.getCount()];
			for (int i = 0; c.moveToNext(); i++) {
				texts[i] = c.getString(0);
			}
			return texts;
		} finally {
			c.close();
		}
	}
}
