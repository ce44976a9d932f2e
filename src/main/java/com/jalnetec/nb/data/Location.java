package com.jalnetec.nb.data;

import com.jalnetec.util.StringUtil;

/**
 * A class that represents a location information. 
 */
public class Location {
	/* location types */
	private int type;

	/**
	 * (example: home, office).
	 */
	private String areaName = "";

	/**
	 * (example: 3601).
	 */
	private String address = "";

	/**
	 * (example: University Blvd).
	 */
	private String street1 = "";

	/**
	 * cross street.
	 */
	private String street2 = "";

	/**
	 * (example: Dallas).
	 */
	private String city = "";

	/**
	 * (example: Dallas).
	 */
	private String county = "";

	/**
	 * (example: Texas).
	 */
	private String state = "";

	/**
	 * (example: 75205).
	 */
	private String postal = "";

	/**
	 * (example: US).
	 */
	private String country = "";

	/**
	 * (example: DFW).
	 */
	private String airport = "";

	/**
	 * (example: 32.838).
	 */
	private double latitude = -999;

	/**
	 * (example: -96.742).
	 */
	private double longitude = -999;

	/* location types contants */
	/**
	 * No Location info.
	 */
	public static final int NONE = 0;

	/**
	 * location information is an address.
	 */
	public static final int ADDRESS = 1;

	/**
	 * location information is an intersection.
	 */
	public static final int INTERSECTION = 2;

	/**
	 * location information is an airport.
	 */
	public static final int AIRPORT = 3;

	/**
	 * location information is a pair of latitude and longitude.
	 */
	public static final int LAT_LON = 4;

	/**
	 * location information is my GPS.
	 */
	public static final int MY_GPS = 5;

	/**
	 * location information is my current route.
	 */
	public static final int ALONG_ROUTE = 6;

    /**
     * location information is my current route using real-time GPS position.
     */
    public static final int ALONG_ROUTE_GPS = 7;
	
    /**
     * location information is in my current direction of travel.
     */
    public static final int IN_MY_DIRECTION = 8;

    /**
     * Freeform search string.
     */
    public static final int FREE_FORM = 9;
    
    /**
     * Freeform expression.
     */
    private String freeform = "";

	/**
	 * Using as Cache for temporary usage
	 */
	private StringBuffer stringBuffer;

	/**
	 * Default contructor, intialize all the String fields with empty string
	 * ""
	 */
	public Location() {
		// clear() puts every address field to "", the type to NONE and both coordinates to -999.
		// The field initializers already hold the same values.
		this.clear();
		stringBuffer = new StringBuffer();
	}

    /**
	 * constructs an address location.
	 * 
	 * @param areaName -
	 *            areaName name.
	 * @param address -
	 *            address name.
	 * @param street1 -
	 *            street name.
	 * @param city -
	 *            city name.
	 * @param county -
	 *            county name.
	 * @param state -
	 *            state name.
	 * @param postal -
	 *            postal code.
	 * @param country -
	 *            country name.
	 */
	public Location(String areaName, String address, String street1,
			String city, String county, String state, String postal,
			String country) {
		// setAddress runs clear() and sets the type to ADDRESS itself. Any type set before this
		// call would be overwritten, so setType must come after it.
		this.setAddress(areaName, address, street1, city, county, state,
				postal, country);
		this.setType(Location.ADDRESS);
	}

	/**
	 * constructs an intersection location.
	 * 
	 * @param street1 -
	 *            street number.
	 * @param street2 -
	 *            cross street number.
	 * @param city -
	 *            city name.
	 * @param county -
	 *            county name.
	 * @param state -
	 *            state name.
	 * @param postal -
	 *            postal code.
	 * @param country -
	 *            country name.
	 * 
	 */
	public Location(String street1, String street2, String city, String county,
			String state, String postal, String country) {
		// setIntersection throws IllegalArgumentException when street1 or street2 is null, so this
		// constructor throws too. City, county, state, postal and country may be null.
		this.setIntersection(street1, street2, city, county, state, postal,
				country);
		this.setType(Location.INTERSECTION);
	}

	/**
	 * constructs the Location object with the specified airport code.
	 * 
	 * @param airportCode
	 *            the airport code.
	 *            
	 * @throws IllegalArgumentException
	 *             thrown when the IATA code is null.
	 */
	public Location(String airportCode) {
		// setAirport(String) only switches the type to AIRPORT for a non-empty code. The setType
		// call after it makes the type AIRPORT even for an empty code. A null code throws before
		// any type is set.
		this.setAirport(airportCode);
		this.setType(Location.AIRPORT);
	}
    
    /**
     * constructs the Location object of type freeform.
     * 
     * @param freeform
     *             the unbroken query string.
     *             
     * @param country
     *             the country of the search.
     */
    public Location(String freeform, String country) {
        // setFreeform calls clear(), which empties country. The country must therefore be set
        // after the freeform text, never before.
        this.setFreeform(freeform);
        this.setCountry(country);
        this.setType(Location.FREE_FORM);
    }

    /**
	 * reset the location to its initial values (strings are = empty string).
	 */
	private void clear() {
		// 0 is NONE. freeform is reset to "" as well.
		this.type = 0;
		this.freeform = "";
		this.areaName = "";
		this.address = "";
		this.street1 = "";
		this.street2 = "";
		this.city = "";
		this.county = "";
		this.state = "";
		this.postal = "";
		this.country = "";
		this.airport = "";
		// -999 lies outside any real latitude (-90..90) or longitude (-180..180).
		this.latitude = -999;
		this.longitude = -999;
	}

	/**
	 * copy this location object to another new locaton object.
	 * 
	 * @return the new copied location object.
	 */
	public synchronized Location copy() {
		// Each string is copied into a new String object, so the clone shares no string instance
		// with this one. Type and coordinates are copied by value.
		Location clone = new Location();
		clone.type = this.type;
		clone.areaName = new String(this.areaName);
		clone.address = new String(this.address);
		clone.street1 = new String(this.street1);
		clone.street2 = new String(this.street2);
		clone.city = new String(this.city);
		clone.county = new String(this.county);
		clone.state = new String(this.state);
		clone.postal = new String(this.postal);
		clone.country = new String(this.country);
		clone.airport = new String(this.airport);
		clone.freeform = this.freeform == null ? null : new String(this.freeform);
		clone.latitude = this.latitude;
		clone.longitude = this.longitude;
		return clone;
	}

	/**
	 * Only an object of exactly this class can be equal, never a subclass instance. Strings are
	 * compared case-sensitively. Doubles are compared by their bit patterns, so NaN equals NaN
	 * while 0.0 and -0.0 differ. This must compare the same fields that hashCode mixes in.
	 */
	public boolean equals(Object obj) {
		if (obj == null || !obj.getClass().equals(this.getClass())) {
			return false;
		}
		Location loc = (Location) obj;
		if (loc.type != this.type
				|| !loc.areaName.equals(this.areaName)
				|| !loc.address.equals(this.address)
				|| !loc.street1.equals(this.street1)
				|| !loc.street2.equals(this.street2)
				|| !loc.city.equals(this.city)
				|| !loc.county.equals(this.county)
				|| !loc.state.equals(this.state)
				|| !loc.postal.equals(this.postal)
				|| !loc.country.equals(this.country)
                || !loc.airport.equals(this.airport)
                || (loc.freeform == null ? this.freeform != null : !loc.freeform.equals(this.freeform))
                || Double.doubleToLongBits(loc.latitude) != Double
						.doubleToLongBits(this.latitude)
				|| Double.doubleToLongBits(loc.longitude) != Double
						.doubleToLongBits(this.longitude)) {
			return false;
		}

		return true;
	}
	
	/**
	 * Used to compare two location but don´t take location instance type into consideration
	 */
	public boolean sameLocation(Location loc){
        // Type and coordinates are ignored here, so an ADDRESS and a LAT_LON with the same strings
        // count as the same. Comparison is case-sensitive. A null loc throws NullPointerException.
        if (!loc.areaName.equals(this.areaName)
                || !loc.address.equals(this.address)
                || !loc.street1.equals(this.street1)
                || !loc.street2.equals(this.street2)
                || !loc.city.equals(this.city)
                || !loc.county.equals(this.county)
                || !loc.state.equals(this.state)
                || !loc.postal.equals(this.postal)
                || !loc.country.equals(this.country)
                || !loc.airport.equals(this.airport)
                ) {
            return false;
        }
        return true;
	}

	/**
	 * compare this Location with input Location. Only the fields that are not
	 * empty in this location are compared (ignoring case); returns true if any
	 * of them differs.
	 */
	public boolean IsDifferent(Location loc) {
		// Only fields that are non-empty in this location are checked, so the test is not
		// symmetric. With this.city "" and loc.city "Dallas" the result is false. With the roles
		// swapped the result is true. Type and coordinates are never compared.
		if (this.areaName.length() != 0
				&& !loc.areaName.equalsIgnoreCase(this.areaName))
			return true;
		else if (this.address.length() != 0
				&& !loc.address.equalsIgnoreCase(this.address))
			return true;
		else if (this.street1.length() != 0
				&& !loc.street1.equalsIgnoreCase(this.street1))
			return true;
		else if (this.street2.length() != 0
				&& !loc.street2.equalsIgnoreCase(this.street2))
			return true;
		else if (this.city.length() != 0
				&& !loc.city.equalsIgnoreCase(this.city))
			return true;
		else if (this.county.length() != 0
				&& !loc.county.equalsIgnoreCase(this.county))
			return true;
		else if (this.state.length() != 0
				&& !loc.state.equalsIgnoreCase(this.state))
			return true;
		else if (this.postal.length() != 0
				&& !loc.postal.equalsIgnoreCase(this.postal))
			return true;
		else if (this.country.length() != 0
				&& !loc.country.equalsIgnoreCase(this.country))
			return true;
		else if (this.airport.length() != 0
				&& !loc.airport.equalsIgnoreCase(this.airport))
			return true;
		else
			return false;
	}

	/**
	 * get the address (example: 3601).
	 * 
	 * @return address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * get the airport (example: DFW).
	 * 
	 * @return aiprort.
	 */
	public String getAirport() {
		return airport;
	}

	/**
	 * get the area name (example: home).
	 * 
	 * @return areaName
	 */
	public String getAreaName() {
		return areaName;
	}

	/**
	 * get the city (example: Dallas).
	 * 
	 * @return city
	 */
	public String getCity() {
		return city;
	}

	/**
	 * get the country (example: US).
	 * 
	 * @return country
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * get the county (example: Dallas).
	 * 
	 * @return county
	 */
	public String getCounty() {
		return county;
	}

	/**
	 * get the cross street (example: Mockingbird lane).
	 * 
	 * @return street2
	 */
	public String getCrossStreet() {
		return street2;
	}

	/**
	 * get the latitude (example: 32.838299560546875).
	 * 
	 * @return latitude
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * the longitude (example: -96.74169921875).
	 * 
	 * @return longitude
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * get the state (example: Texas).
	 * 
	 * @return the state
	 */
	public String getState() {
		return state;
	}

	/**
	 * get the street (example: University Blvd).
	 * 
	 * @return the street
	 */
	public String getStreet() {
		return street1;
	}

	/**
	 * the postal code (example: 72505).
	 * 
	 * @return postal code
	 */
	public String getPostalCode() {
		return postal;
	}

    /**
     * the freeform expression.
     * 
     * @return freeform
     */
    public String getFreeform() {
    	return freeform;
    }

	/**
	 * get the location type (example: ADDRESS).
	 * 
	 * @return type
	 */
	public int getType() {
		return type;
	}

	/**
	 * This mixes in the same fields as equals so that equal locations hash alike. Starting from 8
	 * with type ADDRESS (1) gives 37 * 8 + 1 = 297 before the strings. Overflow simply wraps in
	 * int arithmetic.
	 */
	public int hashCode() {
		int result = 8;
		result = 37 * result + this.type;
		result = 37 * result + this.areaName.hashCode();
		result = 37 * result + this.address.hashCode();
		result = 37 * result + this.street1.hashCode();
		result = 37 * result + this.street2.hashCode();
		result = 37 * result + this.city.hashCode();
		result = 37 * result + this.county.hashCode();
		result = 37 * result + this.state.hashCode();
		result = 37 * result + this.postal.hashCode();
		result = 37 * result + this.country.hashCode();
		result = 37 * result + this.airport.hashCode();
		result = 37 * result + (this.freeform == null ? 0 : this.freeform.hashCode());
		long tmpHashCode = Double.doubleToLongBits(this.latitude);
		// This folds the high 32 bits into the low 32 of the raw double bits, matching the bit
		// comparison in equals.
		result = 37 * result + (int) (tmpHashCode ^ (tmpHashCode >>> 32));
		tmpHashCode = Double.doubleToLongBits(this.longitude);
		result = 37 * result + (int) (tmpHashCode ^ (tmpHashCode >>> 32));
		return result;
	}

	/**
	 * Set the address field.
	 * 
	 * @param address
	 *            the address to set
	 */
	public void setAddress(String address) {
		this.address = StringUtil.safeString(address);
	}

	/**
	 * Set the airport code.
	 * 
	 * @param aiprortCode
	 *            the airport code to set
	 * 
	 * @throws IllegalArgumentException
	 *             thrown it the new code is null
	 */
	public void setAirport(String airportCode) {
		// A null code is rejected before any field changes. Unlike the other setAirport overloads,
		// the other fields are not cleared.
		if (airportCode == null) {
			throw new IllegalArgumentException("airportCode is null");
		}
		this.airport = StringUtil.safeString(airportCode);
        // An empty code is still stored, but the type is then left as it was.
        if (airportCode.length() > 0) {
            this.type = AIRPORT;
        }
	}

	/**
	 * Set the area name field.
	 * 
	 * @param areaName
	 *            the area name to set
	 */
	public void setAreaName(String areaName) {
		this.areaName = StringUtil.safeString(areaName);
	}

	/**
	 * Set the city field.
	 * 
	 * @param city
	 *            the city to set
	 */
	public void setCity(String city) {
		this.city = StringUtil.safeString(city);
	}

	/**
	 * Set the country field.
	 * 
	 * @param country
	 *            the country to set
	 */
	public void setCountry(String country) {
		this.country = StringUtil.safeString(country);
	}

	/**
	 * Set the county field.
	 * 
	 * @param county
	 *            the county to set
	 */
	public void setCounty(String county) {
		this.county = StringUtil.safeString(county);
	}

	/**
	 * Set the cross-street name.
	 * 
	 * @param street2
	 *            the cross street name to set
	 * 
	 * @throws IllegalArgumentException
	 *             thrown it the new street name is null
	 */
	public void setCrossStreet(String street2) {
		// A null street is rejected here, unlike setCity, setState and the other plain setters.
		if (street2 == null) {
			throw new IllegalArgumentException("street2 is null");
		}
		this.street2 = StringUtil.safeString(street2);
	}

	/**
	 * Set the latitude field.
	 * 
	 * @param latitude
	 *            the latitude to set
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * Set the longitude field.
	 * 
	 * @param longitude
	 *            the longitude to set
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Set the postal field.
	 * 
	 * @param postal
	 *            the postal code to set
	 */
	public void setPostal(String postal) {
		this.postal = StringUtil.safeString(postal);
	}

	/**
	 * Set the state field.
	 * 
	 * @param state
	 *            the state name to set
	 */
	public void setState(String state) {
		this.state = StringUtil.safeString(state);
	}

	/**
	 * Set the street name.
	 * 
	 * @param street1
	 *            the street name to set
	 * 
	 * @throws IllegalArgumentException
	 *             thrown it the new street name is null
	 */
	public void setStreet(String street1) {
		if (street1 == null) {
			throw new IllegalArgumentException("street1 is null");
		}
		this.street1 = StringUtil.safeString(street1);
	}

	/**
	 * Set the type field.
	 * 
	 * @param type
	 *            the type of the location to set
	 */
	public void setType(int type) {
		// There is no range check. Any int is stored, including values outside NONE..FREE_FORM.
		this.type = type;
	}

	/**
	 * Set the address location information.
	 * 
	 * @param areaName
	 *            the area name of the address.
	 * @param address
	 *            the number.
	 * @param street
	 *            the street name.
	 * @param city
	 *            the city name.
	 * @param county
	 *            the county name.
	 * @param state
	 *            the state name.
	 * @param postal
	 *            the postal code.
	 * @param country
	 *            the country name.
	 */
	public void setAddress(String areaName, String address, String street,
			String city, String county, String state, String postal,
			String country) {
		// clear() runs first so that street2, airport and coordinates from an earlier type cannot
		// leak into the address. The address leaves them at "" and -999.
		this.clear();

		this.type = Location.ADDRESS;
		this.areaName = StringUtil.safeString(areaName);
		this.address = StringUtil.safeString(address);
		this.street1 = StringUtil.safeString(street);
		this.city = StringUtil.safeString(city);
		this.county = StringUtil.safeString(county);
		this.state = StringUtil.safeString(state);
		this.postal = StringUtil.safeString(postal);
		this.country = StringUtil.safeString(country);
	}
    
    /**
     * Set the address location information.
     * 
     * @param areaName
     *            the area name of the address.
     * @param address
     *            the number.
     * @param street
     *            the street name.
     * @param city
     *            the city name.
     * @param county
     *            the county name.
     * @param state
     *            the state name.
     * @param postal
     *            the postal code.
     * @param country
     *            the country name.
     * @param lat
     *            the latitude.
     * @param lon
     *            the longitude.
     */
  public void setAddress(String areaName, String address, String street,
                           String city, String county, String state, String postal,
                           String country, double lat, double lon) {
        // The coordinates are assigned after clear(). Reversing the order would leave them at
        // -999.
        this.clear();

        this.type = Location.ADDRESS;
        this.areaName = StringUtil.safeString(areaName);
        this.address = StringUtil.safeString(address);
        this.street1 = StringUtil.safeString(street);
        this.city = StringUtil.safeString(city);
        this.county = StringUtil.safeString(county);
        this.state = StringUtil.safeString(state);
        this.postal = StringUtil.safeString(postal);
        this.country = StringUtil.safeString(country);
        this.latitude = lat;
        this.longitude = lon;
    }


	/**
	 * Set the airport Location.
	 * 
	 * @param airportCode
	 *            The airport code: ICAO, LAX
	 * @param airportName
	 *            The airport name: Los Angeles International
	 * 
	 * @throws IllegalArgumentException
	 *             thrown if the airportCode is null
	 */
	public void setAirport(String airportCode, String airportName) {
		// The check runs before clear(), so a rejected call leaves the location unchanged. The
		// code is stored as given, and a null name is stored as an empty string.
		if (airportCode == null) {
			throw new IllegalArgumentException("airportCode is null");
		}
		this.clear();

		this.type = Location.AIRPORT;
		this.airport = airportCode;
		this.areaName = StringUtil.safeString(airportName);
	}

	/**
	 * Create a Location that represents the specified airport. The city,
	 * state, country, lat, and lon are typically not specified when searching
	 * but are included in responses from the server and need to be saved to
	 * disk so they may be included in future requests.
	 * 
	 * @param airportCode
	 *            The airport code, for example, ICAO, LAX.
	 * @param airportName
	 *            The airport name, for example, Los Angeles International.
	 * @param city
	 *            The city.
	 * @param state
	 *            The state.
	 * @param country
	 *            The country.
	 * @param lat
	 *            The latitude.
	 * @param lon
	 *            The longitude.
	 * @throws IllegalArgumentException
	 *             thrown if the airportCode is null.
	 */
	public void setAirport(String airportCode, String airportName, String city,
			String state, String country, double lat, double lon) {
		// The name, city, state and country go through StringUtil.safeString, so a null passed in
		// is stored as an empty string.
		if (airportCode == null) {
			throw new IllegalArgumentException("airportCode is null");
		}
		this.clear();

		this.type = Location.AIRPORT;
		this.airport = airportCode;
		this.areaName = StringUtil.safeString(airportName);
		this.city = StringUtil.safeString(city);
		this.state = StringUtil.safeString(state);
		this.country = StringUtil.safeString(country);
		this.latitude = lat;
		this.longitude = lon;
	}

	/**
	 * Set the My Route Location. (No information is required here).
	 */
	public void setAlongMyRoute() {
		// This type carries no data. All fields stay cleared and the coordinates stay at -999.
		this.clear();

		this.type = Location.ALONG_ROUTE;
	}

	/**
	 * Set the My Route GPS. The location is contantly updated based on current
	 * reported GPS info (No information is required here).
	 */
	public void setAlongMyRouteGPS() {
		this.clear();

		this.type = Location.ALONG_ROUTE_GPS;
	}
    
    /**
     * Set the In my direction Location. (No information is required here).
     */
    public void setInMyDirection() {
        this.clear();

        this.type = Location.IN_MY_DIRECTION;
    }

    /**
	 * Set the intersection location information.
	 * 
	 * @param street1
	 *            the first street number.
	 * @param street2
	 *            the cross street number.
	 * @param city
	 *            the city name.
	 * @param county
	 *            the county name.
	 * @param state
	 *            the state name.
	 * @param postal
	 *            the postal code.
	 * @param country
	 *            the country name
	 * 
	 * @throws IllegalArgumentException
	 *             thrown if the street1 or street2 is null
	 */

	public void setIntersection(String street1, String street2, String city,
			String county, String state, String postal, String country) {
		// Both null checks come before clear(), so a rejected call leaves the location unchanged.
		// The street names are stored as given because they are known to be non-null here.
		if (street1 == null) {
			throw new IllegalArgumentException("street1 is null");
		}
		if (street2 == null) {
			throw new IllegalArgumentException("street2 is null");
		}
		this.clear();

		this.type = Location.INTERSECTION;
		this.street1 = street1;
		this.street2 = street2;
		this.city = StringUtil.safeString(city);
		this.county = StringUtil.safeString(county);
		this.state = StringUtil.safeString(state);
		this.postal = StringUtil.safeString(postal);
		this.country = StringUtil.safeString(country);
	}

	/**
	 * Set the intersection location information.
	 * 
	 * @param street1
	 *            the first street number.
	 * @param street2
	 *            the cross street number.
	 * @param city
	 *            the city name.
	 * @param county
	 *            the county name.
	 * @param state
	 *            the state name.
	 * @param postal
	 *            the postal code.
	 * @param country
	 *            the country name.
	 * @param lat
	 *            the latitude.
	 * @param lon
	 *            the longitude.
	 */
	public void setIntersection(String street1, String street2, String city,
			String county, String state, String postal, String country,
			double lat, double lon) {
		// The delegate calls clear(), so the coordinates must be assigned after it.
		this.setIntersection(street1, street2, city, county, state, postal,
				country);
		this.latitude = lat;
		this.longitude = lon;
	}

	/**
	 * Set the longitude - latitude info.
	 * 
	 * @param latitude
	 *            the latitude to set
	 * @param longitude
	 *            the longitude to set
	 */
	public void setLatLon(double latitude, double longitude) {
		// This wipes all address fields. Use updateLatLon to move the point while keeping type and
		// address.
		this.clear();

		this.type = Location.LAT_LON;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Set the My GPS location. (No information is required here).
	 */
	public void setMyGPS() {
		this.clear();

		this.type = Location.MY_GPS;
	}
    
    /**
     * Set a free form string
     * 
     * @param freeform
     *            the unbroken query string.
     *            
     * An empty string is OK.
     *      
     */

    public void setFreeform(String freeform) {
        // freeform is stored as given, so a null argument stays null.
        this.clear();

        this.type = Location.FREE_FORM;
        this.freeform = freeform;
        
    }


    /**
	 * Update the lat/lon values without changing the other fields.
	 */
	public void updateLatLon(double latitude, double longitude) {
		// Type and all string fields are left as they are, unlike setLatLon.
		this.latitude = latitude;
		this.longitude = longitude;
	}

}
