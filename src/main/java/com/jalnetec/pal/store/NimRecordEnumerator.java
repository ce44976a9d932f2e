package com.jalnetec.pal.store;

/**
 * Walks the record ids of a store, as returned by IStore.enumerateRecords.
 */
public interface NimRecordEnumerator {
  public boolean hasNextElement();
  public int nextRecordId();
}
