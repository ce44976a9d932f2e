package com.jalnetec.nb.navigation;

import com.jalnetec.nb.internal.IProperty;
import com.jalnetec.nb.internal.PropertyImpl;

/**
 * This object provides a list of common properties, by enumerating the property
 * values as public static constants. The client uses these predefines
 * properties to ask properties which are needed to be calculated when
 * downloading guidance information.
 * 
 */
public class RouteConfiguration implements IProperty {

    /**
     * Predefined value marking an integer configuration as not set.
     */
    public static final int VALUE_NOT_SET = 0x80000000;

    /**
     * Direction of travel between intervening points (all steps in the route).
     */
    public static final Integer TOWARD_ROAD_INFO;

    /**
     * ASCII line representation of the itinerary.
     */
    public static final Integer ROUTE_MAP;

    /**
     * Cross streets near the current position.
     */
    public static final Integer CROSS_STREET;

    /**
     * Retrieves the address which matched the origin location.
     */
    public static final Integer ORIGIN_LOCATION;

    /**
     * Retrieves the address which matched the destination location.
     */
    public static final Integer DEST_LOCATION;

    /**
     * Voice files for the guidance text
     */
    public static final Integer VOICE;

    /**
     * Detailed geographic coordinates of the route itself.
     */
    public static final Integer ROUTE_POLYLINE;

    /**
     * Traffic info
     */
    public static final Integer TRAFFIC;

    /**
     * Includes maneuvers related to ferries
     */
    public static final Integer FERRY_MANUEVERS;

    /**
     * Includes unpaved maneuvers
     */
    public static final Integer UNPAVED;

    /** Includes country information elements */
    public static final Integer COUNTRY_INFO;

    /** Includes enter country border maneuvers */
    public static final Integer ENTER_COUNTRY_MANUEVERS;

    /**
     * Each key takes the next counter value in the order of the static block below:
     * TOWARD_ROAD_INFO is 1, ROUTE_MAP is 2, and so on up to ENTER_COUNTRY_MANUEVERS at 12.
     * Reordering or inserting lines changes the numbers of the keys after them, so add new keys at
     * the end.
     */
    private static int keyCounter = 1;
    static {
        TOWARD_ROAD_INFO = new Integer(keyCounter++);
        ROUTE_MAP = new Integer(keyCounter++);
        CROSS_STREET = new Integer(keyCounter++);
        ORIGIN_LOCATION = new Integer(keyCounter++);
        DEST_LOCATION = new Integer(keyCounter++);
        VOICE = new Integer(keyCounter++);
        ROUTE_POLYLINE = new Integer(keyCounter++);
        TRAFFIC = new Integer(keyCounter++);
        FERRY_MANUEVERS = new Integer(keyCounter++);
        UNPAVED = new Integer(keyCounter++);
        COUNTRY_INFO = new Integer(keyCounter++);
        ENTER_COUNTRY_MANUEVERS = new Integer(keyCounter++);
    }
    private static final Boolean TRUE = new Boolean(true);
    
    private static final Boolean FALSE = new Boolean(false);    

    /**
     * Every setter and getter in this class delegates to this store, keyed by the Integer
     * constants above.
     */
    private PropertyImpl requestProperties = new PropertyImpl();
    
    /**
     * Default command set version. It may be raised by getCommandSetVersion.
     */
    private int commandSetVersion = 4;

    /**
     * Sets a Boolean property ( only can be on or off)
     * 
     * @param propertyCode
     *            THe property name
     * @param boolProperty
     *            the boolean value
     */
    public void setProperty(Integer propertyCode, boolean boolProperty) {
        requestProperties.setProperty(propertyCode, boolProperty);
    }

    /**
     * Sets an Integer property
     * 
     * @param propertyCode
     *            THe property name
     * @param intProperty
     *            the number
     */
    public void setProperty(Integer propertyCode, int intProperty) {
        requestProperties.setProperty(propertyCode, intProperty);
    }

    /**
     * Sets a String
     * 
     * @param propertyCode
     *            THe property name
     * @param stringProperty
     *            the string value
     */
    public void setProperty(Integer propertyCode, String stringProperty) {
        requestProperties.setProperty(propertyCode, stringProperty);
    }

    /**
     * Query whether a boolean property is set
     * 
     * @param propertyCode
     *            THe property name
     * @return true - exist false - not exist
     */
    public boolean isEnabled(Integer propertyCode) {
        return requestProperties.isEnabled(propertyCode);
    }

    /**
     * Gets the integer property
     */
    public int getIntProperty(Integer propertyCode) {
        return requestProperties.getIntProperty(propertyCode);
    }

    /**
     * Gets the String property
     */
    public String getStringProperty(Integer propertyCode) {
        return requestProperties.getStringProperty(propertyCode);
    }

	/**
	 * This getter has a side effect. When pedestrian navigation is on and the stored version is
	 * below 101, it overwrites the field with 101, so a default of 4 becomes 101. The raise stays
	 * after pedestrian navigation is turned off.
	 */
	public int getCommandSetVersion() {
		if (Preferences.getInstance().isPedestrianNavigation()
				&& commandSetVersion < 101) {
			commandSetVersion = 101;
		}
		return commandSetVersion;
	}

	/**
	 * Stores the value as given. A value below 101 is raised again on the next get while
	 * pedestrian navigation is on.
	 */
	public void setCommandSetVersion(int commandSetVersion) {
		this.commandSetVersion = commandSetVersion;
	}

}
