package com.jalnetec.nb.vectormap.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.debug.IDebug;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.data.DataVectorTile;
import com.jalnetec.nb.debug.NBQALogger;
import com.jalnetec.nb.navigation.VectorMapInformation;
import com.jalnetec.nb.navigation.VectorMapProperty;
import com.jalnetec.util.MathVector;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Tile store shared with the request. tiles holds received tiles up to getMaxTiles; pending_tiles
 * maps the same keys to MathVector coordinates awaiting a request.
 */
public class VectorTilesImpl implements VectorMapInformation {
	/**
	 * A hashtable that contains the tiles waiting to be requested.
	 */
	public Hashtable pending_tiles = new Hashtable();
	public Hashtable downloading_tiles = new Hashtable();
	/**
	 * A hashtable that contains valid tiles according to LRU cache model.
	 */
	private Hashtable tiles = new Hashtable();
	private IDebug debug = Debug.getDebug(8192L);
	private VectorMapProperty properties;
	public int discarded_tiles;
	private int locked_count;

	VectorTilesImpl(VectorMapProperty properties) {
		this.properties = properties;
	}

	/**
	 * A hit refreshes time, so the tile counts as recently used, and ORs in add_flags.
	 * locked_count rises only when bit 1 goes from clear to set. A miss queues the tile only when
	 * fetch and isAllowTileFetch are both true.
	 */
	public final DataVectorTile getTile(int tx, int ty, int tz, boolean fetch, int add_flags) {
		DataVectorTile rec;
		String key = buildKey(tx, ty, tz);
		rec = (DataVectorTile) tiles.get(key);

		if (rec == null) {
			if (fetch && properties.isAllowTileFetch())
				add_pending_tile(key, tx, ty, tz, false);
			rec = null; // return null if not found
		} else {
			rec.time = System.currentTimeMillis();
			// flag bit 1 marks a locked tile
			if ((rec.flags & 1) == 0 && (add_flags & 1) != 0)
				locked_count++;
			rec.flags |= add_flags;
		}
		return rec;
	}

	/**
	 * Add a received tile into the tile list, discarding the oldest tiles when the list is full.
	 * 
	 * @param data
	 *            new tile
	 */
	public void addTile(DataVectorTile data) {
		int max = properties.getMaxTiles();
		// Evicts until one slot is free; with max 50 and 50 stored, one tile is removed.
		while (tiles.size() > (max - 1))
			remove_oldest();

		String key = buildKey(data.tx, data.ty, data.tz);
		data.time = System.currentTimeMillis();
		// A received tile starts with only bit 1 set, replacing any earlier flags.
		data.flags = 1;
		DataVectorTile prev = (DataVectorTile) tiles.get(key);
		if (prev == null || (prev.flags & 1) == 0)
			locked_count++;

		tiles.put(key, data);
		downloading_tiles.remove(key);
		pending_tiles.remove((key));
		if (BuildConfig.QA_LOGGING) {
			NBQALogger.logReceiveTile(data.tx, data.ty, data.tz);
		}
	}

	/**
	 * Clear or set state for all tiles.
	 * 
	 * @param add_flags
	 *            flags to OR with tile's flags.
	 * @param remove_flags
	 *            flags to mask out of tile's flags.
	 */

	public void setFlagsForAll(int add_flags, int remove_flags) {
		DataVectorTile tile;
		for (Enumeration e = tiles.keys(); e.hasMoreElements();) {
			tile = (DataVectorTile) tiles.get(e.nextElement());
			tile.flags = (tile.flags & ~remove_flags) | add_flags;
		}
		// locked_count resets to zero only when bit 1 is removed from every tile and not added
		// back.
		if ((remove_flags & 1) != 0 && (add_flags & 1) == 0)
			locked_count = 0;
	}

	public Hashtable getTiles() {
		return tiles;
	}

	public int getNumUnlockedTiles() {
		// For example max 50 with 12 locked gives 38.
		return properties.getMaxTiles() - locked_count;
	}

	public VectorMapProperty getProperty() {
		return properties;
	}

	/**
	 * Returns the number of elements in the pending tiles
	 * 
	 * @return int size the number of elements in the pending tiles Hashtable
	 */
	public int getPendingTilesSize() {
		return pending_tiles.size();
	}

	/*
	 * Find oldest tile that's not locked
	 */
	private Object find_oldest_tile_key() {
		// Starting at the largest time means every tile qualifies. An empty table
		// yields null.
		long oldestTime = Long.MAX_VALUE;
		long oldestUnlockedTime = Long.MAX_VALUE;
		Object oldestkey = null;
		Object oldest_unlocked = null;
		Object key;
		DataVectorTile rec;

		for (Enumeration e = tiles.keys(); e.hasMoreElements();) {
			key = e.nextElement();
			rec = (DataVectorTile) tiles.get(key);
			if (rec.time < oldestTime) {
				oldestkey = key;
				oldestTime = rec.time;
			}
			if ((rec.flags & 1) == 0 && rec.time < oldestUnlockedTime) {
				oldest_unlocked = key;
				oldestUnlockedTime = rec.time;
			}
		}

		// Return oldest unlocked tile if we found one, else oldest locked!
		return oldest_unlocked == null ? oldestkey : oldest_unlocked;
	}

	private final void remove_oldest() {
		Object oldestKey = find_oldest_tile_key();

		if (oldestKey != null) {
			DataVectorTile discarded = (DataVectorTile) tiles.get(oldestKey);
			// Keeps locked_count in step when a locked tile is evicted.
			if ((discarded.flags & 1) != 0)
				locked_count--;
			tiles.remove(oldestKey);
			discarded_tiles++;
			if (BuildConfig.QA_LOGGING) {
				NBQALogger.logDiscardedTile(discarded.tx, discarded.ty, discarded.tz);
			}
		}
	}

	private final void add_pending_tile(Object key, int tx, int ty, int tz, boolean download) {
		// skip tiles already pending, and tiles already downloading unless download is set
		if (pending_tiles.get(key) == null && (download || downloading_tiles.get(key) == null)) {
			// check if pending limit reached
			if (properties.getMaxPendingTiles() <= 0 || pending_tiles.size() < properties.getMaxPendingTiles()) {
				MathVector mv = new MathVector(tx, ty, tz);
				pending_tiles.put(key, mv);
			}
		}
	}

	public void destroy() {
		if (downloading_tiles != null) {
			downloading_tiles.clear();
			downloading_tiles = null;
		}
		if (pending_tiles != null) {
			pending_tiles.clear();
			pending_tiles = null;
		}
		if (tiles != null) {
			Enumeration e = tiles.elements();
			while (e.hasMoreElements()) {
				DataVectorTile tile = (DataVectorTile) e.nextElement();
				tile.clear();
			}
			tiles.clear();
			tiles = null;
		}
		properties = null;

	}

	private String buildKey(int tx, int ty, int tz) {
		// Key is "tx$ty", e.g. tx 5, ty 7 gives "5$7".
		return new StringBuffer().append(tx).append("$").append(ty).toString();
	}
}
