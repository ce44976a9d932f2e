/*
 * Callback that NBInternal.destroy calls on each registered listener.
 */
package com.jalnetec.nb.internal;

public interface GlobalLifeCycleListener {
	void onDestroy();
}
