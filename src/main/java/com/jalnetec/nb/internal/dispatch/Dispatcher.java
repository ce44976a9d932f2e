/*
 * Single shared front end of event dispatch: producers call the put methods, which add events to
 * one DispatcherQueue, and a DispatcherThread drains that queue and delivers the events.
 * Heart-beat listeners are recorded both here and in the current thread. This lets resume, which
 * replaces the stopped thread with a new one on the same queue, register them again. Suspend stops
 * the thread but keeps the queue, so events put in the meantime are delivered after resume.
 */
package com.jalnetec.nb.internal.dispatch;

import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.nb.internal.network.InboundPacket;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.nb.sms.internal.SMSHandlerImpl;
import java.util.Vector;

public class Dispatcher implements IDispatcher {

    private static IDispatcher instance = null;
    private DispatcherQueue queue = new DispatcherQueue();
    private DispatcherThread thread = new DispatcherThread(queue);
    /**
     * One reusable template (cached = true) carries every network event. NetQueue stores a clone
     * of a cached event, so the template can be reset and refilled at once.
     */
    private NetEvent netEvent = new NetEvent(true);
    private Vector heartBeatListeners = new Vector();
    private boolean suspended;

    protected Dispatcher() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static IDispatcher getDispatcher() {
        if (Dispatcher.instance == null) {
            Dispatcher.instance = new Dispatcher();
        }
        return Dispatcher.instance;
    }

    /**
     *  start the dispatcher thread.
     *
     */
    public void start() {
        // A thread that has finished is not alive either, and Thread.start on it throws
        // IllegalThreadStateException. Restarting after end or suspend therefore goes through
        // resume, which builds a new thread.
        if (!thread.isAlive()) {
            thread.start();
        }
    }

    /**
     *	end the dispatcher thread
     *
     */
    public void end() {
        if (thread.isAlive()) {
            thread.end();
        }
    }

    public void interrupt() {
        thread.interrupt();
    }

    public void suspend() {
        try {
            suspended = true;
            // end blocks until the loop exits, unless it is called from the dispatcher thread
            // itself.
            thread.end();
        } catch (Exception ex) {
            NBInternal.getNBInternal().onError(ex);
        }
    }

    public void resume() {
        try {
            // A finished Thread cannot be started again, so a new one is built. It shares the old
            // queue, so pending events are kept.
            thread = new DispatcherThread(queue);
            for (int i = 0; i < heartBeatListeners.size(); i++) {
                thread.addHeartBeatListener((HeartBeatListener) heartBeatListeners.elementAt(i));
            }
            thread.start();
            // Cleared only after start returns; if anything before it throws, the flag stays true.
            suspended = false; 
        } catch (Exception ex) {             
        }
    }

    public boolean isSuspended() {
        return suspended;
    }

    public void putNetInputEvent(InboundPacket ip, Request req) {
        // Locking the template serialises producers that fill it. Resetting right after enqueue is
        // harmless because NetQueue keeps a clone, not the template.
        synchronized (netEvent) {
            netEvent.setNetEvent(NetEvent.NET_COMPLETE);
            netEvent.setIp(ip);
            netEvent.setReq(req);
            queue.putEvent(netEvent.getEventType(), netEvent);
            netEvent.reset();
        }
    }

    public void putNetProgressEvent(float progress, Request req) {
        synchronized (netEvent) {
            netEvent.setNetEvent(NetEvent.NET_PROGRESS);
            netEvent.setProgress(progress);
            netEvent.setReq(req);
            queue.putEvent(netEvent.getEventType(), netEvent);
            netEvent.reset();
        }
    }

    public void putSMSEvent(String smsPayload, SMSHandlerImpl smsHandler) {
        SmsEvent event = new SmsEvent(smsPayload, smsHandler);
        queue.putEvent(event.getEventType(), event);
    }

    public void cancelNetEvent(Request req) {
        queue.removeNetEvent(req);
    }

    public boolean isRunning() {
        return thread.isAlive();
    }

    public void addHeartBeatListener(HeartBeatListener hListener) {
        // Kept in both lists so the listener is still registered after a suspend and resume.
        heartBeatListeners.addElement(hListener);
        thread.addHeartBeatListener(hListener);
    }

    public void removeHeartBeatListener(HeartBeatListener hListener) {
        heartBeatListeners.removeElement(hListener);
        thread.removeHeartBeatListener(hListener);
    }
}
