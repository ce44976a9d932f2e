/*
 * Receives the address a ReverseGeocodeHandler found, plus the common request life-cycle events.
 */
package com.jalnetec.nb.geocode;

import com.jalnetec.nb.NBHandlerListener;

public interface ReverseGeocodeListener extends NBHandlerListener {

	public void onReverseGeocode(ReverseGeocodeInformation information, ReverseGeocodeHandler handler);
}
