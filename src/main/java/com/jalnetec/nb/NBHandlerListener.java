package com.jalnetec.nb;

/**
 * Common base of the request listeners: the life cycle events of a handler's request.
 */
public interface NBHandlerListener {

	public void onRequestStart(NBHandler handler);

	public void onRequestComplete(NBHandler handler);

	public void onRequestCancelled(NBHandler handler);

	public void onRequestTimedOut(NBHandler handler);

	public void onRequestError(NBException exception, NBHandler handler);

	public void onRequestProgress(int percentage, NBHandler handler);
}
