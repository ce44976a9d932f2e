/*
 * Converts a street address between a TPS "address" element, a Location, and the public string
 * fields it keeps. One constructor reads the attributes of a TPS element. The other copies from a
 * Location and chooses the address type. toTPS writes every field back under the attribute names
 * the TPS constructor reads.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.Location;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.util.StringUtil;

public class DataAddress {
    public String type;
    public String streetNumber;
    public String street;
    public String crossStreet;
    public String city;
    public String state;
    public String postal;
    public String airport;
    public String county;
    public String country;
    public final static String STREET_TYPE = "street";
    public final static String INTERSECT_TYPE = "intersect";
    public final static String AIRPORT_TYPE = "airport";

    public DataAddress(TPSElement te) {
        type = tpsstr.getsafe(te, "type");
        // The short attribute names are sa for the street number, str for the street and xstr for
        // the cross street; toTPS uses the same names.
        streetNumber = tpsstr.getsafe(te, "sa");
        street = tpsstr.getsafe(te, "str");
        crossStreet = tpsstr.getsafe(te, "xstr");
        city = tpsstr.getsafe(te, "city");
        county = tpsstr.getsafe(te, "county");
        state = tpsstr.getsafe(te, "state");
        postal = tpsstr.getsafe(te, "postal");
        country = tpsstr.getsafe(te, "country");
        airport = tpsstr.getsafe(te, "airport");
    }

    /**
     * The type is chosen in order: airport for location type 3, otherwise intersect when the cross
     * street is neither null nor empty, otherwise street. For example, a cross street of "" gives
     * street.
     */
    public DataAddress(Location loc) {
        //Location type 3 is an airport
        if(loc.getType() == 3) {
            type = AIRPORT_TYPE;
        } else {
            type = ((loc.getCrossStreet() != null) && (!loc.getCrossStreet().equals("")))? INTERSECT_TYPE : STREET_TYPE;
        }
        // The Location's address value becomes the street number, which is written as the sa
        // attribute.
        streetNumber = StringUtil.safeString(loc.getAddress());
        street = StringUtil.safeString(loc.getStreet());
        crossStreet = StringUtil.safeString(loc.getCrossStreet());
        city = StringUtil.safeString(loc.getCity());
        county = StringUtil.safeString(loc.getCounty());
        state = StringUtil.safeString(loc.getState());
        postal= StringUtil.safeString(loc.getPostalCode());
        country = StringUtil.safeString(loc.getCountry());
        airport = StringUtil.safeString(loc.getAirport());

    }

    public MutableTPSElement toTPS() {
        MutableTPSElement te = new MutableTPSElement("address");
        tpsstr.set(te, "type", type);
        tpsstr.set(te, "sa", streetNumber);
        tpsstr.set(te, "xstr", crossStreet);
        tpsstr.set(te, "str", street);
        tpsstr.set(te, "city", city);
        tpsstr.set(te, "state", state);
        tpsstr.set(te, "postal", postal);
        tpsstr.set(te, "airport", airport);
        tpsstr.set(te, "county", county);
        tpsstr.set(te, "country", country);
        return te;
    }
}
