/*
 * Runs paged event searches through an EventSearchHandler and forwards each callback to the
 * current listener as a status code with an optional reply. doEventSearch builds or adopts the
 * parameters, fills in the prepared position and route data, and starts the request. next and prev
 * reuse those same parameters, with the last result as the iteration context. Each result is
 * stamped with a type derived from its summary count and with the new-search flag. The listener is
 * replaced whenever a call passes one, and it is cleared after cancel, error or timeout but kept
 * after completion.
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
import com.jalnetec.nb.search.event.EventSearchParameters;
import com.jalnetec.pal.android.PALImpl;

public class EventSearchWorker
								extends AbsCacheFeeder.NavInfoSearchWorker
								implements EventSearchListener {
	
	private EventSearchParameters eParam;
	private SdkRequestListener listener;
	EventSearchHandler eventSearchHandler;
	private boolean isRequestForPOI;

	private byte mSearchType;

	private EventSearchInformation msResult;
	
	private IPAL pal;
	private volatile boolean canDelListener;
	
	public EventSearchWorker(IPAL pal) {
		this.pal = pal;
	}
	
	public void setIsNewSearch(boolean b) {
		isNewSearch = b;
	}
	
	public void setIsRequestForPoi(boolean b) {
		isRequestForPOI = b;
	}
	
	/**
	 * Ignored while a request is running. A supplied sf must be an EventSearchParameters, since it
	 * is cast, and it is used and altered in place. Its position is set to a placeholder that
	 * packageParameter then overwrites with the prepared position, so prepareSearch must run
	 * first. isNewSearch is left as setIsNewSearch last set it.
	 */
	public void doEventSearch(String searchString, long eventType, 
							SearchParameters sf,
							SdkRequestListener listener) {
		if ( eventSearchHandler == null || !eventSearchHandler.isRequestInProgress() ) {
			this.listener = listener;
			canDelListener = false;
			GPSPoint searchPoint = null;
			if (sf != null) {
				this.eParam = (EventSearchParameters) sf;
				searchPoint = new GPSPoint(0.000, 0.000);// placeholder; packageParameter sets the real position
				sf.setPosition(searchPoint);
				
			} else {
				this.eParam = null;
				searchPoint = new GPSPoint(0.000, 0.000);// placeholder; packageParameter sets the real position
				this.eParam = new EventSearchParameters(searchPoint);
			}
			packageParameter(eParam);
			this.eventSearchHandler = EventSearchHandler.getHandler(this,(( PALImpl )pal).getNBContext());
			if (searchString != null)
				eParam.setSearchName(searchString);
			eventSearchHandler.startRequest(eParam);
		
		}
	}
	
	public void next( SdkRequestListener lis ) {
		if ( eventSearchHandler != null && eventSearchHandler.isRequestInProgress() ) {
			//Ignore while a request is in progress
		} else {
			isNewSearch = false;
			if (lis != null) {
				this.listener = lis;
				canDelListener = false;
			}
			// Needs an earlier doEventSearch and a result in msResult; that result becomes the
			// paging context for the request.
			eParam.setIterationCommand((byte) 2, msResult);
			eventSearchHandler.startRequest(eParam);
		}
	}
	
	/**
	 * Unlike next, this leaves isNewSearch unchanged.
	 */
	public void prev(SdkRequestListener lis) {
		if ( eventSearchHandler == null || eventSearchHandler.isRequestInProgress() ) {
			return;
		}
		if (lis != null) {
			this.listener =lis;
			canDelListener = false;
		}
		eParam.setIterationCommand((byte) 3, msResult);
		eventSearchHandler.startRequest(eParam);
	}
	
	public void cancel(SdkRequestListener lis) {
		if (lis != null) {
			this.listener = lis;
			canDelListener = false;
		}
		if (eventSearchHandler != null)
			eventSearchHandler.cancelRequest();
	}

	@Override
	public void onEventSearch(EventSearchInformation result, EventSearchHandler handler) {
		Nimlog.i(this, "On EventSearch");
		// Kept so that next and prev can page from this result.
		msResult = result;
		EventSearchReply reply = new EventSearchReply(result);
		reply.setResult(result);
		
		// Worked case: with 4 summaries, a searchType of 23 stays 23 and any other value becomes
		// 3. With 0 summaries the type is 6, whatever searchType is.
		if (msResult.getEventSummaryCount() > 0) {
			if (searchType != 23) {
				mSearchType = 3;	
			}
			else {
				mSearchType = 23;
			}			
		} else {
			mSearchType = 6;
		}
		reply.setHasMore(msResult.hasMoreResults());
		reply.setRequestForEventPOI(isRequestForPOI);
		packageReply(reply);		
		
		if (listener != null)
			listener.requstStatusChanged(6, 0, reply );
	}

	/**
	 * Makes packageReply stamp the value chosen in onEventSearch rather than the type given to
	 * setSearchType.
	 */
	@Override
	protected byte getSearchType() {
		return mSearchType;
	}

	
	@Override
	public void onRequestCancelled(NBHandler handler) {
		Nimlog.i(this,"On Request cancelled");
		if (listener != null)
			listener.requstStatusChanged(0, 0, null );
		listener = null;

	}

	/**
	 * Unlike the error, cancel and timeout paths, completion keeps the listener, so a later next
	 * or prev called with a null listener still reports to it.
	 */
	@Override
	public void onRequestComplete(NBHandler handler) {
		Nimlog.i(this,"On Req complete");
		if (listener != null)
			listener.requstStatusChanged(1, 0, null );
	}

	@Override
	public void onRequestError(NBException e, NBHandler handler) {
		Nimlog.i(this, "On Req error " + e.getMessage());
		if (listener != null) {
			NimExceptionReply error=new NimExceptionReply(e);
			listener.requstStatusChanged(3, 0, error );
		}
		listener = null;
	}

	@Override
	public void onRequestProgress(int percentage, NBHandler handler) {
		Nimlog.i(this, "percentage " + percentage);	
		if (listener != null)
			listener.requstStatusChanged(2, percentage, null );
		canDelListener = true;
	}

	@Override
	public void onRequestStart(NBHandler handler) {
		Nimlog.i(this, "On Req Start");
		if (listener != null)
			listener.requstStatusChanged(4, 0, null );
	}

	@Override
	public void onRequestTimedOut(NBHandler handler) {
		Nimlog.i(this, "On Req time out");		
		if (listener != null)
			listener.requstStatusChanged(5, 0, null );
		listener = null;
	}
	
}
