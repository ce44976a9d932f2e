package com.jalnetec.pal.android.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.jalnetec.pal.store.IStore;
import com.jalnetec.pal.store.IStoreComparator;
import com.jalnetec.pal.store.NimRecordEnumerator;
import com.jalnetec.pal.store.NimStoreException;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Each store is one table in the shared database, named after the store. Each row holds an
 * autoincrement id and a BLOB value.
 */
public class SqliteStoreImpl implements IStore {
	
	private final String col_value="value";
	private String  storeName;
	private boolean storeExist; // to be set to true if the store exists
	private int currentVersion; // the version of store
	private volatile int nextRecordID;
	private boolean storeOpen; // represents the state of the store
	
	private DbAccess db; 
	



	/**
	 * @param storeName
	 * @param createIfNecessary
	 */
	
	public SqliteStoreImpl(Context context, String storeName , boolean createIfNecessary) {

		try {
			db = new DbAccess(context);
			this.storeName=storeName;
			
			// The name is bound as a query parameter here; everywhere else the table name goes
			// through quotedTableName().
			Cursor c = db.getDatabase().rawQuery("SELECT * FROM  Sqlite_master where type='table' and name=?", new String[]{String.valueOf(storeName)});
			// An existing table counts as the store; createIfNecessary matters only when none is
			// found.
			if(c.getCount()>0){
				storeExist=true;
			}else{
				if(createIfNecessary){
					db.getDatabase().execSQL("CREATE TABLE IF NOT EXISTS  "+quotedTableName()+" (id INTEGER PRIMARY KEY AUTOINCREMENT, "+col_value+" BLOB);");
					storeExist = true;
				}else{
					storeOpen=false;
					storeExist = false;
				}
							
			}
			c.close();
			if(storeExist){
				
				this.currentVersion = db.getDatabase().getVersion();
				// MAX(id) is NULL on an empty table and getInt reads it as 0, so nextRecordID
				// starts at 1.
				Cursor cursor = db.getDatabase().rawQuery("SELECT MAX(id)  FROM "+quotedTableName(), null);
			
				// storeOpen is set only here, so a store that neither exists nor was created stays
				// closed.
				if(cursor.moveToFirst()){
				nextRecordID = cursor.getInt(0)+1 ;
				storeExist = true;
				storeOpen=true;
				}
				cursor.close();
			}
		} catch (NimStoreException nse) {
			// A failed database open is logged and passed on to the caller.
			nse.printStackTrace();
			throw nse;
		}
	}

	// store name as a quoted SQL identifier with embedded quotes escaped
	private String quotedTableName() {
		// For example, a store named O'Hare becomes 'O''Hare'.
		return "'" + String.valueOf(storeName).replace("'", "''") + "'";
	}

	boolean storeExists() {
		return this.storeExist;
	}

	// the part of data starting at offset and spanning length bytes
	private static byte[] slice(byte[] data, int offset, int length) {
		if(data == null || (offset == 0 && length == data.length)) {
			return data;
		}
		return Arrays.copyOfRange(data, offset, offset + length);
	}

	public int addRecord(byte[] recordData, int offset, int bytesToWrite)
			throws NimStoreException {

		if(!this.storeOpen) {
			throw new NimStoreException("Store Closed");
		}
		int thisRecordId=-1;
		ContentValues cv = new ContentValues();
		try {
			cv.put(col_value, slice(recordData, offset, bytesToWrite));
			// insert returns -1 on failure. A caught SQLiteException also leaves -1, so callers
			// check the result rather than catch.
			long rowid = db.getDatabase().insert(quotedTableName(), null, cv);
			thisRecordId=(int) rowid;
			if(thisRecordId >= nextRecordID)
				nextRecordID = thisRecordId + 1;
		} catch (SQLiteException last) {
			Log.v("NimStore", last.getLocalizedMessage());
		}
		return thisRecordId;
	}

	public void close() throws NimStoreException {
		// After this, every method that checks storeOpen throws "Store Closed".
		db.close();
		this.storeOpen = false;
		
	}

	public NimRecordEnumerator enumerateRecords(IStoreComparator comparator)
			throws NimStoreException {

		if(!this.storeExist || !this.storeOpen) {
			throw new NimStoreException("Store Closed");
		}
		return new NimRecordEnumeratorImpl(comparator);
	}

	public int getNextRecordId() throws NimStoreException {
		// Unlike the other accessors, this does not require the store to be open.
		return this.nextRecordID;
	}

	/**
	 * THe number does not reflect deleted records.
	 * @return
	 */
	 
	public int getNumRecords() {
		int num=0;
		if(this.storeExist){
			// Returns 0 without querying when the store does not exist.
			Cursor c = db.getDatabase().rawQuery("SELECT COUNT(id) FROM "+quotedTableName(), null);
			if(c.moveToFirst()){
				num = c.getInt(0);
			}
			c.close();
		}
		return num;
	}

	/**
	 * The recordData array may be larger than the data
	 * NumBytes parameter should be used when retrieving the data
	 * @param recordId
	 * @return recordData
	 * @throws NimStoreException
	 */
	 
	public byte[] getRecord(int recordId) throws NimStoreException {
		if(!this.storeOpen) {
			throw new NimStoreException("Store Closed");
		}

		byte[] recordData=null;
		try{
			// recordId is an int, so concatenating it cannot alter the statement. A missing row
			// yields null, not an exception.
			Cursor c = db.getDatabase().rawQuery("SELECT "+col_value+"  FROM "+quotedTableName()+" WHERE id = "+recordId, null);
			if(c.moveToFirst()){
				recordData = c.getBlob(0);
			}
			c.close();
		} catch (Exception e) {
			throw new NimStoreException(e.getMessage());
		}
		return recordData;
	}

	public void deleteRecord(int recordId) throws NimStoreException {
		if(!this.storeOpen) {
			throw new NimStoreException("Store Closed");
		}

		try {
			db.getDatabase().delete(quotedTableName(), "id=?", new String[]{String.valueOf(recordId)});
		} catch (SQLiteException sqle) {
			throw new NimStoreException(sqle.getMessage());
		}
	}

	void deleteStore() throws IOException {
		
		if(!this.storeOpen) {
			throw new NimStoreException("Store Closed");
		}

		try {
			// Dropping the table removes all records at once. The store must be open.
			db.getDatabase().execSQL("DROP TABLE "+quotedTableName());

		} catch (SQLiteException sqle) {
			throw new NimStoreException(sqle.getMessage());
		}
	}

	/**
	 * @param recordID
	 * @param recordData
	 * @param offset
	 * @param numBytes
	 * @throws NimStoreException
	 */
	 
	public void setRecord(int recordID, byte[] recordData, int offset, int numBytes)
			throws NimStoreException {
		if(!this.storeOpen) {
			throw new NimStoreException("Store Closed");
		}

		// IDs at or past nextRecordID create a new row under the next autoincrement id instead of
		// the requested one.
		try {
			//only for adding new records
			if(recordID >= nextRecordID) {				
				if(addRecord(recordData, offset, numBytes) < 0) {
					throw new NimStoreException("Record not stored");
				}
			} else {
				
				ContentValues cv = new ContentValues();
				cv.put(col_value, slice(recordData, offset, numBytes));
				// Updating an id with no row changes nothing and raises no error.
				db.getDatabase().update(quotedTableName(), cv, "id=?", new String[]{String.valueOf(recordID)});

			}

		} catch (Exception ex) {
			ex.printStackTrace();
			throw new NimStoreException(ex.getMessage());
		}

	}



	/**
	 * Data of a stored record together with its ID.
	 */
	
	class RecordHeader {
		byte[] recordHeader;
		int recordID;
	}


	/**
	 * Implementation of the NimRecordEnumerator interface
	 */

	class NimRecordEnumeratorImpl implements NimRecordEnumerator , Comparator<Object>{
		 
		private RecordHeader[] records; 
		private IStoreComparator comparator; // comparator used for sorting
		private int currentIndex; //index of current valid element to be returned
		
		
		NimRecordEnumeratorImpl(IStoreComparator comparator) {
			
			// Slots are filled with the ids of the rows, in id order.
			this.records = new RecordHeader[ getNumRecords() ];
			initHeaders();
			if(null != comparator) {
				this.comparator = comparator;
				// records are kept unsorted
				this.comparator = null;
			}
			this.currentIndex = 0;

		}
		
		private void initHeaders() {
			
			RecordHeader rHeader = null;
			Cursor ids = db.getDatabase().rawQuery("SELECT id FROM "+quotedTableName()+" ORDER BY id", null);
			for(int index =1; index<= this.records.length && ids.moveToNext(); index++) {
				rHeader = new RecordHeader();
				int id = ids.getInt(0);
				try {
					// Loads the whole record value as the comparison data.
					byte[] recHeader = getRecord(id);
					rHeader.recordHeader = recHeader;
					rHeader.recordID = id;
				} catch (Exception e) {
					e.printStackTrace();
				}
				this.records[index -1] = rHeader;
			}
			ids.close();
		}

		/**
		 * @return true if there are more elements left in the enumeration else, false
		 */
		
		public boolean hasNextElement() {
			return (this.currentIndex < this.records.length)? true : false; 
		}


		/**
		 * @return next record ID
		 * @throws NimStoreException -- if there is no next element
		 */
		
		public int nextRecordId() {
			
			if(this.currentIndex >= this.records.length)
				throw new NimStoreException("No More Records");
			
			int nValue = this.records[this.currentIndex++].recordID;
			
			return nValue;
		}
		
		/**
		 * compares the two RecordHeader passed, using the IStoreComparator
		 * @param Robj1
		 * @param Robj2
		 * @return
		 */

		
		public int compare(Object Robj1, Object Robj2) {
			byte[] b1 = ((RecordHeader)Robj1).recordHeader;
			byte[] b2 = ((RecordHeader)Robj2).recordHeader;
			
			return this.comparator.compare(b1, b2);
		}
		
		void clear() {
			this.records = null;
			this.comparator = null;
			this.currentIndex =0;
		}		
		
	}//NimRecordEnumeratorImpl
	
	
}
