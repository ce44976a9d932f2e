/*
 * Base type for queued events: the type code selects both the queue and the dispatch branch.
 */
package com.jalnetec.nb.internal.dispatch;

public class Event {
	static final int HBT_EVENT = 1;
	static final int NET_EVENT = 2;
	static final int SMS_EVENT = 3;
	int eventType;
	
	Event(int eventType)
	{
		this.eventType = eventType;
	}
	
	int getEventType()
	{
		return eventType;
	}
	
}
