/*
 * Called on the dispatcher thread whenever a queue wait returns no event.
 */
package com.jalnetec.nb.internal.dispatch;

public interface HeartBeatListener {
	public abstract void onHeartBeat();
}
