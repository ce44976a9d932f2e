/*
 * Fuel searches reuse the proxpoi query unchanged. The package-private constructor lets only this
 * package create them.
 */
package com.jalnetec.nb.search.fuel.internal;

import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.search.SearchParameters;
import com.jalnetec.nb.search.internal.ProxPOISearchRequest;

class FuelSearchRequest extends ProxPOISearchRequest {
	FuelSearchRequest(SearchParameters param, IRequestListener listener) {
		super(param, listener);
	}
}
