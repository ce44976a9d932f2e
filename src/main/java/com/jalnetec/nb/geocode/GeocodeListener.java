/*
 * Receives the locations a GeocodeHandler matched, plus the common request life-cycle events.
 */
package com.jalnetec.nb.geocode;

import com.jalnetec.nb.NBHandlerListener;

public interface GeocodeListener extends NBHandlerListener {

	public void onGeocode(GeocodeInformation information, GeocodeHandler handler);
}
