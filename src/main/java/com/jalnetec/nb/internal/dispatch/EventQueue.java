/*
 * First-in, first-out list of events backed by a Vector, with no locking of its own.
 * DispatcherQueue guards it with its monitor.
 */
package com.jalnetec.nb.internal.dispatch;

import java.util.Vector;

class EventQueue {
	protected Vector queue;

	EventQueue(int initSize) {
		queue = new Vector(initSize);
	}

	int capacity() {
		return queue.capacity();
	}

	int size() {
		return queue.size();
	}

	void clear() {
		queue.removeAllElements();
	}

	void enqueue(Event event) {
		queue.addElement(event);
	}
	
	Event at(int i){
		return (Event) queue.elementAt(i);
	}

	/**
	 * Returns null when the queue is empty; removing element 0 shifts the rest down.
	 */
	Event dequeue() {
		Event p;
		if (queue.size() == 0)
			p = null;
		else {
			p = (Event) queue.elementAt(0);
			queue.removeElementAt(0);
		}
		return p;
	}
}
