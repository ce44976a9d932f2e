/*
 * Creates the schema of the app database and converts places to and from table rows. Favorites,
 * Recents and PlaceMsg all begin with the same place columns, so placeValues and readPlace serve
 * all three tables. The managers pair these helpers with their own extra columns. FavoritePlaceMgr
 * adds phoneNum, and PlaceMessageMgr adds the message fields. A place is flattened to its name,
 * location, first phone number, first category and client modification time. Any further phones or
 * categories are not stored.
 */
package com.jalnetec.app.atlasbook.core.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.nb.data.Category;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.PhoneNumber;
import com.jalnetec.nb.data.Place;

/**
 * Opens the app database ABV4 and creates its tables: Favorites, Recents, search_history, PlaceMsg
 * and MapCache. A place is kept in one row as its name, its location, its first phone number, its
 * first category and its client modification time.
 */
class DBOpenHelper extends SQLiteOpenHelper {

	/**
	 * placeValues and readPlace use these column names as keys, so a column renamed here must be
	 * renamed in both.
	 */
	private static final String PLACE_COLUMNS = "name TEXT, locType INTEGER, lat REAL, lon REAL, "
			+ "areaName TEXT, address TEXT, street TEXT, crossStreet TEXT, city TEXT, county TEXT, "
			+ "state TEXT, postal TEXT, country TEXT, airport TEXT, freeform TEXT, "
			+ "phoneType INTEGER, phoneCountry TEXT, phoneArea TEXT, phoneNumber TEXT, "
			+ "catCode TEXT, catName TEXT, clientModTime INTEGER";

	DBOpenHelper(Context context) {
		// The schema version is 1, and SQLiteOpenHelper calls onCreate only when the database file
		// does not exist yet.
		super(context, Constant.DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE Favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + PLACE_COLUMNS
				+ ", phoneNum TEXT, syncItemId TEXT)");
		db.execSQL("CREATE TABLE Recents (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + PLACE_COLUMNS
				+ ", syncItemId TEXT)");
		// With UNIQUE (type, text), inserting a search text already stored under the same type
		// fails with a constraint error.
		db.execSQL("CREATE TABLE search_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "type INTEGER, text TEXT, UNIQUE (type, text))");
		db.execSQL("CREATE TABLE PlaceMsg (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + PLACE_COLUMNS
				+ ", box INTEGER, serverId TEXT, senderNumber TEXT, senderName TEXT, recipient TEXT, "
				+ "sendTime INTEGER, message TEXT, bannerId TEXT, signature TEXT, isRead INTEGER)");
		// MapCache has no AUTOINCREMENT on _id, so the id written for a row is kept as given.
		db.execSQL("CREATE TABLE MapCache (_id INTEGER PRIMARY KEY, img BLOB, createDate INTEGER, "
				+ "lat REAL, lon REAL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Only the columns for parts the place has are put. A place without a location, phone or
	 * category leaves those columns unset, and they become NULL on insert.
	 */
	static ContentValues placeValues(Place place) {
		ContentValues v = new ContentValues();
		v.put("name", place.getName());
		Location l = place.getLocation();
		if (l != null) {
			v.put("locType", l.getType());
			v.put("lat", l.getLatitude());
			v.put("lon", l.getLongitude());
			v.put("areaName", l.getAreaName());
			v.put("address", l.getAddress());
			v.put("street", l.getStreet());
			v.put("crossStreet", l.getCrossStreet());
			v.put("city", l.getCity());
			v.put("county", l.getCounty());
			v.put("state", l.getState());
			v.put("postal", l.getPostalCode());
			v.put("country", l.getCountry());
			v.put("airport", l.getAirport());
			v.put("freeform", l.getFreeform());
		}
		// Only the first phone number is stored. readPlace adds it back only when phoneNumber is
		// not NULL.
		if (place.getPhoneNumberCount() > 0) {
			PhoneNumber p = place.getPhoneNumber(0);
			v.put("phoneType", p.getType());
			v.put("phoneCountry", p.getCountryCode());
			v.put("phoneArea", p.getAreaCode());
			v.put("phoneNumber", p.getNumber());
		}
		// Only the first category is stored, as code and name. readPlace rebuilds it only when
		// catCode is not NULL.
		if (place.getCategoriesCount() > 0) {
			v.put("catCode", place.getCategory(0).getCode());
			v.put("catName", place.getCategory(0).getName());
		}
		v.put("clientModTime", place.getClientModTime());
		return v;
	}

	/**
	 * Fills place from the current row; its id becomes the row id.
	 */
	static <T extends Place> T readPlace(Cursor c, T place) {
		// The row id replaces whatever id the passed place had. FavoritePlaceMgr then copies it
		// into the store id.
		place.setId(c.getInt(c.getColumnIndex("_id")));
		place.setName(c.getString(c.getColumnIndex("name")));
		Location l = new Location();
		String freeform = c.getString(c.getColumnIndex("freeform"));
		// freeform is set only when the row has one, so a NULL column leaves the new Location's
		// own value.
		if (freeform != null) {
			l.setFreeform(freeform);
		}
		l.setLatitude(c.getDouble(c.getColumnIndex("lat")));
		l.setLongitude(c.getDouble(c.getColumnIndex("lon")));
		// text() turns NULL columns into "", so a place saved without a location reads back with
		// empty strings rather than nulls.
		l.setAreaName(text(c, "areaName"));
		l.setAddress(text(c, "address"));
		l.setStreet(text(c, "street"));
		l.setCrossStreet(text(c, "crossStreet"));
		l.setCity(text(c, "city"));
		l.setCounty(text(c, "county"));
		l.setState(text(c, "state"));
		l.setPostal(text(c, "postal"));
		l.setCountry(text(c, "country"));
		l.setAirport(text(c, "airport"));
		l.setType(c.getInt(c.getColumnIndex("locType")));
		place.setLocation(l);
		if (!c.isNull(c.getColumnIndex("phoneNumber"))) {
			place.addPhoneNumber(new PhoneNumber(c.getInt(c.getColumnIndex("phoneType")), text(c, "phoneCountry"),
					text(c, "phoneArea"), text(c, "phoneNumber")));
		}
		if (!c.isNull(c.getColumnIndex("catCode"))) {
			place.addCategory(new Category(text(c, "catCode"), text(c, "catName")));
		}
		place.setClientModTime(c.getLong(c.getColumnIndex("clientModTime")));
		return place;
	}

	/**
	 * Reads a text column by name and gives "" for NULL.
	 */
	static String text(Cursor c, String column) {
		String s = c.getString(c.getColumnIndex(column));
		return s == null ? "" : s;
	}
}
