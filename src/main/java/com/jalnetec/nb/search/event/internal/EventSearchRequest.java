/*
 * Package-private event search request; passes parameters and listener unchanged to the proximity
 * POI search request.
 */
package com.jalnetec.nb.search.event.internal;

import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.search.SearchParameters;
import com.jalnetec.nb.search.internal.ProxPOISearchRequest;

class EventSearchRequest extends ProxPOISearchRequest {

	EventSearchRequest(SearchParameters param, IRequestListener listener) {
		super(param, listener);
	}

}
