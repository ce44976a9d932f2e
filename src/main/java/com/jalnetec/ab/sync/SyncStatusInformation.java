package com.jalnetec.ab.sync;

/**
 * The server's generation number of one sync database.
 */
public interface SyncStatusInformation {

	public String getSyncName();

	public long getSyncGeneration();
}
