package com.jalnetec.debug;

/**
 * Logs messages and exceptions for one debug source (see Debug.getDebug).
 */
public interface IDebug {
	public void error(String message);

	public void severe(String message);

	public void warn(String message);

	public void info(String message);

	public void error(Throwable exception);

	public void severe(Throwable exception);

	public void warn(Throwable exception);
}
