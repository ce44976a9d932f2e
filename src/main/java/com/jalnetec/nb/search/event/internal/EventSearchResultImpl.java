/*
 * Holds one event search's output: three ordered lists for POIs, summaries and event content,
 * which the handler fills while parsing, plus an opaque result state and an exhaustion flag. Each
 * list is indexed from zero.
 */
package com.jalnetec.nb.search.event.internal;

import com.jalnetec.nb.data.EventContent;
import com.jalnetec.nb.data.EventPOI;
import com.jalnetec.nb.data.EventSummary;
import com.jalnetec.nb.search.event.EventSearchInformation;

import java.util.Vector;

public class EventSearchResultImpl implements EventSearchInformation {
	private Vector pois = new Vector(1);
	private Vector summaries = new Vector(1);
	private Vector eventContents = new Vector(1);
	private Object resultState;
	private boolean exhausted;

	/**
	 * Vector.elementAt throws ArrayIndexOutOfBoundsException, a subclass of
	 * IndexOutOfBoundsException, for a bad index.
	 */
	public EventPOI getPOI(int index) throws IndexOutOfBoundsException {
		return (EventPOI) pois.elementAt(index);
	}

	public int getPOICount() {
		return pois.size();
	}

	void addPOI(EventPOI fPOI) {
		pois.addElement(fPOI);
	}

	public int getEventSummaryCount() {
		return summaries.size();
	}

	public EventSummary getSummary(int index) throws IndexOutOfBoundsException {
		return (EventSummary) summaries.elementAt(index);
	}

	public void addSummary(EventSummary eSummary) {
		summaries.addElement(eSummary);
	}

	public int getEventCount() {
		return eventContents.size();
	}

	public EventContent getEventContent(int index) throws IndexOutOfBoundsException {
		return (EventContent) eventContents.elementAt(index);
	}

	public void addEventContent(EventContent eContent) {
		eventContents.addElement(eContent);
	}

	public Object getResultState() {
		return resultState;
	}

	/**
	 * Inverted flag: exhausted true means no more results, and the default false reports more
	 * results until setExhausted is called.
	 */
	public boolean hasMoreResults() {
		return !exhausted;
	}

	void setResultState(Object resultState) {
		this.resultState = resultState;
	}

	void setExhausted(boolean exhausted) {
		this.exhausted = exhausted;
	}

}
