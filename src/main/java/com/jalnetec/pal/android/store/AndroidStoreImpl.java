package com.jalnetec.pal.android.store;

import com.jalnetec.pal.store.IStore;
import com.jalnetec.pal.store.IStoreComparator;
import com.jalnetec.pal.store.NimRecordEnumerator;
import com.jalnetec.pal.store.NimStoreException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Each store is a directory "nim_<name>" under the root. It holds index.dat plus one file per
 * record, named by its numeric ID. index.dat is one version byte followed by a four-byte next
 * record ID.
 */
public class AndroidStoreImpl implements IStore {

	private static final String FILE_PREFIX = "nim_";
	private static final int VERSION = 1;

	private String  storeName;
	private boolean storeExist; // to be set to true if the store exists
	private int currentVersion; // the version of store
	private int nextRecordID;

	private boolean storeOpen; // represents the state of the store
	private String storeRoot;
	private final String indexFileURL;


	/**
	 * @param rootURL
	 * @param storeName
	 * @param createIfNecessary
	 * @throws IOException
	 */
	AndroidStoreImpl(String rootURL, String storeName, boolean createIfNecessary) throws IOException {

		File indexFile;
		this.storeRoot = rootURL;
		this.storeName = storeName;
		// The root is concatenated with no separator, so rootURL must end with "/". For example,
		// "/data/" and "maps" give "/data/nim_maps/index.dat".
		this.indexFileURL = storeRoot + FILE_PREFIX + this.storeName + "/index.dat";
		indexFile = new File(indexFileURL);
    storeExist = false;
    storeOpen  = false;
		// An existing index opens the store whatever createIfNecessary says. If neither holds,
		// storeExist and storeOpen stay false.
		if(indexFile.exists()) { // access to index file for version checking
			// store exists

			storeExist = true;
			storeOpen = true;

			FileInputStream fin = new FileInputStream(indexFile);
			DataInputStream din = new DataInputStream(fin);

			try {
				// The read order must match saveIndex: version byte first, then the next record ID.
				this.currentVersion = din.readByte();
				this.nextRecordID = din.readInt();
			} finally {
				fin.close();
				din.close();
			}

		} else if (createIfNecessary) {
			File rootDir = new File(storeRoot);
			if(!rootDir.exists()) {
				rootDir.mkdirs();
			}
			File storeDir = new File(rootDir, FILE_PREFIX + this.storeName);
			// When the directory already exists, mkdirs returns false and indexFile keeps the path
			// built from indexFileURL.
			if(storeDir.mkdirs()) {
				indexFile = new File(storeDir, "index.dat");
			}

			indexFile.createNewFile();

			// Record IDs start at 1. nextRecordID is one past the highest ID handed out.
			this.nextRecordID = 1;

			saveIndex();
			storeExist = true;
			storeOpen = true;
		}

	}

	boolean storeExists() {
		return this.storeExist;
	}

	/**
	 * Removes index.dat and every file in the store directory; the directory itself is left in
	 * place.
	 */
	void deleteStore() throws IOException {

		File indexFile = new File(indexFileURL);
		if(indexFile.exists()) {
			indexFile.delete();

		}
		File root = new File(storeRoot + FILE_PREFIX+this.storeName);
		File[] records = root.listFiles();
		for(int index = 0; index < records.length; index++) {
			File recordFile = records[index];
			if(recordFile.exists())
				recordFile.delete();
		}

	}

	/**
	 * Rewrites index.dat whole. It runs after every added record, so a reopened store continues
	 * numbering where it stopped.
	 */
	private void saveIndex() throws IOException {
		FileOutputStream fout = new FileOutputStream(indexFileURL);
		DataOutputStream dout = new DataOutputStream(fout);
		try {
			dout.writeByte(AndroidStoreImpl.VERSION); //the store version
			dout.writeInt(nextRecordID);
			dout.flush();
		} finally {
			dout.close();
			fout.close();
		}
	}

	/**
	 * Adds a new record into the store.
	 * @param recordData the data of the new NimRecord
	 * @param offset offset of the recordData
	 * @param bytesToWrite number of bytes to write
	 * @return record ID of the new NimRecord stored
	 * @throws NimStoreException if store is closed
	 */
	public int addRecord(byte[] recordData, int offset, int bytesToWrite)
			throws NimStoreException {

		if(!this.storeOpen) {
			throw new NimStoreException("Store Closed");
		}

		try {
			// A leftover file with the new ID is replaced, not appended to.
			File recordFile = new File(storeRoot + FILE_PREFIX + storeName +"/"+ nextRecordID);
			if(recordFile.exists())
				recordFile.delete();
			recordFile.createNewFile();

			FileOutputStream fout = new FileOutputStream(recordFile);
			// write the given record data
			fout.write(recordData, offset, bytesToWrite);
			fout.flush();
			fout.close();
			// The ID is advanced and persisted only after the record file is written. A failed
			// write leaves the counter unchanged and is rethrown as NimStoreException.
			nextRecordID++;
			saveIndex();

		} catch (Exception ex) {
			ex.printStackTrace();
			throw new NimStoreException(ex.getMessage());
		}
		// The counter was already advanced, so the new ID is one less. A fresh store returns 1
		// here and leaves nextRecordID at 2.
		return nextRecordID -1;
	}

	/**
	 * Removes the record file; the ID is not handed out again.
	 * @param recordId
	 * @throws NimStoreException if store is closed
	 */
	public void deleteRecord(int recordId) throws NimStoreException {
		if(!this.storeOpen) {
			throw new NimStoreException("Store Closed");
		}
		new File(storeRoot + FILE_PREFIX + storeName +"/"+ recordId).delete();
	}

	/**
	 * @throws NimStoreException
	 */
	public void close() throws NimStoreException {
		// Only marks the store closed. Each operation opens and closes its own stream, so no files
		// remain open.
		this.storeOpen = false;

	}

	public Object getNatvive() {
		return this;
	}

	/**
	 * @return next unused record identifier
	 * @throws NimStoreException
	 */
	public int getNextRecordId() throws NimStoreException {
		if(!this.storeOpen) {
			throw new NimStoreException("Store Closed");
		}
		return nextRecordID;
	}

	/**
	 * THe number does not reflect deleted records.
	 * @return
	 */
	public int getNumRecords() {
		if(!this.storeOpen) {
			throw new NimStoreException("Store Closed");
		}
		// Counts IDs handed out: with nextRecordID at 6 this returns 5.
		return nextRecordID -1;
	}

	/**
	 * The recordData array may be larger than the data
	 * NumBytes parameter should be used when retrieving the data
	 * @param recordID
	 * @return recordData
	 * @throws NimStoreException
	 */
	public byte[] getRecord(int recordID) throws NimStoreException {
		if(!this.storeOpen) {
			throw new NimStoreException("Store Closed");
		}
		byte[] record = null;
		try {
			File recordFile = new File(storeRoot + FILE_PREFIX + storeName +"/"+ recordID);
			// A missing record file raises FileNotFoundException, which is rethrown as
			// NimStoreException.
			record = new byte[(int)recordFile.length()];
			FileInputStream fin = new FileInputStream(recordFile);
			try {
				fin.read(record);
			} finally {
				fin.close();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			throw new NimStoreException(ex.getMessage());
		}

		return record;
	}

	/**
	 * NumBytes parameter should be used when retrieving the data
	 * @param recordId
	 * @return
	 */
	public int getRecordSize(int recordId) {

		if(!this.storeOpen) {
			throw new NimStoreException("Store Closed");
		}
		int dataSize = 0;
		try {
			File recordFile = new File(storeRoot + FILE_PREFIX + storeName +"/"+ recordId);
			// A missing record file reports size 0 instead of failing, since File.length() returns
			// 0 for it.
			dataSize = (int)recordFile.length();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new NimStoreException(ex.getMessage());
		}

		return dataSize;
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

		// IDs at or past nextRecordID are stored under the next free ID, not the requested one.
		// For example, setRecord(9, ...) with nextRecordID 3 writes record 3.
		try {
			//only for adding new records
			if(recordID >= nextRecordID) {
				addRecord(recordData, offset, numBytes);
			} else {
				// Existing IDs are overwritten in place, and the index is left unchanged.
				File recordFile = new File(storeRoot + FILE_PREFIX + storeName +"/"+ recordID);
				if(recordFile.exists())
					recordFile.delete();
				recordFile.createNewFile();
				FileOutputStream fout = new FileOutputStream(recordFile);
				// write the given record data
				fout.write(recordData, offset, numBytes);
				fout.flush();
				fout.close();

			}

		} catch (Exception ex) {
			ex.printStackTrace();
			throw new NimStoreException(ex.getMessage());
		}

	}

	/**
	 * Enumerates the records of the store in order of their IDs.
	 * @param comparator
	 * @return
	 */
	public NimRecordEnumerator enumerateRecords(IStoreComparator comparator)
			throws NimStoreException {

		if(!this.storeExist || !this.storeOpen) {
			throw new NimStoreException("Store Closed");
		}

		return new NimRecordEnumeratorImpl(comparator);
	}

	/**
	 * Header of a stored record together with its ID.
	 */
	class RecordHeader {


		byte[] recordHeader; // the record header is the first 4 bytes of the record file
		int recordID;


	}

	/**
	 * Implementation of the NimRecordEnumerator interface
	 */
	class NimRecordEnumeratorImpl implements NimRecordEnumerator {

		/**
		 * Only this many leading bytes of each record are loaded for comparison.
		 */
		private static final int RECORD_HEADER_SIZE = 4;

		private RecordHeader[] records; 
		private IStoreComparator comparator; // comparator used for sorting
		private int currentIndex; //index of current valid element to be returned


		NimRecordEnumeratorImpl(IStoreComparator comparator) {

			// The enumerator is a snapshot of IDs 1 through getNumRecords() taken at construction;
			// records added later are not seen.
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
			// IDs start at 1, so slot index-1 holds record index. A record that cannot be read,
			// such as a deleted one, still fills its slot, with recordID 0 and no header bytes.
			for(int index =1; index<= this.records.length; index++) {
				rHeader = new RecordHeader();
				try {
					File recordFile = new File(storeRoot + FILE_PREFIX + storeName +"/"+ index);
					byte[] recHeader = new byte[RECORD_HEADER_SIZE];
					FileInputStream fin = new FileInputStream(recordFile);
					try {
						fin.read(recHeader);
					} finally {
						fin.close();
					}
					rHeader.recordHeader = recHeader;
					rHeader.recordID = index;
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				this.records[index -1] = rHeader;
			}
		}

		/**
		 * @return true if there are more elements left in the enumeration else, false
		 */
		public boolean hasNextElement() {
			// The slots of deleted records, with recordID 0, are passed over.
			while (this.currentIndex < this.records.length && this.records[this.currentIndex].recordID == 0)
				this.currentIndex++;
			return (this.currentIndex < this.records.length)? true : false; 
		}


		/**
		 * @return next record ID
		 * @throws NimStoreException -- if there is no next element
		 */
		public int nextRecordId() {

			// Reading past the end throws instead of returning a sentinel ID.
			if(!hasNextElement())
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
