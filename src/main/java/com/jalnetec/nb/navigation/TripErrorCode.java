package com.jalnetec.nb.navigation;

/**
 * Callers compare these codes by value, so every constant must stay distinct. RE_NONE (0) is the
 * only code that means success.
 */
public interface TripErrorCode {
	/**
	 * No error.
	 */
	final public static short RE_NONE = 0;

	/**
	 * The request timed out.
	 */
	final public static short RE_TIMED_OUT = 1;

	/**
	 * The destination could not be matched.
	 */
	final public static short RE_BAD_DESTINATION = 2;

	/**
	 * The origin could not be matched.
	 */
	final public static short RE_BAD_ORIGIN = 3;

	/**
	 * A route could not be found between the origin and the destination.
	 */
	final public static short RE_CANNOT_ROUTE = 4;

	/**
	 * The route is empty.
	 */
	final public static short RE_EMPTY_ROUTE = 5;

	/**
	 * A network error occurred.
	 */
	final public static short RE_NET_ERROR = 6;

	/**
	 * An unknown error occurred.
	 */
	final public static short RE_UNKNOWN_ERROR = 7;

	/**
	 * These codes carry no description here; their meaning comes only from where they are raised.
	 */
	final public static short RE_NO_MATCH = 8;

	final public static short RE_SERVER_ERROR = 9;

	final public static short RE_NO_DETOUR = 10;

	final public static short RE_PED_ROUTE_TOO_LONG = 11;

}
