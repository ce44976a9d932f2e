package com.jalnetec.nb.data;

/**
 * This object represents a fuel POI.
 * 
 * <p>
 * 
 * Thus a POI of type <code>FuelPlace</code>,
 * that then can hold a list of {@link com.jalnetec.nb.data.Fuel}
 * objects.
 * 
 * @see com.jalnetec.nb.data.Fuel
 * @see com.jalnetec.nb.data.FuelPlace
 * @see com.jalnetec.nb.data.POI
 */

public class FuelPOI extends POI 
{
    /**
     * The contents of this object.
     */
    protected FuelPlace fuelPlace;

    /**
     * Constructs a FuelPOI object with the specified fuel place and distance.
     * 
     * @param p
     *            specified fuel place.
     * @param d
     *            distance in meters.
     */
    public FuelPOI(FuelPlace p, double d) 
    {
        // super stores p as the place, and setFuelPlace stores it again together with fuelPlace,
        // so both references start out as the same object.
        super(p, d);
        setFuelPlace(p);
    }

    /**
     * Gets the Place object for this POI.
     * <p>
     * Will return the more specialized <code>Place</code> object, 
     * the {@link com.jalnetec.nb.data.FuelPlace}.
     * 
     * @return the underlying Place object
     */
    public Place getPlace()
    {
        return super.getPlace();
    }

    /**
     * Gets the specific {@link com.jalnetec.nb.data.FuelPlace}
     * object for this POI. 
     * 
     * @return the underlying specialized <code>FuelPlace</code> object.
     */
    public FuelPlace getFuelPlace() 
    {
        return fuelPlace;
    }

    /**
     * Sets the specific {@link com.jalnetec.nb.data.FuelPlace}
     * object for this POI. 
     * 
     * @param fp 
     * The new fuel place object to use for this POI.
     */
    public void setFuelPlace(FuelPlace fp) 
    {
        // fuelPlace is assigned only here. Changing the place through setPlace alone leaves
        // getFuelPlace returning the old object, so change it through this method.
        fuelPlace = fp;
        setPlace(fuelPlace);
    }
}
