/*
 * Opens a named store, creating it if asked, or deletes one by name.
 */
package com.jalnetec.pal.store;

public interface IStoreFactory {
  public IStore openStore( String name, boolean create ) throws NimStoreException;
  public void deleteStore( String name ) throws NimStoreException;
}
