package com.jalnetec.ab.sync;

/**
 * Marks the parameters that name sync databases. The names themselves (e.g. "recents",
 * "favorites") are given by the callers and matched to the server's replies ignoring case.
 */
public interface SyncDBNames {
}
