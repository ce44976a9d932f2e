/*
 * Event filter keyed by event-content ID, with event-type and rating search pairs.
 */
package com.jalnetec.nb.search.event.internal;

import com.jalnetec.nb.data.Pair;

public class EventSearchFilter extends EventFilter {

	protected String getSearchIdKey() {
		return "event-content-id";
	}

	public void addEventType(String eventType) {
		addSearchPair(new Pair("event-type", eventType));
	}

	/**
	 * Loops until removePair reports false, dropping every event-type pair.
	 */
	public void clearAllEventTypes() {
		while (removePair("event-type"));
	}

	public void setEventRating(String eventRating) {
		addSearchPair(new Pair("rating", eventRating));
	}

}
