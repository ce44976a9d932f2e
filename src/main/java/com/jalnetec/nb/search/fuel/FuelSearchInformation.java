package com.jalnetec.nb.search.fuel;

import com.jalnetec.nb.data.Fuel;
import com.jalnetec.nb.data.FuelPOI;
import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.search.poi.POISearchInformation;

/**
 * An object of this type represents the results of a search.
 */
public interface FuelSearchInformation extends POISearchInformation {


    /**
     * Returns a FuelPOI object located at a specified position in the POI list.
     * The POI list position should correspond to a position in the List returned
     * from the accompanying search.
     *
     * @param index A position in the POI list
     * @return FuelPOI object
     * @throws IndexOutOfBoundsException if the specified index is &gt; POI count or &lt; 0
     */
    FuelPOI getFuelPOI(int index) throws IndexOutOfBoundsException;


    /**
     * Returns the low fuel information associated with the search information.
     * null may be returned if the low fuel information is not available.
     * @return the low Fuel information
     */
    Fuel getLow();


    /**
     * Returns the average fuel information associated with the search.
     * null may be returned if the average fuel information is not available.
     * @return the average Fuel information
     */
    Fuel getAverage();


	/**
	 * Returns a POI object located at a specified position in the POI list. The
	 * POI list position should correspond to a position in the List returned
	 * from the accompanying search.
	 *
	 * @param index
	 *            A position in the POI list
	 * @return POI object
	 * @throws IndexOutOfBoundsException
	 *             if the specified index is > POI count or < 0
	 */
	POI getPOI(int index) throws IndexOutOfBoundsException;

	/**
	 * Returns the number of POI results in this result
	 *
	 * @return the number of search results in this result
	 */
	int getResultCount();

}
