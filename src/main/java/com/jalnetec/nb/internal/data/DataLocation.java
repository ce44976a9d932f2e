/*
 * Converts location data between TPS elements and Location objects in both directions. The
 * TPSElement constructor fills address, point and name from the location element's children and
 * name attribute, and toLocation turns them into a Location. The Location constructor only stores
 * the object for the instance toTPS(), which delegates to the static toTPS to build a location
 * element with a name attribute and address and point children. The two constructors fill disjoint
 * fields, so toLocation needs an instance made from an element and toTPS() needs one made from a
 * Location. getLocationMatch wraps a parsed location with its accuracy and incomplete flag.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.DataPoint;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.LocationMatch;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

public class DataLocation {
    
    private Location location;
    public DataAddress address;
    public DataPoint point;
    public String name;
    
    public DataLocation(TPSElement te){
        address = new DataAddress(tpschild.getone(te, "address"));
        point = new DataPoint(tpschild.getone(te, "point"));
        name = tpsstr.getsafe(te, "name");
    }
    
    public Location toLocation(){
        Location loc = new Location();
        // Type defaults to 1. A non-empty cross street gives 2, otherwise a non-empty airport
        // gives 3, so when both are set the result is 2.
        loc.setType(1);
        if(address.crossStreet != null && address.crossStreet.length() > 0)
            loc.setType(2);
        else if(address.airport != null && address.airport.length() > 0)
            loc.setType(3);
        loc.setAreaName(name);
        loc.setAddress(address.streetNumber);
        loc.setStreet(address.street);
        loc.setCrossStreet(address.crossStreet);
        loc.setCity(address.city);
        loc.setCounty(address.county);
        loc.setState(address.state);
        loc.setPostal(address.postal);
        loc.setCountry(address.country);
        loc.setAirport(address.airport);
        loc.updateLatLon(point.latitude, point.longitude);
        return loc;
    }
    
    public DataLocation(Location location) {
        this.location = location;
    }

    public MutableTPSElement toTPS() {
        return toTPS(location);
    }

    /**
     * Usable directly without an instance; the instance toTPS() passes its stored Location here.
     */
    public static MutableTPSElement toTPS(Location loc) {
        MutableTPSElement location = new MutableTPSElement("location");
        tpsstr.set(location, "name", loc.getAreaName());

        MutableTPSElement address = new DataAddress(loc).toTPS();
        location.attach(address);

        MutableTPSElement point = new DataPoint(loc.getLatitude(), loc.getLongitude()).toTPS();
        location.attach(point);
        
        return location;
    }


    // <location-match>
    //     <location>...</location>
    //     <incomplete/>
    // </location-match>
    public static LocationMatch getLocationMatch(TPSElement locMatch) {
        Location location = null;
        TPSElement locationReply = tpschild.getone(locMatch, "location");
        // The location child is optional, and when it is absent the LocationMatch is built with a
        // null location.
        if (locationReply != null){
            DataLocation dataLoc = new DataLocation(locationReply);
            if (dataLoc != null)
                location = dataLoc.toLocation();
        }

        boolean isIncomplete = tpschild.exists(locMatch, "incomplete");

        // Accuracy stays UNKNOWN_ACCURACY unless the attribute exists. The cast keeps only the low
        // 8 bits, so a value of 200 is stored as -56.
        byte accuracy = LocationMatch.UNKNOWN_ACCURACY;
        if (locMatch.hasAttr("accuracy"))
            accuracy = (byte)tpsuint.get(locMatch, "accuracy");
        
        return new LocationMatch(location, accuracy, isIncomplete);
        
    }
    


}
