/*
 * Builds a navigation Trip from a server route reply and hands it to a RouteListener. startRequest
 * stores the RouteParameters, notifies the listener and starts a RouteRequest, with the detour
 * variant when the parameters ask for one. The request reports back through the IRequestListener
 * callbacks, which clear the in-progress flag and forward each outcome to the listener. onReply
 * reads the stored parameters, so it needs an earlier startRequest. It then fills the trip in a
 * fixed order: maneuvers and places, then traffic, then speed cameras, then totals. The recalc
 * flag decides, for one reply only, whether a detour is reported as a detour or as an ordinary
 * route.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.debug.QALogger;
import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.data.DataVectorTile;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.data.SpeedCameraPlace;
import com.jalnetec.nb.debug.NBQALogger;
import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.nb.internal.data.DataLocation;
import com.jalnetec.nb.internal.data.DataPlace;
import com.jalnetec.nb.internal.data.DataRouteMap;
import com.jalnetec.nb.internal.data.DataTrafficFlow;
import com.jalnetec.nb.internal.data.DataTrafficIncidents;
import com.jalnetec.nb.internal.data.DataTrafficRecordIdentifier;
import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.nb.navigation.Preferences;
import com.jalnetec.nb.navigation.RouteHandler;
import com.jalnetec.nb.navigation.RouteListener;
import com.jalnetec.nb.navigation.RouteParameters;
import com.jalnetec.nb.navigation.VectorMapInformation;
import com.jalnetec.nb.vectormap.internal.VectorTilesImpl;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.TPSAttribute;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.util.Comparator;
import com.jalnetec.util.HeapSort;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Allows one RouteRequest at a time, tracked by inProgress, and keeps the parameters of the latest
 * request for use when its reply arrives.
 */
public class RouteHandlerImpl extends RouteHandler implements IRequestListener
{
    private RouteListener        listener;
    private RouteRequest         request;
    private boolean              inProgress;
    private RouteParameters      routeParams;
    private boolean              recalc     = false;

    public RouteHandlerImpl(RouteListener listener, NBContext ctx)
    {
        this.listener = listener;
    }

    /**
     * The underlying request is cancelled only while one is running, but the flag is cleared
     * either way, so a second call does nothing more.
     */
    public void cancelRequest()
    {
        if (inProgress)
        {
            request.cancel();
        }
        inProgress = false;
    }

    public boolean isRequestInProgress()
    {
        return inProgress;
    }

    public void startRequest(RouteParameters routeParams)
    {
        // A second request before the first completes, errors, times out or is cancelled is
        // rejected, because routeParams and request are single fields that a new request would
        // overwrite.
        if (inProgress)
        {
            throw new IllegalStateException("Another request is in progress!");
        }

        // Kept because onReply, processRoute and processSpeedCameras read these parameters later,
        // when the reply arrives.
        this.routeParams = routeParams;

        listener.onRequestStart(this);
        if (!routeParams.isDetour())
        {
            request = new RouteRequest(this.routeParams, this);
        }
        else
        {
            request = new RouteRequest(this.routeParams, this, routeParams.getDetourParameters());
        }

        // Set before start() so that a callback that arrives while start() runs clears the flag
        // afterwards and is not overwritten.
        inProgress = true;
        request.start();
    }

    /**
     * One-shot flag: onReply reads it for the next processed reply and then resets it to false.
     */
    public void setRecalc(boolean recalc)
    {
        this.recalc = recalc;
    }

    public RouteListener getListener()
    {
        return listener;
    }

    /**
     * A fresh Trip is built for each reply. Maneuvers must be in place before processTraffic,
     * which reads the maneuver count and updates each maneuver, and calcDistTime runs only after
     * maneuvers and traffic are attached.
     */
    public void onReply(TPSElement reply)
    {
        Trip trip = new Trip(routeParams, Preferences.getInstance());
        
        if (routeParams.isStaticTrip())
        {
            trip.setStaticTrip(true);
        }
        
        // When a GPS history was supplied, its latest fix becomes the trip's current fix, so
        // navigation starts from the last known position.
        if (routeParams.getGpsHistory() != null)
        {
            trip.getNavigationState().setCurrentFix(routeParams.getGpsHistory().getLatest());
        }
        
        // processRoute later casts this object to VectorTilesImpl to add route-map tiles, so the
        // shared vector map information must be of that type.
        trip.setVectorMapInfo((VectorMapInformation)NBInternal.getNBInternal().getVectorMapInformation());

        RouteInformationImpl routeInfo = processRoute(reply, trip);
        processTraffic(reply, trip);
        processSpeedCameras(reply, trip);

        trip.getAnnounceState().setInstructOnNext(true);
        routeInfo.calcDistTime();
        if (BuildConfig.QA_LOGGING) {
            QALogger.logRouteId(routeInfo.getRouteID());
            NBQALogger.logPlace("start", routeInfo.getOrigin());
            NBQALogger.logPlace("dest", routeInfo.getDestination());
        }
        // A detour reply goes to onDetourProcessed unless recalc was set; recalculated detours and
        // all non-detour routes go to onRouteProcessed.
        if (trip.getRouteParams().isDetour() && !recalc)
        {
            listener.onDetourProcessed(trip);
        }
        else
        {
            listener.onRouteProcessed(trip);
        }

        recalc = false;
    }

    /**
     * Walks the reply's children in their order and dispatches on the element name, ignoring case;
     * names not handled here are skipped. Error status 0 means no error.
     */
    private RouteInformationImpl processRoute(TPSElement reply, Trip trip)
    {
        short errorStatus = 0;

        Enumeration e = reply.enumChildren();
        // Running totals give each maneuver its start distance and zero-based index: for distances
        // 100 and 250, the second maneuver starts at 100 with index 1 and a third starts at 350
        // with index 2.
        double distanceFromStart = 0;
        int manNumber = 0;

        RouteInformationImpl routeInfo = (RouteInformationImpl) trip.getRouteInfo();

        // start with the requested origin and destination; the reply may replace them
        routeInfo.setOrigin(routeParams.getOrigin());
        routeInfo.setDestination(routeParams.getDestination());

        while (e.hasMoreElements())
        {
            TPSElement replyElement = (TPSElement) e.nextElement();

            if (replyElement.getName().equalsIgnoreCase("nav-maneuver"))
            {
                NavManeuverImpl man = new NavManeuverImpl(replyElement, distanceFromStart, manNumber);
                distanceFromStart += man.getDistance();
                manNumber++;

                routeInfo.addManeuver(man);
            }
            else if (replyElement.getName().equalsIgnoreCase("file"))
            {
                // Voice files are keyed by name, so a later file with the same name replaces the
                // earlier one.
                String name = tpsstr.get(replyElement, "name");
                byte[] bs = replyElement.getAttr("data");

                routeInfo.addVoiceFile(name, bs);
            }
            else if (replyElement.getName().equalsIgnoreCase("origin-location"))
            {
                Place origin = routeParams.getOrigin();
                // The reply's origin replaces the requested one only when none was requested or it
                // fails isValidLocation, for example a place that has coordinates but no text
                // fields.
                if (origin == null || !isValidLocation(origin.getLocation()))
                {
                    DataLocation dataLoc = new DataLocation(replyElement);
                    Place place = new Place(dataLoc.name, dataLoc.toLocation());
                    routeInfo.setOrigin(place);
                }
            }
            else if (replyElement.getName().equalsIgnoreCase("destination-location"))
            {
                Place dest = routeParams.getDestination();
                if (dest == null || !isValidLocation(dest.getLocation()))
                {
                    DataLocation dataLoc = new DataLocation(replyElement);
                    Place place = new Place(dataLoc.name, dataLoc.toLocation());
                    routeInfo.setDestination(place);
                }
            }
            else if (replyElement.getName().equalsIgnoreCase("route-error"))
            {
                // When several route-error elements appear, the last one wins; a type
                // processErrorStatus does not know yields 0.
                errorStatus = processErrorStatus(tpsstr.get(replyElement, "type"));
            }
            else if (replyElement.getName().equalsIgnoreCase("route-map"))
            {
                DataRouteMap drm = new DataRouteMap(replyElement, 0, 200);
                int size = drm.vectorTiles.size();
                
                // Tiles from each route-map element are appended to the trip's vector map
                // information in the order they arrive.
                VectorTilesImpl vt = (VectorTilesImpl)trip.getVectorMapInfo();
                for (int i = 0; i < size; i++) {
                    vt.addTile((DataVectorTile) drm.vectorTiles.elementAt(i));
                }
            }
            else if (replyElement.getName().equalsIgnoreCase("ferry-on-route"))
            {
                byte[] ferries = replyElement.getAttr("num-ferries");
                // The ferry count is taken only from a one-byte attribute, and it is read as a
                // signed Java byte.
                if (ferries.length == 1)
                {
                    routeInfo.setNumFerryManeuver(ferries[0]);
                }
            }
        }

        // a route without maneuvers counts as an empty route
        if (errorStatus == 0 && routeInfo.getManeuvers().size() == 0)
        {
            // 5 is the same code processErrorStatus returns for "empty-route", so a route without
            // maneuvers is reported like an explicit empty-route error. An error the server
            // already reported is kept.
            errorStatus = 5;
        }
        routeInfo.setRouteError(errorStatus);

        byte[] routeID = TPSAttribute.getSafeByteArray(reply, "route-id");
        routeInfo.setRouteID(routeID);

        return routeInfo;
    }

    /**
     * Every terminal callback (cancelled, complete, error, timed out) clears inProgress, so a new
     * startRequest is allowed. The listener is checked for null because setListener may clear it.
     */
    public void requestCancelled(Request request)
    {
        inProgress = false;
        if (listener != null)
        {
            listener.onRequestCancelled(this);
        }
    }

    /**
     * Exceptions thrown by the listener's onRequestComplete are logged and returned to the same
     * listener as an NBException with code 66 that wraps the original exception.
     */
    public void requestComplete(Request request, TPSElement reply)
    {
        try
        {
            inProgress = false;
            if (listener != null)
            {
                listener.onRequestComplete(this);
            }
        }
        catch (Exception e)
        {
            Debug.log("Internal Exception on route handling", 1024L, (byte) 2);
            Debug.log(e.getMessage(), 1024L, (byte) 2);

            if (listener != null)
            {
                listener.onRequestError(new NBException(66, e), this);
            }
        }
    }

    public void requestError(Request request, NBException error)
    {
        inProgress = false;
        if (listener != null)
        {
            listener.onRequestError(error, this);
        }
    }

    /**
     * Progress leaves inProgress unchanged; only the terminal callbacks clear it.
     */
    public void requestProgress(Request request, int percentage)
    {
        if (listener != null)
        {
            listener.onRequestProgress(percentage, this);
        }
    }

    public void requestTimedOut(Request request)
    {
        inProgress = false;
        if (listener != null)
        {
            listener.onRequestTimedOut(this);
        }
    }

    public void setListener(RouteListener listener)
    {
        this.listener = listener;
    }

    /**
     * Valid only when neither latitude nor longitude equals -999 and at least one of nine text
     * fields (area name, street, city, county, state, postal code, country, airport, address) is
     * non-empty. For example, coordinates with only a postal code pass, but bare coordinates fail.
     * loc must be non-null.
     */
    private boolean isValidLocation(Location loc)
    {
        return loc.getLatitude() != -999 && loc.getLongitude() != -999
            && ((loc.getAreaName() != null && loc.getAreaName().length() > 0 || loc.getStreet() != null
                && loc.getStreet().length() > 0 || loc.getCity() != null && loc.getCity().length() > 0 || loc
                .getCounty() != null && loc.getCounty().length() > 0) || (loc.getState() != null
                && loc.getState().length() > 0 || loc.getPostalCode() != null && loc.getPostalCode().length() > 0
                || loc.getCountry() != null && loc.getCountry().length() > 0 || loc.getAirport() != null
                && loc.getAirport().length() > 0 || loc.getAddress() != null && loc.getAddress().length() > 0));
    }

    private void processSpeedCameras(TPSElement reply, Trip trip)
    {
        // When speed cameras are off, the trip's camera info and state are left untouched. When
        // they are on but the reply has no speed-cameras element, an empty vector is still set.
        if (routeParams.getRouteOptions().isUseSpeedCamera())
        {
            Vector speedCameras = new Vector();
            TPSElement te = tpschild.getone(reply, "speed-cameras");
            if (te != null)
            {
                Enumeration e = te.enumChildren("place");
                if (e != null)
                {
                    while (e.hasMoreElements())
                    {
                        TPSElement element = (TPSElement) e.nextElement();
                        SpeedCameraPlace dataPlace = DataPlace.getSpeedCameraPlace(element);
                        speedCameras.addElement(dataPlace);
                    }
                }
            }
            // The same Vector instance is shared by the camera info and the camera state, so a
            // change through one is seen through the other.
            trip.getCameraInfo().setSpeedCameras(speedCameras);
            trip.getCameraState().setCameras(speedCameras);
        }
    }

    /**
     * Maps the route-error type string to a numeric status. A null or unknown string gives 0, the
     * no-error value, because the constant is the receiver of equals.
     */
    private short processErrorStatus(String errorStatusMessage)
    {
        if ("bad-origin".equals(errorStatusMessage))
        {
            return 3;
        }
        else if ("bad-destination".equals(errorStatusMessage))
        {
            return 2;
        }
        else if ("no-route".equals(errorStatusMessage))
        {
            return 4;
        }
        else if ("no-detour".equals(errorStatusMessage))
        {
            return 10;
        }
        else if ("empty-route".equals(errorStatusMessage))
        {
            return 5;
        }
        else if ("ped-route-too-long".equals(errorStatusMessage))
        {
            return 11;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Sorts the traffic-flow elements, merges them into the largest one, and gives that merged
     * flow to every maneuver. Incidents and the record identifier are then rebuilt whether or not
     * any flows were present.
     */
    private void processTraffic(TPSElement reply, Trip trip)
    {
        RouteInformationImpl routeInfo = (RouteInformationImpl) trip.getRouteInfo();
        Enumeration e = reply.enumChildren("traffic-flow");
        int manueverSize = routeInfo.getManeuverCount();

        Vector allTrafficFlows = new Vector();
        if (e != null)
        {
            while (e.hasMoreElements())
            {
                TPSElement tfElement = (TPSElement) e.nextElement();
                DataTrafficFlow tFlow = new DataTrafficFlow(tfElement);
                allTrafficFlows.addElement(tFlow);
            }

            sortTrafficFlows(allTrafficFlows);
            int tfSize = allTrafficFlows.size();
            DataTrafficFlow tFlow = null;
            if (tfSize > 0)
            {
                // After the ascending sort, the last element is the head. The rest are added into
                // it from the back: for sorted [A, B, C], C takes B and then A.
                tFlow = (DataTrafficFlow) allTrafficFlows.elementAt(tfSize - 1);
            }
            for (int tFlowIndex = tfSize - 2; tFlowIndex >= 0; tFlowIndex--)
            {
                tFlow.add((DataTrafficFlow) allTrafficFlows.elementAt(tFlowIndex));
            }

            // With an empty flow list, tFlow stays null and each maneuver receives null.
            for (int i = 0; i < manueverSize; i++)
            {
                ((NavManeuverImpl) routeInfo.getManeuver(i)).updateTrafficFlows(tFlow);
            }
        }

        ((TrafficInformationImpl) trip.getTrafficInfo()).clearAllIncidents();
        // The incidents object is built with the trip and not stored, after the incident list has
        // been cleared, so the trip holds only this reply's incidents.
        new DataTrafficIncidents(tpschild.getone(reply, "traffic-incidents"), trip);
        ((TrafficInformationImpl) trip.getTrafficInfo()).setTrafficRecordIndentifier(new DataTrafficRecordIdentifier(
            tpschild.getone(reply, "traffic-record-identifier"), trip, 0));
        ((TrafficInformationImpl) trip.getTrafficInfo()).updateTraffic();

    }

    /**
     * Sorts the vector in place, in ascending order of DataTrafficFlow.compareTo.
     */
    private void sortTrafficFlows(Vector allTrafficFlow)
    {
        HeapSort.sort(allTrafficFlow, new Comparator()
        {
            public int compare(Object lhs, Object rhs)
            {
                DataTrafficFlow left = (DataTrafficFlow) lhs;
                DataTrafficFlow right = (DataTrafficFlow) rhs;
                return left.compareTo(right);
            }
        });
    }
}
