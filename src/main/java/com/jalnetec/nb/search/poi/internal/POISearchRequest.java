/*
 * Binds POI search parameters and a callback listener to the shared proximity search request,
 * adding no behaviour of its own.
 */
package com.jalnetec.nb.search.poi.internal;

import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.search.SearchParameters;
import com.jalnetec.nb.search.internal.ProxPOISearchRequest;

/**
 * POISearchRequest.
 * <br><br>
 *
 */
class POISearchRequest extends ProxPOISearchRequest {
    
    POISearchRequest(SearchParameters param, IRequestListener listener) {
        super(param, listener);
    }
}
