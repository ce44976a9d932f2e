package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.DataVectorTile;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.nb.navigation.Preferences;
import com.jalnetec.nb.navigation.RecalcReason;
import com.jalnetec.nb.navigation.RouteConfiguration;
import com.jalnetec.nb.navigation.RouteParameters;
import com.jalnetec.nb.navigation.VectorMapInformation;
import com.jalnetec.nb.navigation.VectorMapProperty;
import com.jalnetec.nb.vectormap.internal.VectorTilesImpl;
import com.jalnetec.pal.gps.GPSPosition;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.attrio.tpsdouble;
import com.jalnetec.tps.attrio.tpsfloat;
import com.jalnetec.tps.attrio.tpsint;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;
import com.jalnetec.tps.attrio.tpsvec;
import com.jalnetec.util.internal.CoreTPSUtil;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Derived from TPSQueryBuilder to include parameters required in the Clockwork
 * register and update query commands.
 */
public class NavTPSQueryBuilder extends TPSQueryBuilder {
	
	/**
	 * Number of reserved cache items sent as NIM0 through NIM7. They are sent only when
	 * TOWARD_ROAD_INFO is enabled.
	 */
	private static final int NAV_NUM_RESERVED_VOICES = 8;
	
	private RouteParameters routeParams;
	private Preferences navPreferences;
	private RouteConfiguration reqProperties;
	

	/**
	 * Constructor.
	 */
	public NavTPSQueryBuilder() {		
		super();
	}

	/**
	 * Build a TPS document describing a request for route calculation.
	 * 
	 * @param routeParams
	 *            An object containing all params needed for Clockwork request.
	 * @param element
	 *            A TPS element to which you want to attach the query
	 *            attributes.
	 */
	@Override
	protected void buildTPSQuery(RouteParameters routeParams, MutableTPSElement element) {
		// The load methods below read these fields rather than parameters, so all three must be
		// set before any of them runs. The loads then attach their children in the order of the
		// calls.
		this.routeParams = routeParams;
		this.navPreferences = Preferences.getInstance();
		this.reqProperties = routeParams.getRouteConfiguration();
		
		// Send the Origin and Destination
		loadWaypoints(element);

		// Send what we have in the cache
		loadCacheContents(element);

		// Get the route options
		loadStyles(element);

		// Get the desired audio and route data for the route.
		loadWants(element);

		// Command set version
		loadCommandSetVersion(element);

		// load the language
		loadLanguage(element);

		// Load a recalculation reason, if we are recalculating.
		loadReason(element);
	}

	// *****************************************************************
	// The following methods add the descriptions for desired route
	// parts to the TPS-formatted query.
	// *****************************************************************

	/**
	 * Load the query for the requested language of the navigation commands.
	 * @param element - the TPS tree to hold language
	 */
	private void loadLanguage(MutableTPSElement element) {
		String lang = routeParams.getLanguage();
		if ((lang != null) && !lang.equals("")) {
          tpsstr.set(element, "language",  lang);
		}  
	}

	/**
	 * Load the query for the origin and destination locations.
	 * 
	 * @param element
	 *            the TPS tree to hold waypoints
	 */
	private void loadWaypoints(MutableTPSElement element) {
		// A GPS history with at least one fix takes precedence over an explicit origin. With
		// neither, no origin element is sent at all.
		if ((routeParams.getGpsHistory() != null) && (routeParams.getGpsHistory().getFixHistory().size()>0) ) {
			Vector hist = routeParams.getGpsHistory().getFixHistory();
			MutableTPSElement origin =  new MutableTPSElement("origin", element);
			tpsvec.setPositionVector( origin, hist);
		} else if (routeParams.getOrigin() != null) {
			element.attach(toWaypointTPS("origin", routeParams.getOrigin().getLocation()));
		}
		// The destination is always sent, so getDestination() must not be null.
		element.attach(toWaypointTPS("destination",routeParams.getDestination().getLocation()));
	}

	/**
	 * Load the query for list of items we have in our cache.
	 * 
	 * @param element
	 *            the TPS to hold cache contents
	 */
	private void loadCacheContents(MutableTPSElement element) {
		
		// The cache-contents element is always created, even when no items are added to it.
		MutableTPSElement cc = new MutableTPSElement("cache-contents", element);
		
		if (reqProperties.isEnabled(RouteConfiguration.TOWARD_ROAD_INFO)) {
			// Add the internal cache items.
			for (int i=0; i<NAV_NUM_RESERVED_VOICES; ++i) {
				MutableTPSElement ci = new MutableTPSElement("cache-item", cc);
				ci.setAttr("name", "NIM"+i);
			}
		}
		
		// Add the cached voice items.
		if (routeParams.getCachedVoiceNames() != null) {
			Enumeration voiceKeys = routeParams.getCachedVoiceNames().elements();
			while (voiceKeys.hasMoreElements()) {
				MutableTPSElement ci = new MutableTPSElement("cache-item", cc);
				ci.setAttr("name", (String)voiceKeys.nextElement());
			}
		}
 
		//Add cache contents for vector map
		VectorMapInformation vectorTiles=(VectorMapInformation)NBInternal.getNBInternal().getVectorMapInformation();
		// Tiles are reported only when a vector map exists and ROUTE_MAP is enabled.
		if(vectorTiles!=null && reqProperties.isEnabled(RouteConfiguration.ROUTE_MAP)){
			VectorTilesImpl impl=(VectorTilesImpl)vectorTiles;
			Enumeration e = impl.getTiles().keys();
			// map-cache-contents is created only when at least one tile is present. With zero
			// tiles it is omitted instead of being sent empty.
			if(e.hasMoreElements()){
				MutableTPSElement cahceContents =
					new MutableTPSElement("map-cache-contents", element);
				while(e.hasMoreElements()){
					DataVectorTile tile=(DataVectorTile)impl.getTiles().get(e.nextElement());
					addDescriptor(cahceContents, tile.tx, tile.ty, tile.tz
							, VectorMapProperty.MIN_PRIORITY, VectorMapProperty.MAX_PRIORITY
							, VectorMapProperty.MIN_SCALE);
				}
			}
		}
	}

	/**
	 * Load query for route options and route requirements.
	 * 
	 * @param element
	 *            the TPS holding route styles
	 */
	private void loadStyles(MutableTPSElement element) {
		// Get the route options
		element.attach(routeParams.getRouteOptions().toTPS());
		// Speed cameras are requested only outside pedestrian mode, with the preference on and
		// camera type 1.
		if (!Preferences.getInstance().isPedestrianNavigation() && 
				   navPreferences.isUSE_SPEED_CAMERAS() && (routeParams.getRouteOptions().getCameraType()==1)){			
			element.attach(new MutableTPSElement("want-speed-cameras"));
		}
		// Get the pronunciation style
    		tpsstr.set(element, "pronun-style",  routeParams.getRouteOptions().getPronunStyle());
	}
	
	/**
	 * Load query for discretionary requirements.
	 * 
	 * @param element
	 *            the TPS holding want elements
	 */
	private void loadWants(MutableTPSElement element) {
		if (reqProperties.isEnabled(RouteConfiguration.ORIGIN_LOCATION)) {
			element.attach(new MutableTPSElement("want-origin-location"));
		}
		if (reqProperties.isEnabled(RouteConfiguration.DEST_LOCATION)) {
			element.attach(new MutableTPSElement("want-destination-location"));
		}
		loadDetourAvoid(element, routeParams);

		// Cross streets, the route polyline and the route map each need both the NAV_VECMAP
		// preference and their own configuration flag.
		if (navPreferences.isNAV_VECMAP() && reqProperties.isEnabled(RouteConfiguration.CROSS_STREET)){
			element.attach(new MutableTPSElement("want-cross-streets"));
		}
		
		if (navPreferences.isNAV_VECMAP() && reqProperties.isEnabled(RouteConfiguration.ROUTE_POLYLINE)){
			element.attach(new MutableTPSElement("want-route-polyline"));
		}
		
		if (navPreferences.isNAV_VECMAP() && reqProperties.isEnabled(RouteConfiguration.ROUTE_MAP)){
			MutableTPSElement te = new MutableTPSElement("want-route-map");
			tpsuint.set(te, "distance-of-view", navPreferences.getnavQueryMaxViewDist());
			// The field of view is truncated to a whole number before being sent.
			tpsuint.set(te, "angle-of-view", (int)navPreferences.getslidingModeFov());
			tpsuint.set(te, "min-time", navPreferences.getMin_time());
			tpsuint.set(te, "passes", navPreferences.getrouteMapPasses());
			tpsuint.set(te, "tz", navPreferences.getrouteMapTz());
			tpsuint.set(te, "max-tiles", navPreferences.getnavQueryNumTiles());
			element.attach(te);
		}

		// Get traffic-related requirements
		if (!Preferences.getInstance().isPedestrianNavigation() && 
				reqProperties.isEnabled(RouteConfiguration.TRAFFIC)) {
			loadTraffic(element, getTrafficRequestType());
		}

		// Get audio-related requirements
		if (reqProperties.isEnabled(RouteConfiguration.TOWARD_ROAD_INFO)) {
			element.attach(new MutableTPSElement("want-toward-roadinfo"));
		}
			
		// Pedestrian mode always requests ferry maneuvers, even when the configuration flag is
		// off.
		if (reqProperties.isEnabled(RouteConfiguration.FERRY_MANUEVERS) || Preferences.getInstance().isPedestrianNavigation()) {
			element.attach(new MutableTPSElement("want-ferry-maneuvers"));
		}
		
		if (reqProperties.isEnabled(RouteConfiguration.UNPAVED)) {
			element.attach(new MutableTPSElement("want-unpaved-info"));
		}
		
		if (reqProperties.isEnabled(RouteConfiguration.COUNTRY_INFO)) {
			element.attach(new MutableTPSElement("want-country-info"));
		}
		
		if (reqProperties.isEnabled(RouteConfiguration.ENTER_COUNTRY_MANUEVERS)) {
			element.attach(new MutableTPSElement("want-enter-country-maneuvers"));
		}		
	}

	/**
	 * Hook for derived classes to add detour/avoid elements to the query.
	 * @param element the TPS element to hold the detour elements
	 * @param routeParams the route parameters of the request
	 */
	protected void loadDetourAvoid(MutableTPSElement element, RouteParameters routeParams) {
	}

	/**
	 * Returns what traffic type are we interested in.
	 * Read from Preferences.getInstance().getNavTrafficFor().
	 * @return 0 for speed and notification only;
	 * 			1 for real-time and historical traffic as well.
	 */
	protected int getTrafficRequestType(){
		// Subclasses may override this to choose the traffic request type differently.
		return navPreferences.getNavTrafficFor();
	}
	
	/**
	 * Prepare request for traffic info.
	 * @param element the TPS element to hold the traffic wants elements
	 * @param useTrafficFor the traffic request type
	 */
	private void loadTraffic(MutableTPSElement element, int useTrafficFor ){
		// Case 1 falls through into case 0. Type 1 attaches five want elements, type 0 attaches
		// three, and any other value attaches none.
		switch (useTrafficFor){
		case 1:
			// real-time traffic, then also the speed and notification wants
			element.attach(new MutableTPSElement("want-realtime-traffic"));
			element.attach(new MutableTPSElement("want-historical-traffic"));
		case 0:
			element.attach(new MutableTPSElement("want-realtime-speed"));
			element.attach(new MutableTPSElement("want-historical-speed"));			
			element.attach(new MutableTPSElement("want-traffic-notification"));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Load query for the version of the commands desired.
	 * 
	 * @param element
	 *            the TPS tree to hold version of command set wanted
	 */
	private void loadCommandSetVersion(MutableTPSElement element) {
		// Get the desired command set version.
		tpsuint.set(element, "command-set-version", routeParams.getRouteConfiguration().getCommandSetVersion());
	}

	/**
	 * Load query for the reason for the request. Recalcs include
	 * the id of the last route and the reason.
	 * 
	 * @param element the TPS element to hold recalc info
	 */
	private void loadReason(MutableTPSElement element) {
		// A recalc element is sent only when route info and its route ID are present and the
		// reason is neither 1 nor 2.
		if (routeParams.getRouteInfo() != null) {
			int reason = routeParams.getRecalcReason();
			byte[] routeID = routeParams.getRouteInfo().getRouteID();
			if ( (routeID != null) && (reason != 1) && (reason != 2) ) {
				MutableTPSElement recalc = new MutableTPSElement("recalc", element);
				recalc.setAttr("route-id", routeID);
				recalc.setAttr("why", RecalcReason.getReasonAsString(reason));
			}
		}
	}

	// *****************************************************************
	// The following helper functions convert values into TPS elements.
	// *****************************************************************

	/**
	 * converts a given Location into a TPS format.
	 * 
	 * @param which
	 *            an identifier for the Location
	 * @return the given location converted to TPS representation
	 */
	private MutableTPSElement toWaypointTPS(String which, Location location) {
		// Address and street are optional, but the lat/lon point is always included.
		MutableTPSElement element = new MutableTPSElement(which);
		String address = location.getAddress();
		String street = location.getStreet();
		if (address!=null) {
			tpsstr.set(element, "sa", address);
		}
		if (street!=null){
			tpsstr.set(element, "str", street);
		}
		MutableTPSElement point = new MutableTPSElement("point");
		tpsdouble.set(point, "lat", location.getLatitude());
		tpsdouble.set(point, "lon", location.getLongitude());
		element.attach(point);
		return element;
	}

	/**
	 * converts a given GPSPosition into a TPS format.
	 * 
	 * @param which
	 *            an identifier for the given GPSPosition
	 * @return the given GPSPosition converted to TPS representation
	 */
	private MutableTPSElement toWaypointTPS(String which,
			GPSPosition gps) {
		MutableTPSElement element = new MutableTPSElement(which);
		element.attach(CoreTPSUtil.buildTPS(gps));
		return element;
	}

	private void addDescriptor(MutableTPSElement cacheContent, int tx, int ty, int tz, int min, int max, double scale) {
		MutableTPSElement descriptor = new MutableTPSElement("vector-tile-descriptor");
		tpsint.set(descriptor, "tx", tx);
		tpsint.set(descriptor, "ty", ty);
		tpsint.set(descriptor, "tz", tz);
		tpsint.set(descriptor, "min-priority", min);
		tpsint.set(descriptor, "max-priority", max);
		tpsfloat.set(descriptor, "min-scale", (float)scale);
		cacheContent.attach(descriptor);
		
	}
}
