/*
 * Runs one event search at a time: startRequest creates an EventSearchRequest that reports back
 * here, and each request callback is forwarded to the EventSearchListener. A completed reply is
 * parsed into an EventSearchResultImpl of POIs, summaries and event content, along with a result
 * state and an exhaustion flag. The inProgress flag blocks overlapping starts and is cleared on
 * completion, error, timeout or cancelRequest.
 */
package com.jalnetec.nb.search.event.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.EventContent;
import com.jalnetec.nb.data.EventPOI;
import com.jalnetec.nb.internal.data.DataEvent;
import com.jalnetec.nb.internal.data.DataProxMatch;
import com.jalnetec.nb.internal.data.DataProxMatchSummary;
import com.jalnetec.nb.internal.data.SimpleSearchFilter;
import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.nb.search.event.EventSearchHandler;
import com.jalnetec.nb.search.event.EventSearchListener;
import com.jalnetec.nb.search.event.EventVenueSearchParameters;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;

import java.util.Enumeration;

public class EventSearchHandlerImpl extends EventSearchHandler implements IRequestListener {

	private EventSearchRequest eventSearchRequest;
	private EventSearchListener eventSearchListener;

	public EventSearchHandlerImpl(EventSearchListener venueSearchListener, NBContext nbContext) {
		this.eventSearchListener = venueSearchListener;
	}

	public void startRequest(EventVenueSearchParameters param) {
		// A second start before completion, error, timeout or cancelRequest throws.
		if (inProgress) {
			throw new IllegalStateException("Another request is in progress");
		}
		inProgress = true;
		eventSearchRequest = new EventSearchRequest(param, this);
		// The listener is told of the start before start() is called, so this callback precedes
		// any callback the request triggers.
		eventSearchListener.onRequestStart(this);
		eventSearchRequest.start();
	}

	public void discard() {
		cancelRequest();

		this.eventSearchListener = null;
		this.eventSearchRequest = null;
	}

	public void cancelRequest() {
		inProgress = false;
		if (eventSearchRequest != null) {
			eventSearchRequest.cancel();
			eventSearchRequest = null;
		}
	}

	public boolean isRequestInProgress() {
		return inProgress;
	}

	public void requestCancelled(Request request) {
		eventSearchListener.onRequestCancelled(this);

	}

	public void requestComplete(Request request, TPSElement reply) {
		try {
			// Clearing the flag first lets the listener begin a new search from within
			// onEventSearch or onRequestComplete.
			inProgress = false;
			// POIs are parsed first; parsePOIs reads eventSearchRequest to build each POI's search
			// info, so that field must still be set.
			EventSearchResultImpl eventResult = parsePOIs(reply);
			eventResult.setResultState(parseState(reply));
			eventResult.setExhausted(parseExhausted(reply));
			eventSearchListener.onEventSearch(eventResult, this);
			eventSearchListener.onRequestComplete(this);
		} catch (Exception e) {
			Debug.log("Internal Exception on Event Search Handling", 32L, (byte) 2);
			Debug.log(e.getMessage(), 32L, (byte) 2);
			eventSearchListener.onRequestError(new NBException(66, e), this);
		}

	}

	/**
	 * Walks the reply's direct children once, keeping those named proxmatch, proxmatch-summary or
	 * proxmatch-content without regard to case and skipping the rest; an empty reply gives an
	 * empty result.
	 */
	private EventSearchResultImpl parsePOIs(TPSElement reply) {
		EventSearchResultImpl eventResult = new EventSearchResultImpl();
		for (Enumeration children = reply.enumChildren(); children.hasMoreElements();) {
			TPSElement child = (TPSElement) children.nextElement();
			String childName = child.getName();
			if (childName.equalsIgnoreCase("proxmatch")) {
				EventPOI poi = DataProxMatch.getVenueSearchPOI(child);
				// The POI count before adding is the new POI's zero-based position; for example,
				// the third proxmatch gets index 2.
				poi.setSearchInfo(DataProxMatch.makeSearchInfo(eventSearchRequest, eventResult.getPOICount()));
				eventResult.addPOI(poi);
			} else if (childName.equalsIgnoreCase("proxmatch-summary")) {
				eventResult.addSummary(DataProxMatchSummary.getEventSummary(child));
			} else if (childName.equalsIgnoreCase("proxmatch-content")) {
				EventContent eContent = DataEvent.getEventContent(tpschild.getone(child, "event-content"));
				// Each event content gets a filter built from the search-filter element inside the
				// same proxmatch-content.
				eContent.addSearchFilter(new SimpleSearchFilter(tpschild.getone(child,"search-filter")));
				eventResult.addEventContent(eContent);
			}
		}
		return eventResult;
	}

	public void requestError(Request request, NBException error) {
		inProgress = false;
		eventSearchListener.onRequestError(error, this);

	}

	public void requestProgress(Request request, int percentage) {
		eventSearchListener.onRequestProgress(percentage, this);

	}

	public void requestTimedOut(Request request) {
		inProgress = false;
		eventSearchListener.onRequestTimedOut(this);

	}

}
