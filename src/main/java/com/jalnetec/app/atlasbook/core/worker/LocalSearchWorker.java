/*
 * Runs POI searches by category through a POISearchHandler and passes each handler callback on to
 * the current SdkRequestListener as a status code, with a LocalSearchReply for results.
 * doLocalSearch builds fresh parameters and starts the first request; next and prev reuse
 * caller-supplied parameters and the previous result with an iteration command. New searches and
 * paging are ignored while a request is in progress, but cancel always reaches the handler. The
 * listener is dropped on cancellation and error, and on completion only after progress was
 * reported.
 */
package com.jalnetec.app.atlasbook.core.worker;

import com.jalnetec.app.atlasbook.core.interfaces.SdkRequestListener;
import com.jalnetec.app.atlasbook.core.sdk.LocalSearchReply;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.pal.IPAL;
import com.jalnetec.nb.search.poi.POISearchHandler;
import com.jalnetec.nb.search.poi.POISearchInformation;
import com.jalnetec.nb.search.poi.POISearchListener;
import com.jalnetec.nb.search.poi.POISearchParameters;
import com.jalnetec.pal.android.PALImpl;

public class LocalSearchWorker extends AbsCacheFeeder.NavInfoSearchWorker
		implements POISearchListener {
	/**
	 * Set false whenever a listener is installed and true by onRequestProgress; onRequestComplete
	 * clears the listener only while it is true.
	 */
	private volatile boolean canDelListener;
	private POISearchHandler lsHandler;
	private IPAL pal;
	private SdkRequestListener listener;
	/**
	 * Parameters of the last doLocalSearch; onLocalSearch attaches these to every reply, including
	 * replies to next and prev, which send the caller's own parameter object.
	 */
	private POISearchParameters lsParam;

	public LocalSearchWorker(IPAL pal) {
		this.pal = pal;
	}

	public void doLocalSearch(String catCode, String searchName,
			SdkRequestListener listener, GPSPoint point1, GPSPoint point2) {
		if (lsHandler == null || !lsHandler.isRequestInProgress()) {
			isNewSearch = true;
			this.listener = listener;
			canDelListener = false;
			// The search position in parameters built here is always 0,0.
			GPSPoint searchPoint = new GPSPoint(0.0, 0.0);
			lsParam = null;

			this.lsParam = new POISearchParameters(searchPoint,
					"vzw-premium");
			// The category list is cleared first so that catCode is the only category.
			lsParam.clearSearchCategories();
			lsParam.addSearchCategory(catCode);
			// A boundary is set only when both corners are given; a single null corner skips it.
			if (point1 != null && point2 != null) {
				this.lsParam.setBoundary(point1, point2);
			}
			if (searchName != null) {
				lsParam.setSearchName(searchName);
			}
			packageParameter(lsParam);

			lsHandler = POISearchHandler.getHandler(this,
					((PALImpl) pal).getNBContext());
			lsHandler.startRequest(lsParam);
		}
	}

	public void next(SdkRequestListener listener, POISearchParameters poiParam,
			POISearchInformation poiResult) {
		if (lsHandler != null && !lsHandler.isRequestInProgress()) {
			isNewSearch = false;
			if (listener != null) {
				this.listener = listener;
				canDelListener = false;
			}
			// next sends iteration command 2 and prev sends 3, each with the earlier result; the
			// caller's poiParam is changed in place and sent as the request.
			poiParam.setIterationCommand((byte) 2,
					poiResult);
			lsHandler.startRequest(poiParam);
		}
	}

	public void prev(SdkRequestListener listener, POISearchParameters poiParam,
			POISearchInformation poiResult) {
		if (lsHandler == null || lsHandler.isRequestInProgress()) {
			return;
		}
		if (listener != null) {
			this.listener = listener;
			canDelListener = false;
		}
		poiParam.setIterationCommand(
					(byte) 3, poiResult);
		lsHandler.startRequest(poiParam);
	}

	public void cancel(SdkRequestListener listener) {
		if (listener != null) {
			this.listener = listener;
			canDelListener = false;
		}

		Nimlog.i(this, "cancel cancel");
		if (lsHandler != null) {
			lsHandler.cancelRequest();
		}
	}

	public void onLocalSearch(POISearchInformation localSearchResult,
			POISearchHandler lsHandler) {
		Nimlog.i(this, "On LocalSearch");
		LocalSearchReply reply = new LocalSearchReply(localSearchResult);
		// hasMore comes straight from the result instead of being derived from slice bounds.
		reply.setHasMore(localSearchResult.hasMoreResults());
		reply.setSearchParam(lsParam);
		packageReply(reply);
		if (listener != null) {
			listener.requstStatusChanged(6, 0,
					reply);
		}

	}

	public void onRequestCancelled(NBHandler handler) {
		Nimlog.i(this, "On Request cancelled");
		if (listener != null) {
			listener.requstStatusChanged(0, 0, null);
		}
		listener = null;
	}

	public void onRequestComplete(NBHandler handler) {
		Nimlog.i(this, "On Req complete");
		if (listener != null) {
			listener.requstStatusChanged(1, 0, null);
		}
		// A listener installed by doLocalSearch, next, prev or cancel survives this completion if
		// no progress callback came after it.
		if (canDelListener) {
			listener = null;
		}
	}

	public void onRequestError(NBException exception, NBHandler handler) {
		Nimlog.i(this, "On Req error " + exception.toString());
		if (listener != null) {
			NimExceptionReply reply = new NimExceptionReply(exception);
			listener.requstStatusChanged(3, 0, reply);
		}
		listener = null;
	}

	public void onRequestProgress(int percentage, NBHandler handler) {
		Nimlog.i(this, "percentage " + percentage);

		if (listener != null) {
			listener.requstStatusChanged(2, percentage, null);
		}
		// Records that the current request reported progress, so the following completion releases
		// the listener.
		canDelListener = true;
	}

	public void onRequestStart(NBHandler handler) {
		Nimlog.i(this, "On Req Start");
		if (listener != null) {
			listener.requstStatusChanged(4, 0, null);
		}
	}

	public void onRequestTimedOut(NBHandler handler) {
		Nimlog.i(this, "On Req time out");
		if (listener != null) {
			listener.requstStatusChanged(5, 0, null);
		}
	}

	@Override
	protected byte getSearchType() {
		return 0;
	}

}
