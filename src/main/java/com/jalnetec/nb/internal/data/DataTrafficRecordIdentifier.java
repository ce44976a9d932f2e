/*
 * Reads a traffic record reply for a trip and keeps its session value. In query-reply mode it
 * merges the traffic flows and pushes the result to every maneuver, clears and rebuilds the trip's
 * incidents, and refreshes the trip's traffic info. Nav-reply mode, and any other mode value,
 * records only the value. Flags report whether any flow or incident element arrived and whether a
 * reply-not-ready child was present.
 */
package com.jalnetec.nb.internal.data;

import com.jalnetec.nb.navigation.internal.NavManeuverImpl;
import com.jalnetec.nb.navigation.internal.RouteInformationImpl;
import com.jalnetec.nb.navigation.internal.TrafficInformationImpl;
import com.jalnetec.nb.navigation.internal.Trip;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.util.Comparator;
import com.jalnetec.util.HeapSort;

import java.util.Enumeration;
import java.util.Vector;

public class DataTrafficRecordIdentifier {
	public static final int NAV_REPLY_MODE = 0;
	public static final int QUERY_REPLY_MODE = 1;
	private boolean replyNotReady = false;

	private String value;
	
	private boolean hasTrafficElements = false;

	public DataTrafficRecordIdentifier(TPSElement incidentElement, Trip trip,
			int mode) {
		if (incidentElement != null) {
			if (incidentElement.hasAttr("value")) {
				value =  tpsstr.get(incidentElement, "value");
			}
				RouteInformationImpl routeInfo =(RouteInformationImpl) trip.getRouteInfo(); 
				switch (mode) {
				case NAV_REPLY_MODE:
					break;
				case QUERY_REPLY_MODE:
					//for each traffic flow set the color to all road information
					Enumeration e = incidentElement
							.enumChildren("traffic-flow");
					Vector allTrafficFlows = new Vector();
					if (e != null) {
						int manueverSize = routeInfo.getManeuverCount();
						while (e.hasMoreElements()) {
							hasTrafficElements = true;
							TPSElement tfElement = (TPSElement)e.nextElement();
							DataTrafficFlow tFlow = new DataTrafficFlow(tfElement);
							allTrafficFlows.addElement(tFlow);
						}
						
						/* Sort flows so that the newest real-time flow comes last. */
						sortTrafficFlows(allTrafficFlows);

						/* 
						 * updating the locations which are not present in new real-time flow
						but are available in old flows
						*/
						int tfSize = allTrafficFlows.size();
						DataTrafficFlow tFlow = null;
						if (tfSize > 0) {
							tFlow = (DataTrafficFlow)allTrafficFlows.elementAt(tfSize - 1);
						}
						
						// Merging runs from the next-ranked flow downward, and add never
						// overwrites. Each location therefore takes its value from the
						// highest-ranked flow that has it. For example, with historic-old,
						// historic-new and real-time-new flows, real-time values win and
						// historic-new fills the gaps.
						for (int tFlowIndex = tfSize - 2; tFlowIndex >= 0 ; tFlowIndex-- ) {
							tFlow.add((DataTrafficFlow)allTrafficFlows.elementAt(tFlowIndex));
						}
						
						// Every maneuver receives the same merged flow object.
						for (int i = 0; i < manueverSize; i++) {
							((NavManeuverImpl)routeInfo.getManeuver(i)).updateTrafficFlows(tFlow);
						}
					}
					
					//set traffic incidents set
					e = incidentElement.enumChildren("traffic-incidents");
					 ((TrafficInformationImpl)trip.getTrafficInfo()).clearAllIncidents();
					// Incidents were cleared just above even when no traffic-incidents child
					// exists, so a reply without incidents removes all of them.
					if (e != null) {
						while (e.hasMoreElements()) {
							hasTrafficElements = true;
							TPSElement element = (TPSElement) e.nextElement();
							//the constructor adds the incidents to the trip's maneuvers
							 new DataTrafficIncidents(element, trip);
						}
					}
					
					// Only the presence of a reply-not-ready child counts; its content is not
					// read.
					e = incidentElement.enumChildren("reply-not-ready");
					if (e	!= null && e.hasMoreElements()) {
						replyNotReady = true;
					}
					
					((TrafficInformationImpl)trip.getTrafficInfo()).updateTraffic();
					break;
				}
			}
		
	}

	private void sortTrafficFlows(Vector allTrafficFlow) {
		// The comparator delegates to DataTrafficFlow.compareTo, which ranks by type before age.
		HeapSort.sort(allTrafficFlow, new Comparator() {
			public int compare(Object lhs, Object rhs) {
				DataTrafficFlow left = (DataTrafficFlow) lhs;
				DataTrafficFlow right = (DataTrafficFlow) rhs;
				return left.compareTo(right);
			}
		});
	}

	/**
	 * Inserts before the first flow that ranks strictly higher, so the vector stays ascending and
	 * equal flows keep their arrival order.
	 */
	private void addTrafficFlowInOrder(DataTrafficFlow trafficFlow, Vector allTrafficFlow) {

		int size = allTrafficFlow.size();
		for (int i = 0; i < size; i++) {
			DataTrafficFlow tFlow = (DataTrafficFlow)allTrafficFlow.elementAt(i);
			if (trafficFlow.compareTo(tFlow) < 0) {
				allTrafficFlow.insertElementAt(trafficFlow, i);
				return;
			}
		}
		allTrafficFlow.addElement(trafficFlow);
	}

	/**
	 * Null when the element or its value attribute was absent.
	 */
	public String getSessionValue() {
		return value;
	}

	public boolean isReplyNotReady() {
		return replyNotReady;
	}
	public boolean haveTrafficElements(){
		return hasTrafficElements;
	}
}
