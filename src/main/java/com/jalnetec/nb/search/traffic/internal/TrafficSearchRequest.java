/*
 * Passes traffic search parameters and the handler that receives callbacks straight to
 * ProxPOISearchRequest, adding no behaviour.
 */
package com.jalnetec.nb.search.traffic.internal;

import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.search.SearchParameters;
import com.jalnetec.nb.search.internal.ProxPOISearchRequest;

/**
 * TrafficSearchRequest.
 * <br><br>
 *
 */
class TrafficSearchRequest extends ProxPOISearchRequest {

    TrafficSearchRequest(SearchParameters param, IRequestListener listener) {
        super(param, listener);
    }
}
