package com.jalnetec.app.atlasbook.core.interfaces;

import com.jalnetec.nb.data.Event;
import com.jalnetec.nb.data.EventPlace;

/**
 * One event together with the venue it takes place at and the venue's distance.
 */
public class ExtendedEvent {
	public Event mEvent;
	public EventPlace mEventPlace;
	public double mDistance;

	public ExtendedEvent(Event event, EventPlace eventPlace, double distance) {
		mEvent = event;
		mEventPlace = eventPlace;
		mDistance = distance;
	}
}
