/*
 * Query interface for traffic regions and incidents, counted per mode and looked up by position or
 * by index.
 */
package com.jalnetec.nb.navigation;

import com.jalnetec.nb.data.TrafficIncidentPlace;
import com.jalnetec.nb.data.TrafficRegion;

public interface TrafficInformation {

    int getTrafficRegionsCount(int mode);

    int getTrafficIncidentsCount(int mode);

    TrafficRegion getTrafficRegion(double position);

    TrafficRegion getTrafficRegion(int mode, double position);

    TrafficIncidentPlace getTrafficIncident(double position);

    TrafficIncidentPlace getTrafficIncident(int mode, double position);

    /**
     * Java picks the overload by argument type: an int such as 5 selects this index lookup, while
     * 5.0 selects the position lookup.
     */
    TrafficRegion getTrafficRegion(int mode, int index);

    TrafficIncidentPlace getTrafficIncident(int mode, int index);

}
