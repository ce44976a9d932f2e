/*
 * Answers traffic questions for a trip by walking its route's maneuvers in order and asking each
 * one for its congestion regions and incidents. A position is given either as a distance from the
 * trip's start or as a maneuver number plus an offset inside it. The offset form is turned into a
 * trip distance by adding a maneuver's start distance. updateTraffic writes onto each congested
 * region the total length of the contiguous congestion from that region onward. The announced
 * flags that getNextCongestion and getNextIncident read let callers skip regions and incidents
 * already reported. The traffic record identifier stored here is set by TrafficQueryRequest when a
 * reply arrives.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.TrafficIncidentPlace;
import com.jalnetec.nb.data.TrafficRegion;
import com.jalnetec.nb.internal.data.DataTrafficRecordIdentifier;
import com.jalnetec.nb.internal.data.DataTrafficRegion;
import com.jalnetec.nb.navigation.NavManeuver;
import com.jalnetec.nb.navigation.RouteInformation;
import com.jalnetec.nb.navigation.TrafficInformation;

import java.util.Vector;

public class TrafficInformationImpl implements TrafficInformation {

    /**
     * Read once from the trip in the constructor and used by every lookup.
     */
    private RouteInformation routeInfo;
    private Trip trip;
    private DataTrafficRecordIdentifier trafficRecordIndentifier;

    /**
     * Scans from maneuver 0 and returns the first element of the first non-empty result from
     * getNextCongestion. A null or empty result moves the scan on to the next maneuver.
     */
    public TrafficRegion getTrafficRegion(double distanceInTrip) {
        int size = routeInfo.getManeuverCount();
        Vector congestionsInMan = null;
        for (int i = 0; i < size; i++) {
            congestionsInMan = routeInfo.getManeuver(i).getNextCongestion(
                    distanceInTrip);
            if (congestionsInMan != null) {
                int cSize = congestionsInMan.size();
                for (int j = 0; j < cSize; j++) {
                    return (DataTrafficRegion) congestionsInMan.elementAt(j);
                }
            }
        }
        return null;
    }

    /**
     * Clears the trip and identifier references; routeInfo stays set.
     */
    public void destroy() {
        trafficRecordIndentifier = null;
        trip = null;
        trafficRecordIndentifier = null;
    }

    /**
     * Scans from maneuverNumber onward, asking each maneuver i for distanceInManeuver plus i's own
     * start distance. For example, an offset of 100 asks a maneuver starting at 2000 for 2100, and
     * the next maneuver, starting at 2500, for 2600.
     */
    public TrafficRegion getTrafficRegion(int maneuverNumber,
            double distanceInManeuver) {
        int size = routeInfo.getManeuverCount();
        Vector congestionsInMan = null;
        for (int i = maneuverNumber; i < size; i++) {
            congestionsInMan = routeInfo.getManeuver(i).getNextCongestion(
                    distanceInManeuver
                            + routeInfo.getManeuver(i)
                                    .getDistanceFromStartOfTrip());
            if (congestionsInMan != null) {
                int cSize = congestionsInMan.size();
                for (int j = 0; j < cSize; j++) {
                    return (DataTrafficRegion) congestionsInMan.elementAt(j);
                }
            }
        }
        return null;
    }

    /**
     * Returns the first incident strictly past the given trip distance, searching every maneuver
     * from 0 and including announced incidents.
     */
    public TrafficIncidentPlace getTrafficIncident(double currentLocInTrip) {
        return getNextIncident(0, currentLocInTrip, true, false);
    }

    public TrafficIncidentPlace getTrafficIncident(int maneuverNumber,
            double currentLocInManeuver) {
        // The offset becomes a trip distance using the given maneuver's start. The search still
        // begins at maneuver 0 and relies on the distance test to skip incidents behind that
        // point.
        return getNextIncident(0, currentLocInManeuver
                + routeInfo.getManeuver(maneuverNumber)
                        .getDistanceFromStartOfTrip(), true, false);
    }

    public DataTrafficRecordIdentifier getTrafficRecordIndentifier() {
        return trafficRecordIndentifier;
    }

    public void clearAllIncidents() {
        int manCount = routeInfo.getManeuverCount();
        for (int i = 0; i < manCount; i++) {
            NavManeuver man = routeInfo.getManeuver(i);
            if (man != null) {
                man.clearAllTrafficIncidents();
            }
        }
    }

    /**
     * function calculates the length of all congestions that are contiguous
     * between man that we are passing in to the end of trip, regardless of
     * changes in maneuver bounds
     * 
     */
    public void updateTraffic() {

        int manSize = routeInfo.getManeuverCount();
        int cMan = trip.getNavigationState().getCurrManeuverNumber();
        // A negative current maneuver is treated as the first maneuver.
        if (cMan < 0) {
            cMan = 0;
        }
        // Holds the start distance of the congested region processed just before, or -1 when no
        // run is open.
        double nextStart = -1;
        double congestionLength = 0;
        // iterate over all the man
        for (int i = manSize - 1; i >= cMan; i--) {
            NavManeuverImpl man = (NavManeuverImpl) routeInfo.getManeuver(i);
            int tSize = man.getTrafficRegionsCount();
            // iterate over all the traffic regions in maneuver
            for (int j = tSize - 1; j >= 0; j--) {
                DataTrafficRegion trafficRegion = man.getTrafficRegion(j);
                // Only a region whose color is not "G" (case ignored) and whose type is 1 counts
                // as congestion; any other region ends the run.
                if (!trafficRegion.getColor().equalsIgnoreCase("G")
                        && trafficRegion.getType() == 1) {
                    // A new run starts when none is open or when this region ends before the
                    // following congested region begins. Example: B starts at 100 with length 50,
                    // so B gets 50. A starts at 0 with length 100 and ends at 100, which is not
                    // before 100, so A gets 150. With length 80, A would end at 80 and get 80.
                    if (nextStart == -1
                            || (trafficRegion.getDistanceFromStart() + trafficRegion
                                    .getLength()) < nextStart) {
                        congestionLength = trafficRegion.getLength();
                    } else {
                        congestionLength += trafficRegion.getLength();
                    }
                    trafficRegion.setTotalCongestionLength(congestionLength);
                    nextStart = trafficRegion.getDistanceFromStart();
                } else {
                    congestionLength = 0;
                    nextStart = -1;
                }
            }
        }
    }

    /**
     * Asks maneuvers from currentMan onward for regions at the same trip position and returns the
     * first one not yet announced for the flag. Flag 3 checks the in-congestion announcement and
     * flag 2 the general one; any other value returns null.
     */
    public DataTrafficRegion getNextCongestion(int currentMan,
            double currentLocInTrip, int colorFlag) {
        // Negative maneuver numbers and positions are clamped to 0.
        if (currentMan < 0) {
            currentMan = 0;
        }
        if (currentLocInTrip < 0) {
            currentLocInTrip = 0;
        }
        int size = routeInfo.getManeuverCount();
        Vector congestionsInMan = null;
        for (int i = currentMan; i < size; i++) {
            congestionsInMan = routeInfo.getManeuver(i).getNextCongestion(
                    currentLocInTrip);
            if (congestionsInMan != null) {
                int cSize = congestionsInMan.size();
                for (int j = 0; j < cSize; j++) {
                    DataTrafficRegion tRegion = (DataTrafficRegion) congestionsInMan
                            .elementAt(j);
                    if (colorFlag == 3) {
                        if (!tRegion.isInCongAnnounced()) {
                            return tRegion;
                        }
                    } else if (colorFlag == 2) {
                        if (!tRegion.isAnnounced()) {
                            return tRegion;

                        }
                    }

                }
            }
        }
        return null;
    }

    public TrafficIncidentPlace getNextIncident(int currentMan,
            double currentLocInTrip, boolean lookahead,
            boolean returnOnlyUnAnnouced) {
        if (currentMan < 0) {
            currentMan = 0;
        }
        int size;
        // Without lookahead, only currentMan's own maneuver is searched.
        if (lookahead) {
            size = routeInfo.getManeuverCount();
        } else {
            size = currentMan + 1;
        }
        if (currentLocInTrip < 0) {
            currentLocInTrip = 0;
        }
        Vector inc;
        if (lookahead) {
            size = routeInfo.getManeuverCount();
        } else {
            size = currentMan + 1;
        }
        for (int i = currentMan; i < size; i++) {
            inc = routeInfo.getManeuver(i).getTrafficIncidents();
            if (inc != null) {
                int incSize = inc.size();
                for (int j = 0; j < incSize; j++) {
                    TrafficIncidentPlace incident = (TrafficIncidentPlace) inc
                            .elementAt(j);
                    // The test is strictly greater, so an incident exactly at the current position
                    // counts as passed.
                    if (incident.getDistanceFromStartOfTrip() > currentLocInTrip) {
                        // When returnOnlyUnAnnouced is set, announced incidents are skipped and
                        // the scan goes on.
                        if (!returnOnlyUnAnnouced) {
                            return incident;
                        } else if (!incident.announced) {
                            return incident;
                        }
                    }
                }
            }
        }
        return null;
    }

    public void setTrafficRecordIndentifier(DataTrafficRecordIdentifier tri) {
        this.trafficRecordIndentifier = tri;
    }

    /**
     * routeInfo is taken from the trip here; nothing else in this class reassigns it.
     */
    public TrafficInformationImpl(Trip trip) {
        this.trip = trip;
        routeInfo = trip.getRouteInfo();
    }

    /**
     * Returns 0 when the maneuver is missing or has no incident list.
     */
    public int getTrafficIncidentsCount(int maneuverNumber) {
        int incidents = 0;
        NavManeuver man = routeInfo.getManeuver(maneuverNumber);
        if (man != null) {
            if (man.getTrafficIncidents() != null) {
                incidents = man.getTrafficIncidents().size();
            } else {
                incidents = 0;
            }
        }
        return incidents;
    }

    public TrafficIncidentPlace getTrafficIncident(int maneuverNumber,
            int incidentIndex) {
        TrafficIncidentPlace incident = null;
        NavManeuver man = routeInfo.getManeuver(maneuverNumber);
        if (man != null) {
            if (man.getTrafficIncidents() != null) {
                // Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside the
                // list.
                incident = (TrafficIncidentPlace) man.getTrafficIncidents()
                        .elementAt(incidentIndex);
            } else {
                incident = null;
            }
        }
        return incident;
    }

    public int getTrafficRegionsCount(int maneuverNumber) {
        int regions = 0;
        NavManeuver man = routeInfo.getManeuver(maneuverNumber);
        if (man != null) {
            // The cast requires the route's maneuvers to be NavManeuverImpl instances;
            // updateTraffic and getTrafficRegion(int, int) make the same cast.
            regions = ((NavManeuverImpl) man).getTrafficRegionsCount();
        }
        return regions;
    }

    public TrafficRegion getTrafficRegion(int maneuverNumber, int regionIndex) {
        TrafficRegion region = null;
        NavManeuver man = routeInfo.getManeuver(maneuverNumber);
        if (man != null) {
            region = ((NavManeuverImpl) man).getTrafficRegion(regionIndex);
        }
        return region;
    }

}
