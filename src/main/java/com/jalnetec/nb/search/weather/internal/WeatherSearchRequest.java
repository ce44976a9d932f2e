/*
 * Adds nothing to ProxPOISearchRequest; weather searches differ only in the parameters passed in.
 */
package com.jalnetec.nb.search.weather.internal;

import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.search.SearchParameters;
import com.jalnetec.nb.search.internal.ProxPOISearchRequest;

class WeatherSearchRequest extends ProxPOISearchRequest {

    WeatherSearchRequest(SearchParameters param, IRequestListener listener) {
        super(param, listener);
    }

}
