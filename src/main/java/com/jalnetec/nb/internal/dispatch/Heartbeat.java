/*
 * Event of type HBT_EVENT; DispatcherQueue hands out one shared instance when idle.
 */
package com.jalnetec.nb.internal.dispatch;

class Heartbeat extends Event
{
	Heartbeat()
	{
		super(Event.HBT_EVENT);
	}
}
