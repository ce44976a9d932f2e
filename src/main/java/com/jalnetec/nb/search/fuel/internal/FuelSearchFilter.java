package com.jalnetec.nb.search.fuel.internal;

import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.search.SearchFilter;

/**
 * Search filter for fuel searches.
 */
public class FuelSearchFilter extends SearchFilter

{

	/**
	 * Default style(all) of the results.
	 */
	private static final String ALL_RESULT_STYLE = "all";


	/**
	 * Constructs a FuelSearchFilter instance.
	 * <br>Default type is 'r'.
	 */
	public FuelSearchFilter() {
		this("r");
	}
	
	/**
	 * Constructs a FuelSearchFilter instance. 
	 */
	public FuelSearchFilter(String fuelType) {
		super();
		// Set before the fuel-type pair and category are added, so the default style holds unless
		// changed later.
		resultStyle = ALL_RESULT_STYLE;
		setFuelType(fuelType);
		addSearchCategory("XCF");
	}

	/**
	 * The value goes into the "fuel-type" search pair exactly as given, including null.
	 */
	public void setFuelType(String fuelType) {
		super.updateSearchPair(new Pair("fuel-type", fuelType));
	}	
}
