package com.jalnetec.nb.search.event;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.search.SearchHandler;
import com.jalnetec.nb.search.event.internal.EventSearchHandlerImpl;

/**
 * A search handler for performing event location searches online.
 * A search can be performed only if both event type and location search parameters are provided.
 * 
 */
public abstract class EventSearchHandler extends SearchHandler {

	/**
	 * Creates a search handler that can be used to perform location search.
	 * To perform a search, search parameters must be provided to specify the event type and the location of the event.
	 * Search result will be delivered to callback methods that are specified by the listener.
	 * 
	 * @param listener the listener that has all callback interfaces to receive search related events.
	 * @param context the NBContext handle.
	 * @return event search handler that can be used to perform search.
	 * @throws IllegalArgumentException when a parameter is not valid.
	 */
	public static EventSearchHandler getHandler(EventSearchListener listener,
			NBContext context) throws IllegalArgumentException {
		// The null test short-circuits, so isValid is never called on a null context. A bad
		// context is reported before a bad listener.
		if (context == null || !context.isValid())
			throw new IllegalArgumentException("Invalid Context");
		if (listener == null) {
			throw new IllegalArgumentException("listener cannot be null");
		}
		// Each successful call builds a new handler, so nothing is shared between calls. The
		// protected constructor leaves subclasses to this factory.
		return new EventSearchHandlerImpl(listener, context);
	}

	/**
	 * Creates a search handler that can be used to perform location search.
	 * Event search handler must be initialized by the <code>getHandler()</code> method before it can be used for searching.
	 * 
	 * @see #getHandler(EventSearchListener, NBContext)
	 */
	protected EventSearchHandler() {
		// Nothing to do
	}
	
	/**
	 * Start event search.
	 * Event type search parameter must be specified and only information that is relavant to specific event type search parameters will be used in searching.
	 * 
	 * In event venue search, neither event type nor location search parameters are required.
	 * If neither event type nor location search parameters are present, it will be a global search.
	 * If only location search parameters are present, it will be a regular venue search.
	 * If event type search parameters are present, it will be most common event search.
	 *  
	 * @param params event search parameters 
	 * @throws IllegalStateException when this handler is currenting performing a request..
	 */
	public abstract void startRequest(EventVenueSearchParameters params)
			throws IllegalStateException;

}
