package com.jalnetec.nb.navigation;

import com.jalnetec.nb.data.DataVectorTile;

/**
 * The vector map tiles held for a trip, and the map's properties.
 */
public interface VectorMapInformation {

	/**
	 * Gets the tile at (tx, ty, tz); with fetch set, a missing tile is queued for download.
	 */
	public DataVectorTile getTile(int tx, int ty, int tz, boolean fetch, int addFlags);

	public VectorMapProperty getProperty();
}
