/*
 * Adapts the IDebug interface to the static com.jalnetec.debug.Debug.log call. Every message or
 * exception is stamped with the source mask fixed at construction and a level byte set by the
 * method: error passes 1, severe 2, warn 4 and info 8.
 */
package com.jalnetec.debug.internal;

import com.jalnetec.debug.IDebug;

public class Debug implements IDebug {
	private long source;

	public Debug(long debugSource) {
		this.source = debugSource;
	}

	public void error(String message) {
		com.jalnetec.debug.Debug.log(message, source, (byte) 1);
	}

	public void info(String message) {
		com.jalnetec.debug.Debug.log(message, source, (byte) 8);
	}

	public void severe(String message) {
		com.jalnetec.debug.Debug.log(message, source, (byte) 2);
	}

	public void warn(String message) {
		com.jalnetec.debug.Debug.log(message, source, (byte) 4);
	}

	public void warn(Throwable exception) {
		com.jalnetec.debug.Debug.log(exception, source, (byte) 4);
	}

	public void error(Throwable exception) {
		com.jalnetec.debug.Debug.log(exception, source, (byte) 1);
	}

	public void severe(Throwable exception) {
		com.jalnetec.debug.Debug.log(exception, source, (byte) 2);
	}

}
