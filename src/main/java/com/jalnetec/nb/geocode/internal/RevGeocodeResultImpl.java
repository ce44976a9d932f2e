/*
 * Wraps the single Location from a reverse geocode reply; it is null when the reply carried no
 * location element.
 */
package com.jalnetec.nb.geocode.internal;

import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.geocode.ReverseGeocodeInformation;

/** implementation class of <code>ReverseGeocodeInformation</code> */
public class RevGeocodeResultImpl implements ReverseGeocodeInformation{
	
	private Location location;

    RevGeocodeResultImpl(Location loc){
    	location = loc;
    }

	public Location getLocation() {
		return location;
	}
}
