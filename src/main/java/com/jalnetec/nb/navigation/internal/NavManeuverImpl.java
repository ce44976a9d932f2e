/*
 * Turns one maneuver's TPS element into queryable route data. The constructor reads scalar
 * attributes and walks the child elements to fill in the point, road infos, turn map, cross
 * streets and traffic regions; regions are kept sorted by distance from trip start.
 * updateTrafficFlows copies live flow values into those regions and sums trip times over the whole
 * maneuver, while updateSpeeds re-sums only the part still ahead of the current position. Both
 * overwrite the shared actualTripTime, freeFlowTripTime and totalDelay fields that the getters
 * report. Incidents are added later through addTrafficIncident and are kept sorted by distance
 * from the maneuver start.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.DataPoint;
import com.jalnetec.nb.data.DataPolyLine;
import com.jalnetec.nb.data.DataRoadInfo;
import com.jalnetec.nb.data.TrafficIncidentPlace;
import com.jalnetec.nb.internal.data.DataTrafficFlow;
import com.jalnetec.nb.internal.data.DataTrafficFlowItem;
import com.jalnetec.nb.internal.data.DataTrafficRegion;
import com.jalnetec.nb.internal.data.DataTurnMap;
import com.jalnetec.nb.navigation.NavManeuver;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsfloat;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.util.Spatial;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Implementation of the NavManeuver interface.
 */

public class NavManeuverImpl implements NavManeuver {

	/**
	 * Parsed from the polyline attribute, or empty when that attribute is absent, so
	 * getNumSegments can be zero.
	 */
	private DataPolyLine dataPolyLine;

	private double distance;

	private double speed;

	private double currentHeading;

	private double maxInstructionDistance;

	private String command;

	private DataPoint point;

	private boolean stackAdvise;

	private double distanceFromStartOfTrip;

	private DataRoadInfo currentRoadInfo;

	private DataRoadInfo turnRoadInfo;

	private DataRoadInfo intersectionRoadInfo;

	private DataTurnMap dataTurnMap;

	/**
	 * Sum of length divided by current speed over the counted regions; the delay fields are
	 * derived from this and freeFlowTripTime.
	 */
	private double actualTripTime;

	private double freeFlowTripTime;

	/**
	 * actualTripTime minus freeFlowTripTime when positive, otherwise 0; getTotalDelayInMinutes
	 * divides it by 60.
	 */
	private double totalDelay;

	private int manNumber;

	/**
	 * Index of the first region not yet fully passed in updateSpeeds; it only grows, so that
	 * method expects the position to move forward between calls.
	 */
	private int lastRegionMatched = 0;

	/**
	 * Ordered ascending by getDistanceFromStart through addTrafficRegion; every scan below relies
	 * on that order.
	 */
	private Vector trafficRegions;

	/**
	 * Flat pairs: a String name followed by its Float progress, so entries come in steps of two.
	 */
	private Vector crossStreets;

	/**
	 * Stays null until the first addTrafficIncident call.
	 */
	private Vector trafficIncidents;

	/**
	 * Defaults to true and is overwritten by each current or turn road info that carries country
	 * info, so the one parsed last wins.
	 */
	private boolean isRightSideTraffic = true;

	private String countryCode;

	/**
	 * Set only when the delay is at least 60 and free-flow time is positive, and capped at 100.
	 */
	private double delayPerecentage;

	/**
	 * One-element out-parameter arrays for isPolylineComplete, shared by every instance because
	 * they are static.
	 */
	private static final double[] lat = new double[1];

	private static final double[] lon = new double[1];

	/**
	 * Constructs a NavManeuver from its TPS representation
	 * 
	 * @param elem
	 * @param distanceToThis
	 * 
	 * @param manNumber
	 */
	public NavManeuverImpl(TPSElement elem, double distanceToThis, int manNumber) {
		this.manNumber = manNumber;
		// Also passed to each traffic region as it is built, together with manNumber.
		distanceFromStartOfTrip = distanceToThis;
		// Get the polyline if present
		if (elem.hasAttr("polyline")) {
			dataPolyLine = new DataPolyLine(elem.getAttr("polyline"));
		} else {
			// Else create an empty poly line object.
			dataPolyLine = new DataPolyLine();
		}
		// Get needed attributes.
		distance = tpsfloat.get(elem, "distance");
		speed = tpsfloat.get(elem, "speed");
		currentHeading = tpsfloat.get(elem, "current-heading");
		maxInstructionDistance = tpsfloat.get(elem,
				"max-instruction-distance");
		command = tpsstr.get(elem, "command");

		// Created before the child loop so cross-street and region children can append to them;
		// trafficIncidents stays null here.
		trafficRegions = new Vector();
		crossStreets = new Vector();
		TPSElement e;
		String ceName;
		// Child names are matched case-insensitively and unknown children are ignored; a repeated
		// single-valued child such as point replaces the earlier one.
		for (Enumeration ee = elem.enumChildren(); ee.hasMoreElements();) {
			e = (TPSElement) ee.nextElement();
			ceName = e.getName();
			if (ceName.equalsIgnoreCase("point")) {
				point = new DataPoint(e);
			} else if (ceName.equalsIgnoreCase("current-roadinfo")) {
				currentRoadInfo = new DataRoadInfo(e);
				// Only road info with country info changes the traffic side and country code, so a
				// turn-roadinfo after current-roadinfo overrides it.
				if (currentRoadInfo.getCountryInfo() != null) {
					isRightSideTraffic = currentRoadInfo.isRightSideTraffic();
					countryCode = currentRoadInfo.getCountryCode();
				}
			} else if (ceName.equalsIgnoreCase("turn-roadinfo")) {
				turnRoadInfo = new DataRoadInfo(e);
				if (turnRoadInfo.getCountryInfo() != null) {
					isRightSideTraffic = turnRoadInfo.isRightSideTraffic();
					countryCode = turnRoadInfo.getCountryCode();
				}
			} else if (ceName.equalsIgnoreCase("intersection-roadinfo")) {
				intersectionRoadInfo = new DataRoadInfo(e);
			} else if (ceName.equalsIgnoreCase("stack-advise")) {
				// The child's presence alone sets the flag; it has no value to read.
				stackAdvise = true;
			} else if (ceName.equalsIgnoreCase("turn-map")) {
				dataTurnMap = new DataTurnMap(e);
			} else if (ceName.equalsIgnoreCase("cross-street")) {
				// Each cross street adds two elements, e.g. a name then progress 0.4 as a Float,
				// at indices 2k and 2k+1.
				crossStreets.addElement(tpsstr.get(e, "name"));
				crossStreets
						.addElement(new Float(tpsfloat.get(e, "progress")));
			} else if (ceName.equalsIgnoreCase("traffic-region")) {
				// Inserted at its sorted position rather than appended.
				addTrafficRegion(new DataTrafficRegion(e,
						distanceFromStartOfTrip, manNumber));

			}

		}
		// The turn road info is replaced with an empty one, so getTurnRoadInfo never returns null;
		// current and intersection road info can still be null.
		if (turnRoadInfo == null) { // never leave the turn road info null
			turnRoadInfo = new DataRoadInfo(null);
		}
	}

	/**
	 * Returns the length of the given region plus the lengths of the
	 * congested regions directly following it
	 * 
	 * @param tRegion
	 * @return
	 * 
	 */
	@Override
	public double getTotalLengthOfSuccessiveCongestions(
			DataTrafficRegion tRegion) {
		// indexOf gives -1 when the region is not in the list, and then the scan starts at the
		// first region.
		int start = trafficRegions.indexOf(tRegion);
		DataTrafficRegion trafficRegion;
		double length = tRegion.getLength();
		int size = trafficRegions.size();
		for (int i = start + 1; i < size; i++) {
			trafficRegion = (DataTrafficRegion) trafficRegions.elementAt(i);
			// The scan stops at the first following region that has color G or a type other than
			// 1. Example: given region 100 long followed by Y type 1 (200), R type 1 (50) and G
			// gives 350, and the two absorbed regions are marked announced.
			if (trafficRegion.getColor().equalsIgnoreCase("G"))//$NON-NLS-1$
				break;
			if (trafficRegion.getType() == 1) {
				length += trafficRegion.getLength();
				// these regions are covered by this announcement
				trafficRegion.setInCongAnnounced(true);
				trafficRegion.setAnnounced(true);
			} else {
				break;
			}

		}
		return length;
	}

	/**
	 * Adds newly created traffic region to container
	 * 
	 * @param tRegion
	 */
	private void addTrafficRegion(DataTrafficRegion tRegion) {
		// Linear insertion: the new region goes before the first one that lies strictly farther
		// along, so regions at equal distance keep their arrival order.
		int size = trafficRegions.size();
		DataTrafficRegion region;
		for (int i = 0; i < size; i++) {
			region = (DataTrafficRegion) trafficRegions.elementAt(i);
			if (tRegion.getDistanceFromStart() < region.getDistanceFromStart()) {
				trafficRegions.insertElementAt(tRegion, i);
				return;
			}

		}
		// if the region couldnt be added in the loop then it has to be added at
		// end
		trafficRegions.addElement(tRegion);
	}

	/**
	 * The traffic flow object is passed into this method and
	 * used to update the manuever traffic regions with color, speed, type, and
	 * age values
	 * 
	 * @param trafficFlow
	 */
	public void updateTrafficFlows(DataTrafficFlow trafficFlow) {
		// A null flow leaves the regions and every total untouched.
		if (trafficFlow != null) {
			int trafficRegionsSize = trafficRegions.size();
			actualTripTime = 0;
			freeFlowTripTime = 0;
			totalDelay = 0;
			DataTrafficRegion trafficRegion;
			for (int i = 0; i < trafficRegionsSize; i++) {
				trafficRegion = (DataTrafficRegion) trafficRegions
						.elementAt(i);
				DataTrafficFlowItem tflowItem = trafficFlow
						.getTrafficFlowItemFor(trafficRegion.getLocation());

				// A region with no matching flow item keeps its earlier values and still takes
				// part in the sums below.
				if (tflowItem != null) {
					trafficRegion.setColor(tflowItem.getColor());
					trafficRegion
							.setFreeFlowSpeed(tflowItem.getFreeFlowSpeed());
					trafficRegion.setSpeed(tflowItem.getSpeed());
					trafficRegion.updateSpeeds();
					trafficRegion.setAge(tflowItem.getAge());
					trafficRegion.setType(tflowItem.getType());
				}
				// Regions with zero speed or zero free-flow speed are left out of both sums, which
				// avoids dividing by zero.
				if (trafficRegion.getSpeed() != 0
						&& trafficRegion.getFreeFlowSpeed() != 0) {
					actualTripTime += (trafficRegion.getLength() / trafficRegion
							.getSpeed());
					freeFlowTripTime += (trafficRegion.getLength() / trafficRegion
							.getFreeFlowSpeed());
				}
			}
			// Example: free flow 300, actual 450 gives delay 150 and 50 percent; actual 900 gives
			// delay 600, which would be 200 percent and is capped at 100.
			if (actualTripTime > freeFlowTripTime) {
				totalDelay = actualTripTime - freeFlowTripTime;
				if (freeFlowTripTime > 0 && totalDelay >= 60) {

					delayPerecentage = (totalDelay * 100) / (freeFlowTripTime);
					if (delayPerecentage > 100) {
						delayPerecentage = 100;
					}
				}

			}
		}

	}

	/**
	 * Returns true or false based on congestion exist or not on the maneuver
	 * 
	 * @return
	 */
	@Override
	public boolean hasCongestion() {
		int trafficRegionsSize = trafficRegions.size();
		// An empty region list, or one whose regions all have type 2, counts as no congestion
		// whatever the colors are.
		if (hasNoTraffic()) {
			return false;
		}
		for (int i = 0; i < trafficRegionsSize; i++) {
			if (!((DataTrafficRegion) trafficRegions.elementAt(i)).getColor()
					.equalsIgnoreCase("G")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets the next congestion in case any is there.
	 * 
	 * @param currentPosition
	 * @return
	 */
	@Override
	public Vector getNextCongestion(double currentPosition) {
		Vector upcomingCongestions = null;
		// The constructor always creates the list, so an empty Vector is the usual no-result value
		// rather than null.
		if (trafficRegions != null) {
			int trafficRegionsSize = trafficRegions.size();
			DataTrafficRegion trafficRegion;
			upcomingCongestions = new Vector();
			for (int i = 0; i < trafficRegionsSize; i++) {
				trafficRegion = (DataTrafficRegion) trafficRegions
						.elementAt(i);
				if (!trafficRegion.getColor().equalsIgnoreCase("G")
						&& trafficRegion.getType() == 1) {
					// Only non-G regions of type 1 that start strictly beyond currentPosition are
					// returned, in ascending order.
					if (trafficRegion.getDistanceFromStart() > currentPosition)
						upcomingCongestions.addElement(trafficRegion);
				}
			}
		}
		return upcomingCongestions;
	}

	/**
	 * Gets the very first congestion Status
	 * 
	 * @return
	 */
	@Override
	public String getCongesionColor() {
		// Returns the color of the second region in the first run of two adjacent non-G regions.
		// Example: G, Y, G, R, Y returns the final Y, and a lone non-G region between G regions is
		// skipped; returns an empty string if there is no such run.
		int trafficRegionsSize = trafficRegions.size();
		boolean firstCongestion = false;
		for (int i = 0; i < trafficRegionsSize; i++) {
			if (!((DataTrafficRegion) trafficRegions.elementAt(i)).getColor()
					.equalsIgnoreCase("G")) {
				if (firstCongestion) {
					return ((DataTrafficRegion) trafficRegions.elementAt(i))
							.getColor();
				}
				firstCongestion = true;
			} else {

				firstCongestion = false;
			}
		}
		return "";
	}

	/**
	 * Gets the Color on a particular Maneuver
	 * 
	 * @return
	 */
	@Override
	public String getTrafficColor() {

		// An empty list or all type-2 regions yields GRAY.
		int trafficRegionsSize = trafficRegions.size();
		String col = "", lastColor = "";
		if (hasNoTraffic()) {
			col = "GRAY";
		} else {
			// The first region's color seeds lastColor. A later R returns at once, a later Y
			// always replaces lastColor, and a later G replaces it unless it is Y. Examples: Y, G
			// gives Y; R, G gives G; G, R gives R.
			for (int i = 0; i < trafficRegionsSize; i++) {
				col = ((DataTrafficRegion) trafficRegions.elementAt(i))
						.getColor();
				if (lastColor == "") {
					lastColor = col;
					continue;
				}
				if (col.equalsIgnoreCase("R")) {
					return col;
				} else if (col.equalsIgnoreCase("Y")) {
					lastColor = col;
				} else if (col.equalsIgnoreCase("G")) {
					if (!lastColor.equalsIgnoreCase("Y")) {
						lastColor = col;
					}
				}

			}
			col = lastColor;
		}
		return col;
	}

	/**
	 * get the Distance To Congestion.
	 * 
	 * @return To get the next congestion
	 */
	@Override
	public double getDistanceToCongestion() {
		// Uses the same adjacent-pair rule as getCongesionColor but returns the start of the first
		// region of that run; returns 0 when there is no run.
		int trafficRegionsSize = trafficRegions.size();
		double start = 0.0;
		boolean firstCongestion = false;
		for (int i = 0; i < trafficRegionsSize; i++) {
			if (!((DataTrafficRegion) trafficRegions.elementAt(i)).getColor()
					.equalsIgnoreCase("G")) {
				if (firstCongestion) {
					return start;
				}
				start = ((DataTrafficRegion) trafficRegions.elementAt(i))
						.getStart();
				firstCongestion = true;
			} else {
				firstCongestion = false;
			}
		}
		return 0;
	}

	/**
	 * Recalculates trip times and delay for the part of the maneuver that is
	 * still ahead.
	 * 
	 * @param turnRemain
	 */
	@Override
	public void updateSpeeds(double turnRemain) {
		actualTripTime = 0;
		freeFlowTripTime = 0;
		totalDelay = 0;

		int trafficRegionsSize = trafficRegions.size();
		DataTrafficRegion trafficRegion;

		// The distance already covered in this maneuver. Example: distance 1000 with turnRemain
		// 300 gives 700.
		double currentPoint = distance - turnRemain;
		double length;

		for (int i = lastRegionMatched; i < trafficRegionsSize; i++) {
			trafficRegion = (DataTrafficRegion) trafficRegions.elementAt(i);
			// A region ending before the current point is skipped for good by advancing
			// lastRegionMatched.
			if ((trafficRegion.getStart() + trafficRegion.getLength()) < currentPoint) {
				lastRegionMatched++;
				continue;
			}

			// A partly passed region counts only its remainder. Example: start 600, length 200,
			// current point 700 gives 100.
			if (trafficRegion.getStart() < currentPoint) {
				length = trafficRegion.getLength()
						- (currentPoint - trafficRegion.getStart());
			} else {
				length = trafficRegion.getLength();
			}

			if (trafficRegion.getSpeed() != 0
					&& trafficRegion.getFreeFlowSpeed() != 0) {
				actualTripTime += (length / trafficRegion.getSpeed());
				freeFlowTripTime += (length / trafficRegion.getFreeFlowSpeed());
			}
		}
		// Applies the same delay and capped percentage rule as updateTrafficFlows, but only to the
		// distance still ahead.
		if (actualTripTime > freeFlowTripTime) {
			totalDelay = actualTripTime - freeFlowTripTime;
			if (freeFlowTripTime > 0 && totalDelay >= 60) {
				delayPerecentage = (totalDelay * 100) / (freeFlowTripTime);
				if (delayPerecentage > 100) {
					delayPerecentage = 100;
				}
			}

		}
	}

	/**
	 * Returns the last lat/lon point in the polyline
	 * 
	 * @return
	 */
	@Override
	public DataPoint getLastPoint() {
        DataPoint dp = new DataPoint();
        
        int numSegments = this.dataPolyLine.getNumSegments();
        // With an empty polyline the point from the default constructor is returned unchanged.
        if (numSegments > 0) {
            dp.latitude = this.dataPolyLine.getLat(numSegments-1);
            dp.longitude = this.dataPolyLine.getLon(numSegments-1);
        }
        return dp;
    }

	/**
	 * Returns true if the last point in polyline is same as the point.
	 * 
	 * @return
	 */
	@Override
	public boolean isPolylineComplete() {
		// False for an empty polyline or when get fails. Otherwise the last polyline entry must
		// match getPoint within 0.0001 per Spatial.compareLatLon.
		int len = dataPolyLine.getNumSegments();
		return len == 0 ? false
				: dataPolyLine.get(len - 1, lat, lon, null, null) ? Spatial
						.compareLatLon(lat[0], lon[0], getPoint().latitude,
								getPoint().longitude, 0.0001) : false;
	}

	@Override
	public DataPolyLine getDataPolyLine() {
		return dataPolyLine;
	}

	@Override
	public Vector getCrossStreets() {
		return crossStreets;
	}

	@Override
	public String getCommand() {
		return command;
	}

	@Override
	public double getDistance() {
		return distance;
	}

	@Override
	public double getSpeed() {
		return speed;
	}

	@Override
	public double getMaxInstructionDistance() {
		return maxInstructionDistance;
	}

	@Override
	public DataPoint getPoint() {
		return point;
	}

	@Override
	public boolean getStackAdvise() {
		return stackAdvise;
	}

	@Override
	public double getCurrentHeading() {
		return currentHeading;
	}

	@Override
	public DataRoadInfo getCurrentRoadInfo() {
		return currentRoadInfo;
	}

	@Override
	public double getStartingHeading() {
		// Uses local out-parameter arrays and returns only the heading of polyline entry 0.
		double[] lat = { 0.0 };
		double[] lon = { 0.0 };
		double[] len = { 0.0 };
		double[] heading = { 0.0 };
		dataPolyLine.get(0, lat, lon, len, heading);
		return heading[0];
	}

	@Override
	public DataPoint getStartingPoint() {
		// Reads entry 0 the same way but keeps its latitude and longitude.
		double[] lat = { 0.0 };
		double[] lon = { 0.0 };
		double[] len = { 0.0 };
		double[] heading = { 0.0 };
		dataPolyLine.get(0, lat, lon, len, heading);
		return new DataPoint(lat[0], lon[0]);
	}

	@Override
	public DataRoadInfo getTurnRoadInfo() {
		return turnRoadInfo;
	}

	@Override
	public DataTurnMap getTurnMap() {
		return dataTurnMap;
	}

	@Override
	public void dump(String indent) {
		System.out.println(indent + getClass().getName());
		System.out.println(indent + "  point.lat: " + point.latitude);
		System.out.println(indent + "  point.lon: " + point.longitude);
		System.out.println(indent + "  distance: " + distance);
		System.out.println(indent + "  stackAdvise: " + stackAdvise);
		System.out.println(indent + "  command: " + command);
		System.out.println(indent + "  speed: " + speed);
		System.out.println(indent + "  currentHeading: " + currentHeading);
		System.out.println(indent + "  maxInstructionDistance: "
				+ maxInstructionDistance);
		System.out.println(indent + "  dataPolyLine.getNumSegments: "
				+ dataPolyLine.getNumSegments());

		System.out.println(indent + "currentRoadInfo");
		currentRoadInfo.dump(indent + "  ");

		System.out.println(indent + "turnRoadInfo");
		if (turnRoadInfo == null)
			System.out.println(indent + "  (null)");
		else
			turnRoadInfo.dump(indent + "  ");

		System.out.println(indent + "interesctionRoadInfo");
		if (intersectionRoadInfo == null)
			System.out.println(indent + "  (null)");
		else
			intersectionRoadInfo.dump(indent + "  ");

		// Regions print in their sorted order; incidents print only once the incident list has
		// been created.
		if (trafficRegions != null) {
			System.out.println(indent + "trafficRegions");
			DataTrafficRegion region;
			int size = trafficRegions.size();
			for (int i = 0; i < size; i++) {
				region = (DataTrafficRegion) trafficRegions.elementAt(i);
				region.dump(indent + "  ");
			}
		}
		if (trafficIncidents != null) {
			System.out.println(indent + " trafficIncidents");
			TrafficIncidentPlace incident;
			int size = trafficIncidents.size();
			for (int i = 0; i < size; i++) {
				incident = (TrafficIncidentPlace) trafficIncidents.elementAt(i);
				incident.dump(indent + "  ");
			}
		}
	}

	/**
	 * Returns the actual trip time calculated by the maneuver.
	 * 
	 * @return
	 */

	@Override
	public double getActualTripTime() {
		return actualTripTime;
	}

	/**
	 * Returns the free flow trip time calculated by the maneuver
	 * 
	 * @return
	 */
	@Override
	public double getFreeFlowTripTime() {
		// Falls back to distance over speed truncated to an integer when no free-flow sum exists,
		// e.g. 1000 / 15 gives 66; returns 0 when speed is zero.
		return freeFlowTripTime > 0 ? freeFlowTripTime
				: (getSpeed() != 0 ? (int) (getDistance() / getSpeed()) : 0);
	}

	/**
	 * Returns the total delay
	 * 
	 * @return
	 */
	@Override
	public double getTotalDelay() {
		return totalDelay;
	}

	/**
	 * Returns the delay in minutes
	 */
	@Override
	public long getTotalDelayInMinutes() {
		// Rounds half up. Example: 150 gives 2 with remainder 30, so 3; 89 gives 1 with remainder
		// 29, so 1.
		long delayInMinutes = (long) (totalDelay / 60);
		if (totalDelay % 60 >= 30)
			delayInMinutes++;
		return delayInMinutes;
	}

	/**
	 * Returns true if every traffic region of this maneuver is of type 2, or
	 * if there are no traffic regions.
	 * 
	 * @return
	 */
	@Override
	public boolean hasNoTraffic() {
		DataTrafficRegion region;
		if (trafficRegions == null)
			return true;
		// Any region with a type other than 2 means traffic, so an empty list returns true.
		for (int i = 0; i < trafficRegions.size(); i++) {
			region = (DataTrafficRegion) trafficRegions.elementAt(i);
			if (region.getType() != 2) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true if there are traffic regions set in this maneuver or false
	 * otherwise
	 * 
	 * @return
	 */
	@Override
	public boolean hasTrafficRegions() {
		return trafficRegions != null && trafficRegions.size() > 0;
	}

	/**
	 * Clear all traffic incidents
	 */
	@Override
	public void clearAllTrafficIncidents() {
		// Leaves an existing list empty rather than null.
		if (trafficIncidents != null)
			trafficIncidents.removeAllElements();
	}

	/**
	 * Add a traffic incident
	 * 
	 * @param trafficIncident
	 */
	@Override
	public void addTrafficIncident(TrafficIncidentPlace trafficIncident) {
		// Creates the list lazily. Insertion keeps ascending distance from the maneuver start, and
		// incidents at equal distance keep their arrival order.
		if (trafficIncidents == null) {
			trafficIncidents = new Vector();
		}
		int size = trafficIncidents.size();
		boolean inserted = false;
		TrafficIncidentPlace ti;
		for (int i = 0; i < size; i++) {
			ti = (TrafficIncidentPlace) trafficIncidents.elementAt(i);
			if (trafficIncident.getDistanceFromStartOfMan() < ti
					.getDistanceFromStartOfMan()) {
				trafficIncidents.insertElementAt(trafficIncident, i);
				inserted = true;
				break;
			}
		}
		if (!inserted) {
			trafficIncidents.addElement(trafficIncident);
		}
	}

	/**
	 * get vector of traffic incidents
	 * 
	 * @return
	 */
	@Override
	public Vector getTrafficIncidents() {
		return trafficIncidents;
	}

	@Override
	public double getDistanceFromStartOfTrip() {
		return distanceFromStartOfTrip;
	}

	@Override
	public void setDistanceFromStartOfTrip(double distanceFromStartOfTrip) {
		this.distanceFromStartOfTrip = distanceFromStartOfTrip;
	}

	/**
	 * get the delay percentage
	 * 
	 * @return
	 */
	@Override
	public double getDelayPercentage() {
		return delayPerecentage;
	}

	@Override
	public DataRoadInfo getIntersectionRoadInfo() {
		return intersectionRoadInfo;
	}

	@Override
	public boolean isRightSideTraffic() {
		return isRightSideTraffic;
	}

	public int getTrafficRegionsCount() {
		return trafficRegions != null ? trafficRegions.size() : 0;
	}

	/**
	 * i must lie in 0 to getTrafficRegionsCount() - 1 and follows the sorted region order.
	 */
	public DataTrafficRegion getTrafficRegion(int i) {

		return ((DataTrafficRegion) trafficRegions.elementAt(i));
	}

	public void clear() {

		// Empties the collections but keeps them; scalar fields and totals are not changed.
		if (trafficRegions != null) {
			trafficRegions.removeAllElements();
		}
		if (crossStreets != null) {
			crossStreets.removeAllElements();
		}
		if (trafficIncidents != null) {
			trafficIncidents.removeAllElements();
		}
		if (dataTurnMap != null) {
			// The turn map is dropped only when its vector map and road list exist.
			if (dataTurnMap.vectorMap != null
					&& dataTurnMap.vectorMap.roads != null) {
				dataTurnMap.vectorMap.roads.removeAllElements();
				dataTurnMap = null;
			}

		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.jalnetec.nb.navigation.NavManeuver#getCountryCode()
	 */
	@Override
	public String getCountryCode() {
		return countryCode;
	}
	
	@Override
	public short getManeuverType() {
		// The type is derived from the command text alone.
		return NavUtil.getManeuverType(this.getCommand());
	}
}
