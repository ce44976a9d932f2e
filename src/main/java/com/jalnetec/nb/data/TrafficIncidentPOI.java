package com.jalnetec.nb.data;

/**
 * This object represents a POI having traffic incident information.
 * Traffic POIs have traffic specific information such as the distance
 * from the route.
 *
 * @see java.lang.Object
 */
public class TrafficIncidentPOI extends POI {

    protected TrafficIncidentPlace trafficPlace;

    public TrafficIncidentPOI(TrafficIncidentPlace place, double distance) {
        super(place, distance);
        // Routing the place through this setter keeps trafficPlace and the POI's place pointing at
        // the same object.
        setTrafficIncidentPlace(place);
    }
    public Place getPlace(){
        return super.getPlace();
    }
    public TrafficIncidentPlace getTrafficIncidentPlace(){
        return trafficPlace;
    }
    /**
     * The new place replaces both references together, so they never diverge.
     */
    public void setTrafficIncidentPlace(TrafficIncidentPlace tplace){
        trafficPlace=tplace;
        setPlace(trafficPlace);
    }


}//end of class
