package com.jalnetec.nb.internal.dispatch;

import com.jalnetec.nb.internal.network.Request;

class NetQueue extends EventQueue {
	NetEvent lastEvent;

	NetQueue(int initSize) {
		super(initSize);
	}

	/**
	 * A progress event is dropped when its request and progress match the last queued event. For
	 * example, 0.5, 0.5, 0.6 for one request queues only 0.5 and 0.6.
	 */
	void enqueue(Event event) {
		final NetEvent old = lastEvent,
					   cur = (NetEvent)event;

		// skip a progress event that repeats the last one for the same request
		if(
			old == null ||
			cur.getRequest() != old.getRequest() ||
		   	cur.getNetEvent() != NetEvent.NET_PROGRESS ||
		   	cur.getProgress() != old.getProgress()
		   )
		{
			lastEvent = cur.isCached() ? (NetEvent)cur.clone() : cur;
			super.enqueue(lastEvent);
		}
	}

	/**
	 * Remove request event from the queue.
	 * @param req the request whose event is removed
	 */
	void remove(Request req) {
		// Removes every queued event for req.
		for(int i = queue.size() - 1; i >= 0; i--) {
			NetEvent evt = (NetEvent)queue.elementAt(i);

			if(evt.getReq() == req)
				queue.removeElementAt(i);
		}
	}

	/**
	 * Once a completion has been queued, any dequeue forgets it, so later events are not compared
	 * with it.
	 */
	Event dequeue() {
		if(lastEvent != null && lastEvent.getNetEvent() == NetEvent.NET_COMPLETE)
			lastEvent = null;
	    return super.dequeue();
	}
	
}
