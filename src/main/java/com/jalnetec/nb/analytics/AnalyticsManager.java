package com.jalnetec.nb.analytics;

import com.jalnetec.nb.analytics.internal.AnalyticsEventPlace;
import com.jalnetec.nb.analytics.internal.AnalyticsManagerImpl;
import com.jalnetec.nb.data.POI;
import com.jalnetec.nb.search.SearchFilter;
import com.jalnetec.pal.gps.GPSPosition;

/**
 * Static entry point for analytics logging; every call goes to one shared AnalyticsManagerImpl
 * created when the class loads. The private constructor keeps it from being instantiated.
 */
public class AnalyticsManager {

	/**
	 * Event type codes become the first byte of each serialized AnalyticsEvent and select how its
	 * payload is read back, so changing a value breaks bytes that were already serialized.
	 */
	public final static byte EVENT_TYPE_SEARCH_QUERY = 1;

	public final static byte EVENT_TYPE_SEARCH_DETAIL = 2;

	public final static byte EVENT_TYPE_MAP = 3;

	public final static byte EVENT_TYPE_PLACE_MESSAGE = 4;

	public final static byte EVENT_TYPE_CALL = 5;

	public final static byte EVENT_TYPE_ADD_FAVORITES = 6;

	public final static byte EVENT_TYPE_ROUTE_REQUEST = 7;

    public final static byte EVENT_TYPE_ROUTE_REPLY = 8;

    public final static byte EVENT_TYPE_ROUTE_STATE = 9;

    public final static byte EVENT_TYPE_GPS_PROBE = 10;
	
	/**
	 * Route state names. An AnalyticsEvent of type ROUTE_STATE stores its state with writeUTF, and
	 * a null state is written as "".
	 */
	public static final String ROUTE_STATE_NEW_ROUTE = "new-route";
	
    public static final String ROUTE_STATE_STOP = "stop";

    public static final String ROUTE_STATE_APP_EXIT = "app-exit";

    public static final String ROUTE_STATE_APP_SUSPEND = "app-suspend";

    public static final String ROUTE_STATE_APP_RESUME = "app-resume";

    public static final String ROUTE_STATE_RECALC = "recalc";

    public static final String ROUTE_STATE_PAUSE_ROUTE = "pause-route";

    public static final String ROUTE_STATE_RESUME_ROUTE = "resume-route";
	
	private static AnalyticsManagerImpl impl = new AnalyticsManagerImpl();
	
	private AnalyticsManager(){
		
	}
	
	public static void log(byte eventType, POI poi, boolean gpsBased){
		impl.log(eventType, poi, gpsBased);
	}
	
	public static void logRouteState(String state, int runTime, float distanceTravelled){
		impl.logRouteState(state, runTime, distanceTravelled);
	}
	
	/**
	 * Log search in analytics queue
	 * @param sf SearchFilter used
	 * @param scheme search scheme
	 * @param premiumPlacement flag for Golden Placement
	 * @param enhancedPOI flag for enhanced POI
	 * @return analytics event ID
	 */
	public static int log(SearchFilter sf, String scheme, boolean premiumPlacement, boolean enhancedPOI){
		// Returns the ID of the new search event.
		return impl.log(sf, scheme, premiumPlacement, enhancedPOI);
	}

	public static void log(GPSPosition gpsPosition) {
		impl.log(gpsPosition);
	}
	
	public static void logRouteRequest(AnalyticsEventPlace origin, AnalyticsEventPlace dest, String reason){
		impl.logRouteRequest(origin, dest, reason);
	}
	
	public static void logRouteReply(int duration, float distance){
		impl.logRouteReply(duration, distance);
	}
}
