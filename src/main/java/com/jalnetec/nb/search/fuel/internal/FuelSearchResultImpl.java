package com.jalnetec.nb.search.fuel.internal;

import com.jalnetec.nb.data.Fuel;
import com.jalnetec.nb.data.FuelPOI;
import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.search.fuel.FuelSearchInformation;
import com.jalnetec.nb.search.poi.internal.POISearchResultImpl;

/**
 * Result class for fuel search.  Besides the POIs of
 * {@link POISearchResultImpl}, this class also contains an
 * <code>averageFuel</code> and a <code>lowestFuel</code> object.
 */
public class FuelSearchResultImpl extends POISearchResultImpl implements
		FuelSearchInformation {
	private Fuel averageFuel;
	private Fuel lowestFuel;
	/**
	 * Gets the average fuel cost of the search area.
	 * @return Fuel with the average fuel cost in units and
	 * currency.
	 */
	public Fuel getAverage() {
		// Null until setAverageFuel is called.
		return averageFuel;
	}

	/**
	 * Gets the lowest fuel cost.
	 * @return Fuel with the lowest fuel cost in units and
	 * currency.
	 */
	public Fuel getLow() {
		// Null until setLow is called.
		return lowestFuel;
	}

	/**
	 * Returns the <i>i</i>th POI instance. The difference between this
	 * method and {@link #getFuelPOI(int)} is that the defined <i>POI</i> interface has
	 * fewer features than <i>FuelPOI</i>.<br>
	 * @param index	index to a POI instance
	 * @return the <i>i</i>th POI instance,<br>
	 * @throws ArrayIndexOutOfBoundsException if there is no POI instance at the index.
	 */
	public POI getPOI(int index) throws IndexOutOfBoundsException {
		// This goes through the FuelPOI cast, so the plain POI view fails on non-fuel elements
		// too.
		return getFuelPOI(index);
	}

	/**
	 * Returns the <i>i</i>th POI instance.
	 * @param index	index to a POI instance
	 * @return the <i>i</i>th POI instance,<br>
	 * @throws ArrayIndexOutOfBoundsException if there is no POI instance at the index.
	 */
	public FuelPOI getFuelPOI(int index) throws IndexOutOfBoundsException
	{
		// Every element of pois must be a FuelPOI, or this throws ClassCastException. An index
		// outside 0..size-1 throws ArrayIndexOutOfBoundsException from Vector.
		return (FuelPOI)pois.elementAt(index);
	}

	public void setAverageFuel(Fuel fuel) {
		this.averageFuel = fuel;
	}
	public void setLow(Fuel low) {
		this.lowestFuel = low;
	}
}
