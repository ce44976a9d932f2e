/*
 * Hands out SQLite-backed stores by name through one shared factory. Both operations build a
 * SqliteStoreImpl over the saved context and turn failures into NimStoreException.
 */
package com.jalnetec.pal.android.store;

import android.content.Context;

import com.jalnetec.pal.store.IStore;
import com.jalnetec.pal.store.IStoreFactory;
import com.jalnetec.pal.store.NimStoreException;

import java.io.IOException;

/**
 * Implementation of IStoreFactory
 * 
 */

public class SqliteStoreFactory implements IStoreFactory {

	
	private Context context;
	private static SqliteStoreFactory instance;
	
	/**
	 * 
	 * @param storeName
	 */
	 
	public void deleteStore(String storeName) throws NimStoreException {
		SqliteStoreImpl store = null;
		try {
			// Built with create set to false, so a missing store is not created just to be
			// deleted.
			store = new SqliteStoreImpl(context, storeName, false);
			try {
				if(store.storeExists())
					store.deleteStore();
			} finally {
				// The handle is closed whether or not the table was dropped.
				store.close();
			}
		} catch (IOException ex) {
			throw new NimStoreException(ex.getMessage());
		}
	}

	/**
	 * 
	 * @param storeName
	 * @param createIfNecessary
	 */
	 
	public IStore openStore(String storeName, boolean createIfNecessary)
			throws NimStoreException {
		SqliteStoreImpl aStore = null;
		try {
			aStore = new SqliteStoreImpl(context, storeName, createIfNecessary);
			if(!aStore.storeExists()) {
				aStore.close();
				// This exception is caught below and rethrown with the same message.
				throw new NimStoreException(storeName+" Not found");
			}
			return aStore;
		} catch (Exception ex) {
			throw new NimStoreException(ex.getMessage());
		}
	}

	private SqliteStoreFactory(Context ctx) {
		context = ctx;
	}
	
	
	public static final SqliteStoreFactory getInstance(Context c) {
		// Only the first context is kept; later calls return the existing factory and ignore c.
		if (instance == null) {
			instance = new SqliteStoreFactory(c);
		}
		return instance;
	}

}
