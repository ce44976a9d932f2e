package com.jalnetec.pal.store;

/**
 * Orders records for IStore.enumerateRecords.
 */
public interface IStoreComparator {
  public int compare( Object a, Object b );
}
