/*
 * Network request that asks the server for every tile queued in the store's pending table and
 * feeds the reply back into the store. loadTPSQuery writes the pass count and one
 * "vector-tile-descriptor" per pending tile. requestComplete adds the returned "vector-tile"
 * children to the store, then forwards the reply to the IRequestListener given at construction.
 * Cancel, error, progress and timeout run the superclass handling first and are then forwarded
 * too. In debug or QA builds the store's counts are logged after the query is built and after the
 * reply is stored.
 */
package com.jalnetec.nb.vectormap.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.debug.IDebug;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.data.DataVectorTile;
import com.jalnetec.nb.debug.NBQALogger;
import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.nb.navigation.VectorMapProperty;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsfloat;
import com.jalnetec.tps.attrio.tpsint;
import com.jalnetec.tps.attrio.tpsuint;
import com.jalnetec.util.MathVector;

import java.util.Enumeration;
import java.util.Hashtable;

public class VectorMapRequest extends NBRequest {
	private IDebug debug = Debug.getDebug(8192L);
	private VectorMapProperty properties;
	private VectorTilesImpl vectorTileImpl;
	private Hashtable pendings;
	private IRequestListener listener;

	/**
	 * Constructor.
	 * 
	 * @param properties
	 *            request property
	 */
	VectorMapRequest(VectorMapProperty properties, VectorTilesImpl vectorTilesImpl, IRequestListener listener) {
		this.properties = properties;
		vectorTileImpl = vectorTilesImpl;
		// This is the store's own pending_tiles table, not a copy, so tiles queued through getTile
		// before the query is built are included, and addTile removes them as their data arrives.
		pendings = vectorTilesImpl.pending_tiles;
		this.listener = listener;
	}

	/**
	 * @see com.jalnetec.nb.internal.network.NBRequest#getType()
	 */
	protected String getType() {
		return "vector-tile";
	}

	/**
	 * Generate request xml.
	 * 
	 * @param te
	 */
	public void loadTPSQuery(MutableTPSElement te) {
		tpsuint.set(te, "passes", properties.getPasses());

		// One descriptor per pending entry, in Hashtable order; with nothing pending the query
		// carries only "passes". Entries stay in the table here and leave only through addTile or
		// destroy.
		Enumeration requestTiles = pendings.elements();
		MathVector mv;
		while (requestTiles.hasMoreElements()) {
			mv = (MathVector) requestTiles.nextElement();
			te.attach(getDescriptor(mv));
		}

		if (BuildConfig.DEBUG || BuildConfig.QA_LOGGING) {
			int total, pending, downloading, discarded;
			// Stored, pending and downloading sizes plus the discard counter; the QA record also
			// gets their sum as a total, e.g. 40 stored, 5 pending, 2 downloading gives 47.
			total = vectorTileImpl.getTiles().size();
			pending = vectorTileImpl.getPendingTilesSize();
			downloading = vectorTileImpl.downloading_tiles.size();
			discarded = vectorTileImpl.discarded_tiles;
			if (BuildConfig.QA_LOGGING) {
				NBQALogger.logVectorTilesState((short) 49, total + pending + downloading, total,
						pending, downloading, discarded, 0, 0);
			}

			debug.info("total=" + total + ",pending=" + pending + ",downloading=" + downloading + ",discard="
					+ discarded);
		}

	}

	/**
	 * Adds the received tiles to the tile store and passes the reply on to the listener.
	 */
	public void requestComplete(Request req, TPSElement tps) {
		// The store is updated before forwarding, so the listener already sees the new tiles, and
		// it receives the same tps element.
		Enumeration children = tps.enumChildren("vector-tile");
		TPSElement child;
		while (children.hasMoreElements()) {
			child = (TPSElement) children.nextElement();
			DataVectorTile dataTile = new DataVectorTile(child);
			vectorTileImpl.addTile(dataTile);
		}

		if (BuildConfig.DEBUG || BuildConfig.QA_LOGGING) {
			int total, pending, downloading, discarded;
			total = vectorTileImpl.getTiles().size();
			pending = vectorTileImpl.getPendingTilesSize();
			downloading = vectorTileImpl.downloading_tiles.size();
			discarded = vectorTileImpl.discarded_tiles;
			if (BuildConfig.QA_LOGGING) {
				NBQALogger.logVectorTilesState((short) 49, total + pending + downloading, total,
						pending, downloading, discarded, 0, 0);
			}

			if (BuildConfig.DEBUG) {
				debug.info("total=" + total + ",pending=" + pending + ",downloading=" + downloading + ",discard="
						+ discarded);
			}
		}

		// Forwarded only after the tiles are stored and the counts are logged.
		listener.requestComplete(req, tps);
	}

	public void requestCancelled(Request req) {
		// Superclass handling runs before the listener is told; the same order holds for error,
		// progress and timeout.
		super.requestCancelled(req);
		listener.requestCancelled(req);
	}

	public void requestError(Request req, NBException error) {
		super.requestError(req, error);
		listener.requestError(req, error);
	}

	public void requestProgress(Request req, int percentage) {
		super.requestProgress(req, percentage);
		listener.requestProgress(req, percentage);
	}

	public void requestTimedOut(Request req) {
		super.requestTimedOut(req);
		listener.requestTimedOut(req);
	}

	/**
	 * Builds the request descriptor for a single tile.
	 */
	private MutableTPSElement getDescriptor(MathVector mv) {
		MutableTPSElement descriptor = new MutableTPSElement("vector-tile-descriptor");
		// The coordinates are cast to int; the store builds each MathVector from int tile
		// coordinates, so pending tile (5, 9, 12) becomes tx=5, ty=9, tz=12.
		tpsint.set(descriptor, "tx", (int) mv.x);
		tpsint.set(descriptor, "ty", (int) mv.y);
		tpsint.set(descriptor, "tz", (int) mv.z);
		// Priority and scale bounds are class constants on VectorMapProperty, identical for every
		// descriptor, unlike "passes", which comes from this request's properties.
		tpsint.set(descriptor, "min-priority", VectorMapProperty.MIN_PRIORITY);
		tpsint.set(descriptor, "max-priority", VectorMapProperty.MAX_PRIORITY);
		tpsfloat.set(descriptor, "min-scale", (float) VectorMapProperty.MIN_SCALE);
		if (BuildConfig.QA_LOGGING) {
			NBQALogger.logRequestTile((short) 47, (int) mv.x, (int) mv.y, (int) mv.z);
		}
		return descriptor;
	}

	public void destroy() {
		// Clearing pendings also empties the store's pending table, since both names refer to the
		// same object.
		if (pendings != null) {
			pendings.clear();
			pendings = null;
		}
		listener = null;
		vectorTileImpl = null;
		properties = null;
	}
}
