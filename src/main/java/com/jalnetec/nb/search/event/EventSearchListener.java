/*
 * Receives an EventSearchHandler's results, plus the common request life-cycle events.
 */
package com.jalnetec.nb.search.event;

import com.jalnetec.nb.NBHandlerListener;

public interface EventSearchListener extends NBHandlerListener {

	public void onEventSearch(EventSearchInformation information, EventSearchHandler handler);
}
