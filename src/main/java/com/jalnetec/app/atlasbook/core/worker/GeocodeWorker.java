/*
 * Sends a geocode request for a Location through a GeocodeHandler obtained from the PAL's NB
 * context, and passes each handler callback on to the current SdkRequestListener as a status code
 * with an optional reply. doGeocode starts a search, and next and prev then page through the slice
 * of the last onGeocode result by reusing the same gParam with a new ResultSlice. doGeocode, next
 * and prev do nothing while a request is in progress, but cancel always reaches the handler.
 * Cancellation, error and timeout drop the listener, while completion drops it only if progress
 * was reported since the listener was set.
 */
package com.jalnetec.app.atlasbook.core.worker;

import com.jalnetec.app.atlasbook.core.interfaces.SdkRequestListener;
import com.jalnetec.app.atlasbook.core.sdk.GeocodeReply;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.ResultSlice;
import com.jalnetec.nb.geocode.GeocodeHandler;
import com.jalnetec.nb.geocode.GeocodeInformation;
import com.jalnetec.nb.geocode.GeocodeListener;
import com.jalnetec.nb.geocode.GeocodeParameters;
import com.jalnetec.nb.pal.IPAL;
import com.jalnetec.pal.android.PALImpl;

public class GeocodeWorker extends AbsCacheFeeder implements GeocodeListener {
	private IPAL pal;
	/**
	 * Latest result stored by onGeocode; next and prev read its slice bounds, so a result must
	 * have arrived before paging.
	 */
	GeocodeInformation results;
	private GeocodeHandler geocodeHandler;
	private SdkRequestListener listener;
	GeocodeParameters gParam;
	/**
	 * Set false whenever a listener is installed and true by onRequestProgress; onRequestComplete
	 * clears the listener only while it is true.
	 */
	private volatile boolean canDelListener;

	public GeocodeWorker(IPAL pal) {
		this.pal = pal;
	}

	public void doGeocode(Location location, SdkRequestListener listener) {
		if (geocodeHandler == null || !geocodeHandler.isRequestInProgress()) {
			isNewSearch = true;
			this.listener = listener;
			canDelListener = false;
			gParam = null;

			gParam = new GeocodeParameters(location);

			geocodeHandler = GeocodeHandler.getHandler(this,
					((PALImpl) pal).getNBContext());
			geocodeHandler.startRequest(gParam);
		}
	}

	public void onGeocode(GeocodeInformation results, GeocodeHandler handler) {
		Nimlog.i(this, "on Geocode result");
		this.results = results;
		GeocodeReply reply = new GeocodeReply(results);
		
		int total = this.results.getResultSlice().getTotal();
		int end = this.results.getResultSlice().getEnd();
		// More results exist unless end has reached total - 1: with total 25, end 9 gives true and
		// end 24 gives false.
		reply.setHasMore(end < total - 1);
		packageReply(reply);
		if (listener != null) {
				listener.requstStatusChanged(6, 0,
						reply);
			}
	}

	/**
	 * A non-null argument replaces the stored listener so the cancellation callback reaches it;
	 * null keeps the current one.
	 */
	public void cancel(SdkRequestListener listener) {
		if (listener != null) {
			this.listener = listener;
			canDelListener = false;
		}
		if (geocodeHandler != null) {
			geocodeHandler.cancelRequest();
		}
	}

	public void next(SdkRequestListener listener) {
		if (geocodeHandler != null && !geocodeHandler.isRequestInProgress()) {
			isNewSearch = false;
			if (listener != null) {
				this.listener = listener;
				canDelListener = false;
			}
			int total = results.getResultSlice().getTotal();
			int end = results.getResultSlice().getEnd();
			ResultSlice rs = new ResultSlice();
			// No request is made when end already equals total - 1. With total 25 and end 9 the
			// next slice is 9..19; from end 19 only 6 remain, so the slice is 19..25.
			if (end != total - 1) {
				// page forward by up to 10 results
				if(total - end > 10){
				rs.setStart(end);
				rs.setEnd(end + 10);
				}else{
					rs.setStart(end);
					rs.setEnd(total);
				}
				// The new slice is written into the shared gParam, so every later page request
				// sends these bounds until they are replaced.
				this.gParam.setResultSlice(rs);
				geocodeHandler.startRequest(gParam);
			}
		}
	}

	public void prev(SdkRequestListener listener) {
		if (geocodeHandler == null || geocodeHandler.isRequestInProgress()) {
			return;
		}
		if (listener != null) {
			this.listener = listener;
			canDelListener = false;
		}
		int start = results.getResultSlice().getStart();
		ResultSlice rs = new ResultSlice();
		// Steps back by up to 10 while start is above 0. Start 25 requests 15..25; start 0 starts
		// no request.
		if (start > 0) {
			rs.setStart(Math.max(0, start - 10));
			rs.setEnd(start);
			this.gParam.setResultSlice(rs);
			geocodeHandler.startRequest(gParam);
		}
	}

	public void onRequestCancelled(NBHandler handler) {
		Nimlog.i(this, "on RequestCancelled");
		if (listener != null) {
			listener.requstStatusChanged(0, 0, null);
		}
		listener = null;
	}

	public void onRequestComplete(NBHandler handler) {
		Nimlog.i(this, "on request complete");
		if (listener != null) {
			listener.requstStatusChanged(1, 0, null);
		}
		// A listener installed by doGeocode, next, prev or cancel survives this completion if no
		// progress callback came after it.
		if (canDelListener) {
			listener = null;
		}
	}

	public void onRequestError(NBException exception, NBHandler handler) {
		Nimlog.i(this, "on request error");
		if (listener != null) {
			listener.requstStatusChanged(3, 0,
					new NimExceptionReply(exception));
		}
		listener = null;
	}

	public void onRequestProgress(int percentage, NBHandler handler) {
		Nimlog.i(this, "on request progress:" + percentage);
		if (listener != null) {
			listener.requstStatusChanged(2, percentage, null);
		}
		// Records that the current request reported progress, so the following completion releases
		// the listener.
		canDelListener = true;
	}

	public void onRequestStart(NBHandler handler) {
		Nimlog.i(this, "on request start");
		if (listener != null) {
			listener.requstStatusChanged(4, 0, null);
		}
	}

	public void onRequestTimedOut(NBHandler handler) {
		Nimlog.i(this, "on request timeout");
		if (listener != null) {
			listener.requstStatusChanged(5, 0, null);
		}
		listener = null;
	}

	@Override
	protected byte getSearchType() {
		return 5;
	}

}
