/*
 * Receives a FuelSearchHandler's results, plus the common request life-cycle events.
 */
package com.jalnetec.nb.search.fuel;

import com.jalnetec.nb.NBHandlerListener;

public interface FuelSearchListener extends NBHandlerListener {

	public void onFuelSearch(FuelSearchInformation information, FuelSearchHandler handler);
}
