/*
 * Receives the VectorTilesImpl a handler completed, plus the common request life-cycle events.
 */
package com.jalnetec.nb.vectormap.internal;

import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.NBHandlerListener;

public interface VectorMapListener extends NBHandlerListener {

	public void onVectorMapComplete(VectorTilesImpl vectorTiles, NBHandler handler);
}
