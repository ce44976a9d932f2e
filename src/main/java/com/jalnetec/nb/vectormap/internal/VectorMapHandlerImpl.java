/*
 * Runs one vector-tile fetch for a VectorMapListener. startRequest builds a VectorMapRequest over
 * this handler's VectorTilesImpl store and passes itself as that request's listener, so network
 * outcomes come back through the IRequestListener methods here and are relayed to the listener
 * with this handler as the source. inProgress is set on start and cleared by cancel, completion,
 * error and timeout, but not by progress. getVectorMap returns the same store the request fills.
 */
package com.jalnetec.nb.vectormap.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.DataVectorTile;
import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.nb.navigation.VectorMapHandler;
import com.jalnetec.nb.navigation.VectorMapInformation;
import com.jalnetec.nb.navigation.VectorMapProperty;
import com.jalnetec.tps.TPSElement;

import java.util.Enumeration;

/**
 * 
 * This class implements the VectorMapHandler by exposing the parsed results
 * data in the manner specified by the VectorMapHandler class.
 * 
 */
public class VectorMapHandlerImpl extends VectorMapHandler implements IRequestListener {
	/**
	 * True from startRequest until cancel, completion, error or timeout; while set, a further
	 * startRequest throws.
	 */
	private boolean inProgress;
	private VectorMapRequest request;
	private VectorMapProperty properties;
	private VectorMapListener listener;
	/**
	 * Vector Map information data structure.
	 */
	private VectorTilesImpl vectorTiles;

	/**
	 * @param properties
	 *            VectorMapProperty associated with this request.
	 * @param listener
	 *            VectorMapListener object to notify.
	 */
	public VectorMapHandlerImpl(VectorMapProperty properties, VectorMapListener listener) {
		this.properties = properties;
		this.listener = listener;
		// The store is made once per handler and kept across requests, so tiles from earlier
		// requests stay available.
		vectorTiles = new VectorTilesImpl(properties);
	}

	public void startRequest() throws IllegalStateException {
		if (inProgress) {
			throw new IllegalStateException();
		}

		inProgress = true;
		// A fresh request is built on each start; passing this handler as its listener routes
		// every outcome back here.
		request = new VectorMapRequest(properties, vectorTiles, this);

		if (listener != null) {
			// The listener is told of the start before the fetch begins.
			listener.onRequestStart(this);
		}

		// start tile fetching
		request.start();
	}

	/**
	 * @see com.jalnetec.nb.navigation.VectorMapHandler#cancelRequest()
	 */
	public void cancelRequest() {
		// The flag is cleared at once; onRequestCancelled reaches the listener only if the request
		// later calls requestCancelled.
		inProgress = false;
		if (request != null) {
			request.cancel();
		}
	}

	/**
	 * @see com.jalnetec.nb.navigation.VectorMapHandler#isRequestInProgress()
	 */
	public boolean isRequestInProgress() {
		return inProgress;
	}

	/**
	 * @see com.jalnetec.nb.internal.network.IRequestListener#requestCancelled(com.jalnetec.nb.internal.network.Request)
	 */
	public void requestCancelled(Request req) {
		inProgress = false;

		if (listener != null) {
			listener.onRequestCancelled(this);
		}
	}

	public void discard() {
		// do nothing
	}

	/**
	 * @see com.jalnetec.nb.internal.network.IRequestListener#requestComplete(com.jalnetec.nb.internal.network.Request,
	 *      com.jalnetec.tps.TPSElement)
	 */
	public void requestComplete(Request req, TPSElement tps) {
		try {
			inProgress = false;

			// Each "vector-tile" child becomes a DataVectorTile in the store; addTile evicts the
			// oldest tile when the store is full and drops the key from the pending and
			// downloading tables.
			Enumeration children = tps.enumChildren("vector-tile");
			TPSElement child;
			while (children.hasMoreElements()) {
				child = (TPSElement) children.nextElement();
				DataVectorTile dataTile = new DataVectorTile(child);
				vectorTiles.addTile(dataTile);
			}

			if (listener != null) {
				// onRequestComplete comes first, then onVectorMapComplete with the filled store.
				listener.onRequestComplete(this);
				listener.onVectorMapComplete(vectorTiles, this);
			}
		} catch (Exception e) {
			Debug.log("Internal Exception on Map Handling", 256L, (byte) 2);
			Debug.log(e.getMessage(), 256L, (byte) 2);
			if (listener != null) {
				listener.onRequestError(new NBException(66, e), this);
			}
		}
	}

	/**
	 * @see com.jalnetec.nb.internal.network.IRequestListener#requestError(com.jalnetec.nb.internal.network.Request,
	 *      com.jalnetec.nb.NBException)
	 */
	public void requestError(Request req, NBException e) {
		inProgress = false;

		if (listener != null) {
			listener.onRequestError(e, this);
		}
	}

	/**
	 * @see com.jalnetec.nb.internal.network.IRequestListener#requestProgress(com.jalnetec.nb.internal.network.Request,
	 *      int)
	 */
	public void requestProgress(Request req, int percentage) {
		// Progress leaves inProgress unchanged.
		if (listener != null) {
			listener.onRequestProgress(percentage, this);
		}
	}

	/**
	 * @see com.jalnetec.nb.internal.network.IRequestListener#requestTimedOut(com.jalnetec.nb.internal.network.Request)
	 */
	public void requestTimedOut(Request req) {
		inProgress = false;

		if (listener != null) {
			listener.onRequestTimedOut(this);
		}
	}

	/**
	 * @see com.jalnetec.nb.navigation.VectorMapHandler#getVectorMap()
	 */
	public VectorMapInformation getVectorMap() {
		return vectorTiles;
	}

	public VectorMapProperty getVectorMapProperty() {
		return properties;
	}

	public void setListener(VectorMapListener listener) {
		this.listener = listener;
	}

	/**
	 * After this, getVectorMap and getVectorMapProperty both return null.
	 */
	public void destroy() {
		if (request != null) {
			request.destroy();
			request = null;
		}

		listener = null;
		properties = null;
		if (vectorTiles != null) {
			vectorTiles.destroy();
			vectorTiles = null;
		}
	}
}
