/*
 * Contract for the event dispatcher. Producers queue network completion, network progress and SMS
 * events, and can cancel a request's queued network events. Start, end, suspend and resume control
 * the delivering thread, and heart-beat listeners are called while it sits idle.
 */
package com.jalnetec.nb.internal.dispatch;

import com.jalnetec.nb.internal.network.InboundPacket;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.nb.sms.internal.SMSHandlerImpl;

public interface IDispatcher {
    public final static int PRIORITY_NORMAL = 0;
    public final static int PRIORITY_HIGH = 1;

    public abstract void addHeartBeatListener(HeartBeatListener hListener);

    public abstract void end();

    public abstract boolean isRunning();

    public abstract boolean isSuspended();

    public abstract void putNetInputEvent(InboundPacket ip, Request req);

    public abstract void putNetProgressEvent(float progress, Request req);

    public abstract void putSMSEvent(String smsPayload, SMSHandlerImpl smsHandler);

    public abstract void cancelNetEvent(Request req);

    public abstract void removeHeartBeatListener(HeartBeatListener hListener);

    public abstract void start();

    public abstract void resume();

    public abstract void suspend();

    public abstract void interrupt();

}
