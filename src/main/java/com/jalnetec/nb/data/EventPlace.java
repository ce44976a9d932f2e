/*
 * Place that also holds an ordered list of events, added one at a time and read by index from 0 to
 * count - 1.
 */
package com.jalnetec.nb.data;

import java.util.Vector;

public class EventPlace extends Place {
	private Vector events = new Vector(1);


	public int getEventsCount() {
		return events.size();
	}


	public Event getEvent(int index) throws IndexOutOfBoundsException {
		return (Event) events.elementAt(index);
	}


	public void addEvent(Event event) {
		events.addElement(event);
	}

} // end class
