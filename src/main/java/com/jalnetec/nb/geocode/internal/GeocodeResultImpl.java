/*
 * Holds one page of geocode results: the location matches and the slice they cover, both set by
 * GeoCodeRequest.requestComplete. The count and index getters read the Vector, so
 * setResultLocations must run first, and each element is cast to LocationMatch.
 */
package com.jalnetec.nb.geocode.internal;

import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.LocationMatch;
import com.jalnetec.nb.data.ResultSlice;
import com.jalnetec.nb.geocode.GeocodeInformation;

import java.util.Vector;

/** implementation class of <code>GeocodeInformation</code> */
public class GeocodeResultImpl implements GeocodeInformation{

	private ResultSlice resultSlice;
	private Vector resultLocations;
	private Location inputLocation;

	public ResultSlice getResultSlice() {
		return resultSlice;
	}

	public void setResultSlice(ResultSlice resultSlice){
		this.resultSlice = resultSlice;
	}

	public int getResultCount() {
		return resultLocations.size();
	}

	/**
	 * An index outside 0 to getResultCount()-1 makes elementAt throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public Location getLocation(int index) {
		return ((LocationMatch) resultLocations.elementAt(index)).getLocation();
	}

	public LocationMatch getLocationMatch(int index) throws IndexOutOfBoundsException {
		return (LocationMatch) resultLocations.elementAt(index);
	}

	public void setResultLocations(Vector resultLocations) {
		this.resultLocations = resultLocations;
	}
}
