package com.jalnetec.nb.navigation;

import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.vectormap.internal.VectorMapHandlerImpl;
import com.jalnetec.nb.vectormap.internal.VectorMapListener;

/**
 * API entry class for VectorMap callers. The API can be used only to fetch
 * vector tiles for the purpose of displaying an area at a given point. To
 * access this API, call VectorMapHandler.getVectorMapHandler(
 * VectorMapProperty, VectorMapListener), and call the method startRequest().
 * 
 */
public abstract class VectorMapHandler implements NBHandler {

	/**
	 * Each call builds a new VectorMapHandlerImpl, so handlers are never shared between callers.
	 */
	public static VectorMapHandler getVectorMapHandler(VectorMapProperty properties, VectorMapListener listener) {
		return (new VectorMapHandlerImpl(properties, listener));
	}
	
	/**
	 * This method retrieves the Vector Tiles for a given position on which the
	 * client can programmatically access the data for the purpose of displaying
	 * a map.
	 * 
	 * @return VectorMapInformation returns the Vector Tiles for a given
	 *         position
	 */
	public abstract VectorMapInformation getVectorMap();

	/**
	 * Cancels the request that is in progress.
	 */
	public abstract void cancelRequest();
	
	/**
	 * True while a request started by this handler has not finished.
	 */
	public abstract boolean isRequestInProgress();

}
