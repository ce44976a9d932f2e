/*
 * Holds pending events in two first-in, first-out queues, one for network events and one for SMS
 * events, all guarded by this object's monitor. Producers call putEvent, which wakes waiting
 * consumers. The dispatcher thread calls getEvent, which serves network events before SMS events
 * and returns a shared Heartbeat when nothing arrives within 60 seconds.
 */
package com.jalnetec.nb.internal.dispatch;

import com.jalnetec.nb.internal.network.Request;

class DispatcherQueue {

  private NetQueue netQueue;
  private EventQueue smsQueue;
  
  private static final Heartbeat hbtCache = new Heartbeat();

  DispatcherQueue() {
    netQueue = new NetQueue(10);
    smsQueue = new EventQueue(5);
  }
  
  synchronized void putEvent(int eventType, Event event) {
      putEvent(eventType, event, 0);
  }
  
  synchronized void putEvent(int eventType, Event event, int priority) {
      boolean notify = false;
      if (eventType == Event.NET_EVENT) {
          netQueue.enqueue(event);
          // NetQueue may drop a repeated progress event, so waiters are woken only if the network
          // queue holds something.
          notify = netQueue.size() != 0;
      } else if(eventType == Event.SMS_EVENT) {
          smsQueue.enqueue(event);
          notify = true;
      }

      if (notify) notifyAll();
  }
  
  synchronized void removeNetEvent(Request req) {
      netQueue.remove(req);
  }
  
  synchronized Event getEvent() {
      try {
          // The wait is in an if, not a loop. Any wakeup with nothing queued, such as the notify
          // from DispatcherThread.end, returns the heartbeat instead of waiting again.
          if(!hasEvent()) wait(60000);
      } catch(InterruptedException ex) {}

      Event event = doGetEvent();
      if(event == null)
          event = hbtCache;
      return event;
  }

  private boolean hasEvent() {
    return netQueue.size() != 0 ? true 
				: smsQueue.size() != 0;
  }

  private Event doGetEvent() {
    Event event = null;
    // Network events go first: an SMS event is taken only when the network queue is empty.
    if (netQueue.size() != 0)
	    event = netQueue.dequeue();
    else if (smsQueue.size() != 0)
 	    event = smsQueue.dequeue();
    return event;
  }
}
