package com.jalnetec.nb.data;

import java.util.Vector;

/**
 * This object contains a Place, with the specific
 * information associated with a Fuel Station.
 * 
 * <p>
 * 
 * It stores Fuel information in a Fuel <code>Vector</code>.
 * 
 * <p>
 * 
 * This can be part of an {@link com.jalnetec.nb.data.FuelPOI}
 * object, in which case the distance to the POI location can
 * be requested as well.
 * 
 * @see Fuel
 * @see com.jalnetec.nb.data.FuelPOI
 */
public class FuelPlace extends Place {

    /**
     * Vector of type Fuel
     */

    protected Vector fuels = new Vector();

    /**
     * Number of fuel items at this fuel station.
     * 
     * @return
     *         int number of fuel items.
     */
    public int getFuelCount() {
        return fuels.size();

    }

    /**
     * Gets specific fuel item at index.
     * 
     * @return
     *         specific fuel item at index.
     * @param idx
     *            index
     * @throws IndexOutOfBoundsException
     *             if index passed in is out of bounds.
     */
    public Fuel getFuel(int idx) throws IndexOutOfBoundsException {
        // Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to
        // getFuelCount() - 1.
        return (Fuel) fuels.elementAt(idx);
    }

    /**
     * Adds a fuel item to this fuel station.
     * 
     * @param fuel
     *            Fuel item to add.
     */
    public void addFuel(Fuel fuel) {

        // Items are appended in call order and read back by index 0 to getFuelCount() - 1. Nulls
        // and duplicates are stored as given.
        fuels.addElement(fuel);

    }
}
