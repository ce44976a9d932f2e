/*
 * Holds the app's private SQLite database, opened or created when the object is built and stamped
 * with DATABASE_VERSION. An open that throws SQLiteException is tried once more; a second failure
 * leaves db null and raises NimStoreException.
 */
package com.jalnetec.pal.android.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jalnetec.pal.store.NimStoreException;

public class DbAccess {

	private Context context;
	private SQLiteDatabase db;
	private static final String DATABASE_NAME = "NIMSTORE.db";
	public static final int DATABASE_VERSION = 1;
	
	/**
	 * Static, so the guarded open is serialised across every instance.
	 */
	private static final Object LOCK = new Object();

	/**
	 * 
	 * @param controller
	 * @throws NimStoreException
	 */
	public DbAccess(Context controller) throws NimStoreException {
		
		context = controller;
		openDatabase();
	}

	public SQLiteDatabase getDatabase() {
		return db;
	}


	public void close() {
		
		if (null != db) {
			db.close();
			// After close, getDatabase returns null for this instance.
			db = null;
		}
	}

	private void openDatabase() throws NimStoreException {
		
		if(null == db) {
			//multiple threads might enter inside the if conditional 
			//if they get preempted at the same time
			synchronized(LOCK) {
				// Checked again under the lock so that a thread which waited does not open a
				// second handle.
				if(null == db) {
		
					try {
						db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
						db.setVersion(DATABASE_VERSION);
					} catch (SQLiteException e) {
						recreateDatabase();
					}
				}
			}
		}
	}

	private void recreateDatabase() throws NimStoreException {
		
		try {
			this.db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			db.setVersion(DATABASE_VERSION);
		} catch (SQLiteException ex) {
			this.db = null;
			throw new NimStoreException(ex);
		}
	}

}
