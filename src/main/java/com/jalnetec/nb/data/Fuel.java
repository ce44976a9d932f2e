package com.jalnetec.nb.data;

/**
 * This object represents the fuel details for the fuel stop.
 * 
 * <p>
 * 
 * A fuel object is defined by a {@link com.jalnetec.nb.data.FuelType},
 * of a certain {@link com.jalnetec.nb.data.Price}Status
 * of the fuel (like on promotion), and whether the price is average
 * of all fuel stops along route or not. 
 * 
 * @see com.jalnetec.nb.data.FuelPlace
 * @see com.jalnetec.nb.data.FuelPOI
 */

public class Fuel {

    /** Fuel unit is Gallons */
    public static final short UNIT_GALLON = 1;
    
    /** Fuel unit is litres */
    public static final short UNIT_LITRES = 2;
    
    private Price fuelPrice;
    /**
     * average and low are independent flags, and both are false until set.
     */
    private boolean average;
    private boolean low;
    private FuelType fuelType;
    /**
     * Stays 0 until setFuelUnit is called, and 0 matches neither unit constant.
     */
    private short fuelUnit;

    /**
     * Gets the {@link Price} information at this fuel station.
     * 
     * @return
     *         the fuel price at this place.
     */
    public Price getFuelPrice() {
        return fuelPrice;
    }

    /**
     * Sets the fuel price at this place.
     * 
     * @param price
     *            the fuel price at this place.
     */
    public void setFuelPrice(Price price) {
        fuelPrice = price;
    }

    /**
     * Gets the FuelType at this place.
     * 
     * @return
     *         the fuel type at this place.
     */
    public FuelType getFuelType() {
        return this.fuelType;
    }

    /**
     * Sets the FuelType at this place.
     * 
     * @param type
     *            the fuel Type at this place
     */
    public void setFuelType(FuelType type) {
        this.fuelType = type;
    }

    /**
     * Gets the price unit that goes with the fuel price stored in this Fuel object.
     * 
     * @return Fuel.UNIT_GALLON or Fuel.UNIT_LITRES once set, 0 otherwise
     */
    public short getFuelUnit() {
    	return fuelUnit;
    }
    
    /**
     * Set the price unit that applies to the fuel price stored in this object.
     * 
     * @param fuelUnit
     * "g" for UNIT_GALLON, anything else for UNIT_LITRES
     */
    public void setFuelUnit(String fuelUnit) 
    {
    	// The match is exact and case-sensitive, so "G" or "gallon" map to UNIT_LITRES. A null
    	// unit throws NullPointerException.
    	this.fuelUnit = fuelUnit.equals("g") ? UNIT_GALLON : UNIT_LITRES;
    }
    
    /**
     * Is the fuel price at this fuel stop an average over all the
     * fuel stops on the route.
     * 
     * @return
     *          true if the fuel price is an average
     */
    public boolean isAverage() {
        return average;
    }

    /**
     * @param avg
     *            true if the fuel price is an average
     */
    public void setAverage(boolean avg) {
        this.average = avg;
    }

    /**
     * @return the low
     */
    public boolean isLow() {
        return low;
    }

    /**
     * @param low
     *            the low to set
     */
    public void setLow(boolean low) {
        this.low = low;
    }

}
