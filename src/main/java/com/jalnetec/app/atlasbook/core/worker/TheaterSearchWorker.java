/*
 * Runs movie theater searches through the SDK event search, pages through the results, and passes
 * each request's events to one listener as status codes. doTheaterSearch builds the parameters and
 * a new handler. next and prev reuse that handler with an iteration command and the previous
 * result, so they need an earlier doTheaterSearch. Only one request runs at a time, because each
 * entry point returns early while the handler is busy. The listener is dropped after cancellation,
 * error or time-out, and after completion only once progress has been reported.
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

/**
 * Class TheaterSearchWorker implements movie search functions.
 *
 */
public class TheaterSearchWorker extends AbsCacheFeeder.NavInfoSearchWorker implements
		EventSearchListener {

	/**
	 * Replaced by each entry point that is given a non-null listener; callbacks null-check it
	 * because it can be dropped.
	 */
	private SdkRequestListener listener;
	private IPAL pal;
	EventSearchHandler eventSearchHandler;
	MovieSearchParameters tParam;

	// set once progress is reported; only then does onRequestComplete()
	// drop the listener
	private volatile boolean canDelListener;

	public TheaterSearchWorker(IPAL pal) {
		super();
		this.pal = pal;
	}

	/**
	 * @param searchName   The placeName.
	 * @param searchDate   Not used.
	 * @param searchPlace  See MovieSearchParameters.
	 * @param listener     for request status changed.
	 */
	public void doTheaterSearch(String searchName, long searchDate, SearchParameters searchPlace,
			SdkRequestListener listener) {
		if (eventSearchHandler != null
				&& eventSearchHandler.isRequestInProgress()) {
			return;
		}
		this.isNewSearch = true;
		this.listener = listener;
		canDelListener = false;
		// The position is set to 0,0 in both branches, overriding any position in the caller's
		// parameters. A non-null searchPlace must be a MovieSearchParameters, or the cast throws.
		GPSPoint searchPoint = new GPSPoint(0.0, 0.0);
		if (searchPlace != null) {
			tParam = (MovieSearchParameters) searchPlace;
			tParam.setPosition(searchPoint);
		} else {
			tParam = null;
			tParam = new MovieSearchParameters(searchPoint);
		}
		if (searchName != null) tParam.setSearchName(searchName);
		packageParameter(tParam);
		eventSearchHandler = EventSearchHandler.getHandler(this, ((PALImpl) pal).getNBContext());
		eventSearchHandler.startRequest(tParam);

	}

	public void next(SdkRequestListener listener, MovieSearchParameters theaterParam,
			EventSearchInformation theaterSearchResult) {
		if (eventSearchHandler != null
				&& eventSearchHandler.isRequestInProgress()) {
			return;
		}
		// prev does not touch isNewSearch, so it keeps whatever the last search or next set.
		this.isNewSearch = false;
		if (listener != null) {
			this.listener = listener;
			canDelListener = false;
		}
		// next passes command 2 and prev passes command 3, each with the result to page from.
		theaterParam.setIterationCommand((byte) 2, theaterSearchResult);
		eventSearchHandler.startRequest(theaterParam);
	}

	public void prev(SdkRequestListener listener, MovieSearchParameters theaterParam,
			EventSearchInformation theaterSearchResult) {
		if (eventSearchHandler != null
				&& eventSearchHandler.isRequestInProgress()) {
			return;
		}
		if (listener != null) {
			this.listener = listener;
			canDelListener = false;
		}
		theaterParam.setIterationCommand((byte) 3, theaterSearchResult);
		eventSearchHandler.startRequest(theaterParam);
	}

	public void cancel(SdkRequestListener listener) {
		if (listener != null) {
			// The new listener is set before cancelRequest so that the cancellation callback goes
			// to it rather than to the old one.
			this.listener = listener;
			canDelListener = false;
		}
		if (eventSearchHandler != null) eventSearchHandler.cancelRequest();

	}

	@Override
	public void onEventSearch(EventSearchInformation searchInfo, EventSearchHandler movieHandler) {
		Nimlog.i(this, "On EventSearch");

		EventSearchReply reply = new EventSearchReply(searchInfo);
		// Always the parameters from the last doTheaterSearch, also for pages fetched by next or
		// prev, since those do not assign tParam.
		reply.setSearchParam(this.tParam);
		reply.setHasMore(searchInfo.hasMoreResults());
		packageReply(reply);
		if (listener != null) listener.requstStatusChanged(6, 0, reply);
	}

	//for request listener
	@Override
	public void onRequestCancelled(NBHandler handler) {
		Nimlog.i(this, "On Request cancelled");
		if (listener != null) listener.requstStatusChanged(0, 0, null);
		listener = null;
	}

	@Override
	public void onRequestComplete(NBHandler handler) {
		Nimlog.i(this, "On Req complete");
		if (listener != null) listener.requstStatusChanged(1, 0, null);
		// Completion drops the listener only after progress was reported for it; otherwise the
		// listener stays set for later callbacks.
		if (canDelListener) {
			listener = null;
		}
	}

	@Override
	public void onRequestError(NBException e, NBHandler handler) {
		Nimlog.i(this, "On Req error " + e.getMessage());
		if (listener != null) {
			NimExceptionReply reply = new NimExceptionReply(e);
			listener.requstStatusChanged(3, 0, reply);
		}
		listener = null;
	}

	@Override
	public void onRequestProgress(int percent, NBHandler handler) {
		Nimlog.i(this, "percentage " + percent);
		if (listener != null) listener.requstStatusChanged(2, percent, null);
		canDelListener = true;
	}

	@Override
	public void onRequestStart(NBHandler handler) {
		Nimlog.i(this, "On Req Start");
		if (listener != null) listener.requstStatusChanged(4, 0, null);
	}

	@Override
	public void onRequestTimedOut(NBHandler handler) {
		Nimlog.i(this, "On Req time out");
		if (listener != null) listener.requstStatusChanged(5, 0, null);
		listener = null;
	}


}
