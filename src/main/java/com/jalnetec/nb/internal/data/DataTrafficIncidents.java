/*
 * Parses traffic-incidents elements into TrafficIncidentPlace objects and attaches each to the
 * first maneuver of the trip's route whose polyline it lies on. It records the incident's distance
 * from the trip start and from that maneuver's start. The constructor handles one element, and
 * addIncidents can be called again to add more; incidents already attached stay in place.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.data.DataPolyLine;
import com.jalnetec.nb.data.TrafficIncidentPlace;
import com.jalnetec.nb.navigation.NavManeuver;
import com.jalnetec.nb.navigation.internal.RouteInformationImpl;
import com.jalnetec.nb.navigation.internal.Trip;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsuint;
import com.jalnetec.util.Spatial;

import java.util.Enumeration;

public class DataTrafficIncidents {
	private Trip trip;
	private RouteInformationImpl routeInfo;
	
	/**
	 * <p>This constructor constructs the DataTrafficIncident 
	 * instance from the TPS element passed in. </p>
	 * 
	 * @param incidentElement	The TPS element conforming to the traffic-incidents sub-structure.
	 */
	public DataTrafficIncidents(TPSElement incidentElement, Trip trip){
		this.trip = trip;
		this.routeInfo = (RouteInformationImpl)trip.getRouteInfo();
		addIncidents(incidentElement);
	}
	
	public void addIncidents(TPSElement incidentElement) {
		if(incidentElement != null){
			boolean old = false;
			// Only an explicit age of 0 marks incidents old; a missing age attribute or any other
			// value leaves them not old.
			if(incidentElement.hasAttr("age")){
				long age= tpsuint.get(incidentElement, "age");
				old = (age == 0) ? true : false;
			}
			
			//read the place elements
			Enumeration e = incidentElement.enumChildren("place");
			if (e != null) {
				while (e.hasMoreElements()) {
					TrafficIncidentPlace incidentPlace = DataPlace.getTrafficIncidentPlace((TPSElement) e
							.nextElement());
					incidentPlace.setOld(old);
					addToManeuver(incidentPlace);
				}
			}
		}
	}
	
	private void clearAllIncidents() {
		int manCount = routeInfo.getManeuverCount();
		for (int i = 0; i < manCount; i++){
			NavManeuver man = routeInfo.getManeuver(i);
			if(man != null){
				man.clearAllTrafficIncidents();
			}
		}
		
	}
	
	private void addToManeuver(TrafficIncidentPlace trafficIncident) {
		int manCount = routeInfo.getManeuverCount();
		double distanceFromStart = 0d;
		// distanceFromStart sums the lengths of maneuvers passed before the match; e.g. maneuvers
		// of 300 and 500 and an incident 120 into the third give a trip distance of 920.
		for (int i =0; i< manCount; i++){
			NavManeuver man = routeInfo.getManeuver(i);
			if(man != null){
				double distanceFromManStart  =getDistanceInMan(man, trafficIncident);
				if(distanceFromManStart != -1d){		//incident found!
					trafficIncident.setDistanceFromStartOfTrip(distanceFromStart + distanceFromManStart);
					trafficIncident.setDistanceFromStartOfMan(distanceFromManStart);
					trafficIncident.setManNumber(i);
					man.addTrafficIncident(trafficIncident);
					// Only the first matching maneuver receives the incident; if none matches, its
					// distance and maneuver fields are left unset.
					break;
				} 
				distanceFromStart += man.getDistance();
							
			}
		}
	}
	
	// Distance from the maneuver start to the incident, or -1 if the incident is not on this maneuver.
	private double getDistanceInMan(NavManeuver man, TrafficIncidentPlace incident) {
		// The one-element arrays are output slots that DataPolyLine.get fills and the loop then
		// reads at index 0.
		double distance[] = new double[1];
		double lats[] = new double[1];
		double longs[] = new double[1];
		double lat = incident.getLocation().getLatitude();
		double lon = incident.getLocation().getLongitude();
		// A bounding-box test on the whole polyline, widened by the navigation preference buffer,
		// rejects a maneuver before its segments are walked.
		if(man.getDataPolyLine().isInBounds(lat, lon,
				trip.getNavPreference().getBoundingBoxBuffer())){
			int numPoints = man.getDataPolyLine().getNumSegments();
			double totalDistance = 0d;
			DataPolyLine dpl = man.getDataPolyLine();
			for(int segment = 0 ; segment < numPoints; segment++){
				if(dpl.segmentInBounds(segment, lat, lon,
							trip.getNavPreference().getBoundingBoxBuffer())){
					man.getDataPolyLine().get(segment, lats, longs, distance, null);
					// The result is the summed lengths of earlier segments plus the straight-line
					// distance from the matching segment's first point to the incident.
					totalDistance += Spatial.losDistance(lats[0], longs[0], lat, lon, null);
					return totalDistance;
				} else {
					man.getDataPolyLine().get(segment, null, null, distance, null);
					totalDistance +=distance[0]; 
				}
			}
		}
		
		return -1d;
	}
	
}
