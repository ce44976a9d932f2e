package com.jalnetec.nb.search.fuel;

import com.jalnetec.nb.search.SearchParameters;
import com.jalnetec.nb.search.fuel.internal.FuelSearchFilter;
import com.jalnetec.pal.gps.Position;

/**
 * An object of this class encapsulates the parameters required to perform a fuel
 * search.
 */
public class FuelSearchParameters extends SearchParameters {

	/**
	 * Fuel type is regular for the search parameters given
	 */
	public final static String FUEL_REGULAR = "r";

	/**
	 * Fuel type is ethanol for the search parameters given
	 */
	public final static String FUEL_ETHANOL = "e";

	/**
	 * Fuel type is diesel for the search parameters given
	 */
	public final static String FUEL_DIESEL = "d";

	/**
	 * generate the search parameters for the given location and the search scheme
	 * @param position the location for which the fuel search need to be performed.
	 * @param searchScheme the search scheme to be used.
	 */
	public FuelSearchParameters(Position position, String searchScheme) {
		super(position);
		this.scheme = searchScheme;
		// Must be a FuelSearchFilter, because setFuelType casts searchFilter to that type. Any
		// other filter here would make it throw ClassCastException.
		this.searchFilter = new FuelSearchFilter();
		setSearchName("");
	}

	/**
	 * Sets the fuel type for the search to one of the following:
	 * FUEL_REGULAR, FUEL_ETHANOL, FUEL_DIESEL
	 *
	 * @param fuelType the fuel type parameter for the search
	 */
	public void setFuelType(String fuelType) {
		((FuelSearchFilter) searchFilter).setFuelType(fuelType);
	}

}
