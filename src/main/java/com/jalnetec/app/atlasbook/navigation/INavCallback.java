package com.jalnetec.app.atlasbook.navigation;

import com.jalnetec.nb.navigation.ITrip;

/**
 * A navigation view that redraws itself from the trip when the trip is updated.
 */
public interface INavCallback {
	void onGetITripInfo(ITrip trip);
}
