/*
 * Runs movie event searches through an EventSearchHandler and passes each handler callback on to
 * the current SdkRequestListener as a status code, with an EventSearchReply for results.
 * doMovieSearch either adopts caller-supplied parameters or builds new ones, then starts the
 * request; next and prev both go through page, which reuses caller parameters and the previous
 * result with iteration command 2 or 3. Starting or paging is ignored while a request is in
 * progress, while cancel always reaches the handler. The listener is dropped on cancellation,
 * error and timeout, and on completion only after progress was reported.
 */
package com.jalnetec.app.atlasbook.core.worker;

import com.jalnetec.app.atlasbook.core.interfaces.SdkRequestListener;
import com.jalnetec.app.atlasbook.core.sdk.EventSearchReply;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.pal.IPAL;
import com.jalnetec.nb.search.SearchParameters;
import com.jalnetec.nb.search.event.EventSearchHandler;
import com.jalnetec.nb.search.event.EventSearchInformation;
import com.jalnetec.nb.search.event.EventSearchListener;
import com.jalnetec.nb.search.event.MovieSearchParameters;
import com.jalnetec.pal.android.PALImpl;

public class MovieSearchWorker extends AbsCacheFeeder.NavInfoSearchWorker implements EventSearchListener {
	EventSearchHandler eventSearchHandler;
	private IPAL pal;
	/**
	 * Set false whenever a listener is installed and true by onRequestProgress; onRequestComplete
	 * clears the listener only while it is true.
	 */
	private volatile boolean canDelListener;
	/**
	 * Parameters of the last doMovieSearch, attached to every reply, including replies to paged
	 * requests.
	 */
	private MovieSearchParameters eParam;
	private SdkRequestListener listener;

	public MovieSearchWorker(IPAL pal) {
		this.pal = pal;
	}

	public void doMovieSearch(String searchName, long startTime,
			SearchParameters searchParams, SdkRequestListener listener) {
		if (eventSearchHandler == null || !eventSearchHandler.isRequestInProgress()) {
			isNewSearch = true;
			this.listener = listener;
			canDelListener = false;
			GPSPoint searchPoint = new GPSPoint(0.0, 0.0);
			// Supplied parameters must be MovieSearchParameters because of the cast; their
			// position is overwritten with 0,0 and the caller's object itself becomes eParam.
			if (searchParams != null) {
				this.eParam = (MovieSearchParameters) searchParams;
				searchParams.setPosition(searchPoint);
			} else {
				eParam = null;
				eParam = new MovieSearchParameters(searchPoint);
			}
			packageParameter(eParam);
			eventSearchHandler = EventSearchHandler.getHandler(this, ((PALImpl) pal).getNBContext());
			// A null searchName leaves any name already set in supplied parameters unchanged.
			if (searchName != null) {
				eParam.setSearchName(searchName);
			}
			eventSearchHandler.startRequest(eParam);
		}
	}

	public void next(SdkRequestListener listener,MovieSearchParameters searchParam, EventSearchInformation searchResult) {
		page(listener, searchParam, searchResult, (byte) 2);
	}

	public void prev(SdkRequestListener listener,MovieSearchParameters searchParam, EventSearchInformation searchResult) {
		page(listener, searchParam, searchResult, (byte) 3);
	}

	/**
	 * Shared body of next and prev: the command is set on the caller's searchParam in place, and
	 * isNewSearch is cleared in both directions.
	 */
	private void page(SdkRequestListener listener,MovieSearchParameters searchParam, EventSearchInformation searchResult, byte iterationCommand) {
		if (eventSearchHandler != null && !eventSearchHandler.isRequestInProgress()) {
			isNewSearch = false;
			if (listener != null) {
				this.listener = listener;
				canDelListener = false;
			}
			searchParam.setIterationCommand(
					iterationCommand, searchResult);
			eventSearchHandler.startRequest(searchParam);
		}
	}

	public void cancel(SdkRequestListener listener) {
		if (listener != null) {
			this.listener = listener;
			canDelListener = false;
		}

		if (eventSearchHandler != null) {
			eventSearchHandler.cancelRequest();
		}
	}

	public void onEventSearch(EventSearchInformation searchInfo, EventSearchHandler handler) {
		Nimlog.i(this, "On EventSearch Result");
		EventSearchReply reply = new EventSearchReply(searchInfo);
		reply.setResult(searchInfo);
		// hasMore comes straight from the result instead of being derived from slice bounds.
		reply.setHasMore(searchInfo.hasMoreResults());
		reply.setSearchParam(eParam);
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

		// A listener installed by doMovieSearch, page or cancel survives this completion if no
		// progress callback came after it.
		if (canDelListener) {
			listener = null;
		}
	}

	public void onRequestError(NBException e, NBHandler handler) {
		Nimlog.i(this, "On Req error " + e.getMessage());
		if (listener != null) {
			NimExceptionReply reply = new NimExceptionReply(e);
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
		listener = null;
	}

}
