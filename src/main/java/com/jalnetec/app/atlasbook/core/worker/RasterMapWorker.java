/*
 * Issues raster map image requests, either plain, with routes, or comparing two route sets, and
 * can run several at once by keeping a map from each request's handler to the listener that asked.
 * Callbacks look the listener up by handler and forward a status code. Cancellation, completion,
 * error and timeout remove the entry, while result, progress and start leave it. Entries whose
 * handler has no request in progress are also pruned before each new request is registered.
 */
package com.jalnetec.app.atlasbook.core.worker;

import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.SdkRequestListener;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.atlasbook.core.sdk.RasterMapReply;
import com.jalnetec.app.atlasbook.core.sdk.RasterMapRequest;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.map.RasterMapHandler;
import com.jalnetec.nb.map.RasterMapInformation;
import com.jalnetec.nb.map.RasterMapListener;
import com.jalnetec.nb.map.RasterMapParameters;
import com.jalnetec.nb.pal.IPAL;
import com.jalnetec.nb.search.poi.POISearchInformation;
import com.jalnetec.nb.search.traffic.TrafficSearchInformation;
import com.jalnetec.pal.android.PALImpl;

import java.util.ArrayList;
import java.util.HashMap;

public class RasterMapWorker implements RasterMapListener {
	private IPAL pal;

	/**
	 * Each entry is registered before startRequest, so callbacks fired for that handler find their
	 * listener.
	 */
	private HashMap<RasterMapHandler, SdkRequestListener> workerMapping;
	/**
	 * Scale bounds for traffic overlays, taken from the configured scales of zoom levels 2 and 6
	 * when the worker is built.
	 */
	private float trafficMinScale;
	private float trafficMaxScale;

	public RasterMapWorker(IPAL pal) {
		this.pal = pal;
		workerMapping = new HashMap<RasterMapHandler, SdkRequestListener>();
		trafficMinScale = UiEngine.getInstance().getConfigEngine().getScaleByZoom(2);
		trafficMaxScale = UiEngine.getInstance().getConfigEngine().getScaleByZoom(6);
	}

	private void clearUselessListener() {
		// Iterates over a copy of the key set, so entries can be removed from the map inside the
		// loop without a ConcurrentModificationException.
		ArrayList<RasterMapHandler> allHandlers = new ArrayList<RasterMapHandler>(
				workerMapping.keySet());
		for (RasterMapHandler handler : allHandlers) {
			if (!handler.isRequestInProgress()) {
				workerMapping.remove(handler);
			}
		}
	}

	private RasterMapParameters createMapParameters(RasterMapRequest req) {
		RasterMapParameters mMapPara = new RasterMapParameters(req.getLat(),
				req.getLon(), req.getImageWidth(), req.getImageHeight(), req
						.getScale(), req.getRoate());
		// Every request from this worker uses a fixed DPI of 240.
		mMapPara.setDPI(240);
		mMapPara.setWantAddress(req.isWantAddress());
		// traffic is only requested when the scale is within the traffic zoom range
		if(!req.isWantTraffic() || (!(req.getScale()<trafficMinScale) && !(req.getScale()>trafficMaxScale))){
			// Both bounds are inclusive. A request wanting traffic with a scale below
			// trafficMinScale skips this call and keeps the parameters' own traffic setting, while
			// a request not wanting traffic always sets false.
			mMapPara.setWantTraffic(req.isWantTraffic());
		}
		return mMapPara;
	}

	public void startMapRequest(RasterMapRequest req,
			SdkRequestListener listener) {
		// A point at exactly 0,0 is rejected at once with status 3, code 2 and an NBException of
		// 2; no handler is obtained or registered.
		if (req.getLat() == 0 && req.getLon() == 0) {
			listener.requstStatusChanged(3, 2,
					new NimExceptionReply(new NBException(2)));
		} else {
		RasterMapHandler mHandler = RasterMapHandler.getHandler(this,
				((PALImpl) pal).getNBContext());
		clearUselessListener();
		// Pruning and registering happen before startRequest, so the new handler's start and
		// progress callbacks find its listener.
		workerMapping.put(mHandler, listener);
		mHandler.startRequest(createMapParameters(req));
		}
	}

	public void startRouteMapRequest(RasterMapRequest req,
			SdkRequestListener listener) {

		RasterMapParameters mMapPara = new RasterMapParameters(req.getLat(),
				req.getLon(), req.getImageWidth(), req.getImageHeight(), req
						.getScale(), req.getRoate());
		// Unlike the plain request, traffic is set here without the scale-range check, and no
		// address is requested.
		mMapPara.addRouteId(req.getRouteIds());
		mMapPara.setWantTraffic(req.isWantTraffic());
		RasterMapHandler mHandler = RasterMapHandler.getHandler(this,
				((PALImpl) pal).getNBContext());
		clearUselessListener();
		workerMapping.put(mHandler, listener);
		mMapPara.setDPI(240);
		mHandler.startRequest(mMapPara);

	}

	public void startRouteCompareMapRequest(RasterMapRequest req,
			SdkRequestListener listener) {
		RasterMapParameters mMapPara = new RasterMapParameters(req.getLat(),
				req.getLon(), req.getImageWidth(), req.getImageHeight(), req
						.getScale(), req.getRoate());
		mMapPara.addRouteId(req.getRouteIds());
		// Both route id sets go into the same parameters, primary routes first.
		mMapPara.addRouteId(req.getCompareRouteIds());
		mMapPara.setWantTraffic(req.isWantTraffic());
		RasterMapHandler mHandler = RasterMapHandler.getHandler(this,
				((PALImpl) pal).getNBContext());
		clearUselessListener();
		mMapPara.setDPI(240);
		workerMapping.put(mHandler, listener);
		mHandler.startRequest(mMapPara);
	}

	/**
	 * Cancels each registered handler whose request is still running, so all of this worker's
	 * active map requests stop together.
	 */
	public void cancelRequest(SdkRequestListener listener) {
		ArrayList<RasterMapHandler> allHandlers = new ArrayList<RasterMapHandler>(
				workerMapping.keySet());
		for (RasterMapHandler handler : allHandlers) {
			if (handler.isRequestInProgress())
				handler.cancelRequest();
		}
	}

	public void onMap(RasterMapInformation map,
			POISearchInformation searchInformation,
			TrafficSearchInformation trafficIncidentInformation,
			RasterMapHandler handler) {
		RasterMapReply reply = new RasterMapReply(map, searchInformation,
				trafficIncidentInformation);
		// The entry stays in the map after the result; only the terminal callbacks below or the
		// pruning step remove it.
		workerMapping.get(handler).requstStatusChanged(6, 0, reply);
		Nimlog.i(this, "trafficIncidentInformation count"
				+ trafficIncidentInformation.getResultCount());
	}

	public void onRequestCancelled(NBHandler handler) {
		workerMapping.get(handler).requstStatusChanged(0, 0, null);
		workerMapping.remove(handler);
	}

	public void onRequestComplete(NBHandler handler) {
		workerMapping.get(handler).requstStatusChanged(1, 0, null);
		workerMapping.remove(handler);
	}

	public void onRequestError(NBException exception, NBHandler handler) {
		NimExceptionReply error = new NimExceptionReply(exception);
		// The second argument carries the error's type, where the other terminal callbacks pass 0.
		workerMapping.get(handler).requstStatusChanged(3, error.getType(), error);
		workerMapping.remove(handler);
	}

	public void onRequestProgress(int percentage, NBHandler handler) {
		workerMapping.get(handler).requstStatusChanged(2, percentage, null);
	}

	public void onRequestStart(NBHandler handler) {
		workerMapping.get(handler).requstStatusChanged(4, 0, null);
		Nimlog.i(this, "map onRequestStart");
	}

	public void onRequestTimedOut(NBHandler handler) {
		workerMapping.get(handler).requstStatusChanged(5, 0, null);
		workerMapping.remove(handler);
	}

}
