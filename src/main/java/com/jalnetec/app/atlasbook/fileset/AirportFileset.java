/*
 * Builds a list of airport locations from an "airports" config element: one Location per non-null
 * child, in child order, from its code, name, city, state, country and coordinates.
 */
package com.jalnetec.app.atlasbook.fileset;

import com.jalnetec.ab.fileset.ConfigElement;
import com.jalnetec.ab.fileset.ConfigException;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.nb.data.Location;

import java.util.ArrayList;

public class AirportFileset {
	
	private ArrayList<Location> airportList;

	public AirportFileset(ConfigElement airPortElement) throws NimAppException {

		if (!airPortElement.getName().equals("airports")) {
			// A root with another name fails at once with code 0. A ConfigException from any
			// child's attributes fails the whole parse with code 1 and wraps the cause.
			throw new NimAppException(0, this);
		}

		try {
			airportList = new ArrayList<Location>();
			for (int i = 0; i < airPortElement.getElementCount(); i++) {
			    ConfigElement airport = airPortElement.getElement(i);

			    if (airport != null) {
			        String city = airport.getString("city");
			        String code = airport.getString("code");
			        String country = airport.getString("country");
			        double lat = airport.getDouble("lat");
			        double lon = airport.getDouble("lon");
			        String name = airport.getString("name");
			        String state = airport.getString("state");
			        
					Location location = new Location();
					location.setAirport(code, name, city, state, country, lat, lon);
					airportList.add(location);
			    }
			}
		} catch (ConfigException e) {
			throw new NimAppException(1, this, e);
		}
	}
	
	/**
	 * Return the airport location list
	 * @return airport location list
	 */
	public ArrayList<Location> getAirportList() {
		// Returns the list itself, not a copy, so changes made by the caller show up in this
		// reader.
		return airportList;
	}
}
