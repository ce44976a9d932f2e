/*
 * Record store contract: each record is a byte range kept under the integer id that addRecord
 * returns, and is later read, replaced or deleted by that id; failures surface as the unchecked
 * NimStoreException.
 */
package com.jalnetec.pal.store;

public interface IStore {
  public void close() throws NimStoreException;
  public int addRecord( byte[] data, int offset, int length ) throws NimStoreException;
  public void setRecord( int recordId, byte[] data, int offset, int length ) throws NimStoreException;
  public void deleteRecord( int recordId ) throws NimStoreException;
  public byte[] getRecord( int recordId ) throws NimStoreException;
  public NimRecordEnumerator enumerateRecords( IStoreComparator comparator ) throws NimStoreException;
  public int getNumRecords();
  public int getNextRecordId() throws NimStoreException;
}
