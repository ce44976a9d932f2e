/*
 * Parses place elements into Place objects and their specialised forms, and writes a Place back
 * out. getPlace reads the common parts: name, optional modtime and id, the location child, and
 * every category, phone and pair child. Each typed getter first calls getPlace, copies the result
 * into a new subtype object, and then reads its own child elements such as fuel products, a speed
 * camera, events, weather or a traffic incident. toPlaceElement goes the other way, using
 * DataLocation, DataPhone and DataCategory for the child elements.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.Category;
import com.jalnetec.nb.data.EventPlace;
import com.jalnetec.nb.data.FuelPlace;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.data.SpeedCameraPlace;
import com.jalnetec.nb.data.SpeedCameraSegment;
import com.jalnetec.nb.data.TrafficIncidentPlace;
import com.jalnetec.nb.data.WeatherPlace;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsfloat;
import com.jalnetec.tps.attrio.tpslong;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;
import com.jalnetec.util.DateTimeUtil;

import java.util.Enumeration;

public class DataPlace {
    public static Place getPlace(TPSElement placeElement) {
        Place place = new Place();
        place.setName(tpsstr.getsafe(placeElement, "name"));
        if(placeElement.hasAttr("modtime"))
            place.setServerModTime(tpslong.get(placeElement, "modtime"));
        if (placeElement.hasAttr("id")) {
            // The id attribute is read as text and parsed, so a non-numeric id throws
            // NumberFormatException out of this method.
            place.setId(Integer.parseInt(tpsstr.get(placeElement, "id")));
        }
        // The location child is read unconditionally, unlike the optional modtime and id
        // attributes.
        Location location = (new DataLocation(tpschild.getone(placeElement, "location"))).toLocation();
        place.setLocation(location);
        // One pass over all children in document order, with names compared case-insensitively.
        // Repeated category, phone or pair children are each added, and any other child is skipped
        // here.
        Enumeration e = placeElement.enumChildren();
        while (e.hasMoreElements()) {
            TPSElement child = (TPSElement) e.nextElement();
            String childName = child.getName();
            if (childName.equalsIgnoreCase("category"))
                place.addCategory(DataCategory.getCategory(child));
            else if (childName.equalsIgnoreCase("phone"))
                place.addPhoneNumber(DataPhone.getPhoneNumber(child));
            else if (childName.equalsIgnoreCase("pair"))
                place.addPlaceDetail(TPSUtil.getPair(child));
        }
        return place;
    }

    public static MutableTPSElement toPlaceElement(Place place){
        MutableTPSElement placeElement = new MutableTPSElement("place");
        tpsstr.set(placeElement, "name", place.getName());
        MutableTPSElement locationElement = new DataLocation(place.getLocation()).toTPS();
        placeElement.attach(locationElement);
        // Phones are attached last to first, so with three numbers the elements appear in the
        // order 2, 1, 0.
        for(int i=place.getPhoneNumberCount()-1; i>=0; i--){
            MutableTPSElement phoneElement = DataPhone.toTPS(place.getPhoneNumber(i));
            placeElement.attach(phoneElement);
        }
        // Only the first category is written. When the place has none, an empty category is still
        // attached, so the element always has a category child.
        MutableTPSElement categoryElement = DataCategory.toTPS(place.getCategoriesCount() > 0 ? place.getCategory(0) 
        			: new Category("", ""));
        placeElement.attach(categoryElement);
        
        return placeElement;
    }

    public static FuelPlace getFuelPlace(TPSElement fuelPlaceElement){
        FuelPlace fuelPlace = new FuelPlace();
        Place tempPlace = getPlace(fuelPlaceElement);
        fuelPlace.copy(tempPlace);

        // Fuel products are read in document order after the base place has been copied in.
        Enumeration e = fuelPlaceElement.enumChildren("fuel-product");
        if (e != null) {
            TPSElement tempFuel;
            while (e.hasMoreElements()) {
                tempFuel = (TPSElement) e.nextElement();
                fuelPlace.addFuel(DataFuel.getFuel(tempFuel));
            }
        }

        return fuelPlace;
    }

    public static SpeedCameraPlace getSpeedCameraPlace(TPSElement cameraElement){
        SpeedCameraPlace cameraPlace = new SpeedCameraPlace();
        Place tmpPlace = getPlace(cameraElement);
        cameraPlace.copy(tmpPlace);
        // The speed-camera child gates these reads. Limit, heading, status and the other
        // attributes are read from that child.
        if(tpschild.exists(cameraElement, "speed-camera")){
            TPSElement speedCameraElement = tpschild.getone(cameraElement, "speed-camera");
            cameraPlace.setLimit(tpsfloat.get(speedCameraElement, "limit"));
            cameraPlace.setHeading(tpsfloat.get(speedCameraElement, "heading"));
            // Bi-directional is a numeric flag, and any non-zero value counts as true.
            cameraPlace.setBiDirectional(tpsuint.get(speedCameraElement, "bi-directional") != 0);
            cameraPlace.setStatus(tpsstr.get(speedCameraElement, "status"));
            cameraPlace.setDescription(tpsstr.get(speedCameraElement, "description"));
            // camera-segment is looked up on the outer element as a sibling of speed-camera, and
            // only when speed-camera is present.
            TPSElement child = tpschild.getone(cameraElement, "camera-segment");
            if ( child != null ) {
            	SpeedCameraSegment seg = new SpeedCameraSegment();
            	boolean onRoute = ( tpsuint.get(child, "on-route") != 0); 
            	int maneuver = (int)tpsuint.get(child, "man-num");
            	int segment = (int)tpsuint.get(child, "seg-num");
            	// make non-zero numbers zero-based
            	if ( segment != 0 ) --segment;
            	if ( maneuver != 0 ) --maneuver;
            	seg.setOnRoute( onRoute );
            	seg.setSegment( segment );
            	seg.setManeuver( maneuver );
            	cameraPlace.setCameraSegment ( seg );
            }

        }
        return cameraPlace;
    }

    public static EventPlace getEventPlace(TPSElement eventPlaceElement){
        EventPlace eventPlace = new EventPlace();
        Place tempPlace = getPlace(eventPlaceElement);
        eventPlace.copy(tempPlace);

        Enumeration e = eventPlaceElement.enumChildren("event");
        if (e != null) {
            TPSElement tempEvent;
            while (e.hasMoreElements()) {
                tempEvent = (TPSElement) e.nextElement();
                eventPlace.addEvent(DataEvent.getEvent(tempEvent));
            }
        }

        return eventPlace;
    }

    public static WeatherPlace getWeatherPlace(TPSElement weatherPlaceElement){
        WeatherPlace weatherPlace = new WeatherPlace();
        Place tempPlace = getPlace(weatherPlaceElement);
        weatherPlace.copy(tempPlace);
        // Current conditions are optional, and forecasts are added in document order.
        if(tpschild.exists(weatherPlaceElement, "weather-conditions"))
            weatherPlace.setWeatherCondition(DataWeather.getWeatherCondition(
                                                     tpschild.getone(weatherPlaceElement, "weather-conditions")));
        
        Enumeration e = weatherPlaceElement.enumChildren("weather-forecast");
        if (e != null) {
            TPSElement tempWeather;
            while (e.hasMoreElements()) {
                tempWeather = (TPSElement) e.nextElement();
                weatherPlace.addWeatherForecast(DataWeather.getWeatherForecast(tempWeather));
            }
        }

        return weatherPlace;
    }

    public static TrafficIncidentPlace getTrafficIncidentPlace(TPSElement trafficElement){
        TrafficIncidentPlace tiPlace = new TrafficIncidentPlace();
        Place tmpPlace = getPlace(trafficElement);
        tiPlace.copy(tmpPlace);
        if ( tpschild.exists(trafficElement, "traffic-incident") ) {
            TPSElement te = tpschild.getone(trafficElement, "traffic-incident");
            int critical = (int)tpsuint.get(te, "criticality");
            tiPlace.setSeverity( critical );
            // utc-offset is text parsed as an integer and is passed with both GPS times to
            // DateTimeUtil. A non-numeric value throws NumberFormatException.
            int utcOffset = Integer.parseInt(tpsstr.get(te, "utc-offset"));
            //Milliseconds in Java Time
            long startTimeMS = DateTimeUtil.getJavaTimeFromGPSTime(tpsuint.get(te, "start-time"), utcOffset); 
            long endTimeMS = DateTimeUtil.getJavaTimeFromGPSTime(tpsuint.get(te, "end-time"),utcOffset);  
            tiPlace.setEntryTime(startTimeMS);
            tiPlace.setEndTime(endTimeMS);
            tiPlace.setRoad( tpsstr.get(te, "road") );
            String description = tpsstr.get(te, "description");
            // The first character is upper-cased, so "lane closed" becomes "Lane closed", and an
            // empty description is kept as it is.
            if(description.length() >0){
                description = Character.toUpperCase(description.charAt(0)) + description.substring(1);
            }
            tiPlace.setDescription(description);
        }

        return tiPlace;
    }
 
}
