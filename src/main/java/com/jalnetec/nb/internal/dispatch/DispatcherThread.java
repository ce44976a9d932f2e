/*
 * Runs the dispatch loop: it takes events from the shared DispatcherQueue one by one and delivers
 * each, by type, to its request, the heart-beat listeners or the SMS handler. The loop runs until
 * end sets the exit flag. An exception from one dispatch is logged and the loop goes on.
 */
package com.jalnetec.nb.internal.dispatch;

import com.jalnetec.debug.Debug;
import com.jalnetec.debug.IDebug;

import java.util.Vector;

class DispatcherThread extends Thread
{
	/** The flag signaling that it may be time to
	 * exit the internal loop.
	 */
	volatile boolean exitFlag;

	boolean rsFlag;

    IDebug debug = Debug.getDebug( 2305843009213693952L );

	private Vector hbtListeners = new Vector(1);
	DispatcherQueue queue;

	DispatcherThread(DispatcherQueue queue)
	{
		super("Dispatcher Thread");
		this.queue = queue;
	}

	final public synchronized void
	end()
	{
		this.exitFlag = true;

		// Called from the dispatcher thread itself, join would wait on its own thread forever. So
		// only the flag is set there, and the loop exits after the current dispatch.
		if(Thread.currentThread() != this)
		{
			synchronized( queue )
			{
				// Wakes a getEvent wait so the loop sees the flag at once instead of after up to
				// 60 seconds.
				queue.notify();
			}

			try { join(); } catch(InterruptedException x) {}
		}
	}

	public void run()
	{
		try {
		mainloop();
		} catch (Throwable ex) {
            debug.error(ex);
        }
	}

	private void mainloop()
	{
		while(!this.exitFlag)
		{
			try
			{
				// wait for event or time elapsed
			    Event currentEvent = queue.getEvent();
				int eventType = currentEvent.getEventType();

				switch(eventType)
				{
				case Event.NET_EVENT:
					dispatchNetEvent((NetEvent)currentEvent);
				    break;

				case Event.HBT_EVENT:
					dispatchHeartBeat();
				    break;

				case Event.SMS_EVENT:
				    dispatchSmsEvent((SmsEvent)currentEvent);
					break;
				}

            }
            catch(Exception rEx)
            {
                debug.severe(rEx);
            }
		}
	}

	private void dispatchNetEvent(NetEvent event) {
		// Any network event other than NET_COMPLETE is treated as progress.
		if(event.getNetEvent() == NetEvent.NET_COMPLETE)
			event.getRequest().doPacketComplete(event.getInboundPacket());
		else
			event.getRequest().doPacketProgress(event.getProgress());
	}

	private void dispatchHeartBeat() {
		Object[] listeners;
		synchronized (this.hbtListeners) {
			// The listeners are copied under the Vector's lock, so they can be added or removed,
			// even from inside onHeartBeat, while the calls run.
			listeners = new Object[this.hbtListeners.size()];
			this.hbtListeners.copyInto(listeners);
		}
		for (int i = 0; i < listeners.length; i++) {
			HeartBeatListener hListener = (HeartBeatListener)listeners[i];
            hListener.onHeartBeat();
		}
	}

  private void dispatchSmsEvent(SmsEvent event) {
      event.smsHandlerImpl.processSMSInternal(event.message);
  }


	void addHeartBeatListener(HeartBeatListener hListener) {
		this.hbtListeners.addElement(hListener);
	}

	void removeHeartBeatListener(HeartBeatListener hListener) {
		this.hbtListeners.removeElement(hListener);
	}

}
