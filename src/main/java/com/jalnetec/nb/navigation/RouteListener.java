/*
 * Receives the trip once a route request or a detour request is processed.
 */
package com.jalnetec.nb.navigation;

import com.jalnetec.nb.NBHandlerListener;

public interface RouteListener extends NBHandlerListener {

	public void onRouteProcessed(ITrip trip);

	public void onDetourProcessed(ITrip trip);
}
