/*
 * Collects the analytics data for one outgoing request, in one of two modes chosen at
 * construction. TYPE_AAA instances gather EventDetail entries through addEventDetail. TYPE_NON_AAA
 * instances gather AnalyticsEvent objects through the add*Event methods, plus six category flags.
 * Each add*Event method gives the new event an id from a shared static counter, the seconds since
 * the TPS epoch and NBInternal.CLIENT_SESSION, then appends it to analyticsEvents.
 * AnalyticsRequest later reads the vectors and flags through the getters, so events are sent in
 * the order they were added.
 */
package com.jalnetec.nb.analytics.internal;

import com.jalnetec.nb.data.PhoneNumber;
import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.nb.search.SearchFilter;

import java.util.Vector;

public class AnalyticsParameters {
	/**
	 * The type of analytics request
	 */
	public static final byte TYPE_AAA = 1;
	public static final byte TYPE_NON_AAA = 2;
	
	// event detail type
    public static final String EVENT_DETAIL_TYPE_SUB = "subscription";
    public static final String EVENT_DETAIL_TYPE_UNSUB = "unsubscription";
    public static final String EVENT_DETAIL_TYPE_USAGE = "usage";
    
    // route request reason
    public static final String REASON_DETOUR = "detour";
    public static final String REASON_INIT = "init";
    public static final String REASON_OFF_ROUTE = "off-route";
    public static final String REASON_RELOAD = "reload";
    public static final String REASON_RESTART = "restart";
    public static final String REASON_USER = "user";
    public static final String REASON_WRONG_WAY = "wrong-way";
    
    // route state
    public static final String ROUTE_STATE_APPEXIT = "app-exit";
    public static final String ROUTE_STATE_APPRESUME = "app-resume";
    public static final String ROUTE_STATE_APPSUSPEND = "app-suspend";
    public static final String ROUTE_STATE_NEWROUTE = "new-route";
    public static final String ROUTE_STATE_PAUSEROUTE = "pause-route";
    public static final String ROUTE_STATE_RECALC = "recalc";
    public static final String ROUTE_STATE_RESUMEROUTE = "resume-route";
    public static final String ROUTE_STATE_STOP = "stop";
    
	/**
	 * Defaults to TYPE_NON_AAA, so on an instance built with the no-argument constructor,
	 * addEventDetail throws.
	 */
	private byte type = TYPE_NON_AAA;
	/**
	 * Static, so every instance in the class loader draws from one sequence, and clear never
	 * resets it; getEventId pre-increments, so the first id handed out is 2.
	 */
	private static int eventId = 1;
	/**
	 * Set by addProbeEvent, and by addEvent for a type-10 event; cleared by clear. It holds only
	 * the most recent probe event, while analyticsEvents may still contain earlier ones.
	 */
	private AnalyticsEvent probe; // used for track probe event
	
	/**
	 * All six flags default to true; AnalyticsRequest adds one category element per true flag and
	 * omits want-analytics-config when all are false.
	 */
	private boolean goldCategory = true;  
	private boolean premiumPlacementCategory = true;
	private boolean enhancedPOICategory = true; 
	private boolean standardPOICategory = true; 
	private boolean routeTrackingCategory = true; 
	private boolean gpsProbesCategory = true;
	
	/**
	 * used for TYPE_AAA requests
	 */
	private Vector eventDetails = new Vector(); 
	
	/**
	 * used for TYPE_NON_AAA requests
	 */
	private Vector analyticsEvents = new Vector();
	
	public AnalyticsParameters() {}
	
	/**
	 * @param type
	 * AAA or non-AAA request
	 * 
	 * TYPE_AAA sends event details only. TYPE_NON_AAA supports statistics config and GPS probe feature. 
	 */
	public AnalyticsParameters(byte type) {
		this.type = type;
	}
	
	public byte getType() {
		return type;
	}
	
	/**
	 * @param id
	 * event detail id
	 * @param type
	 * event detail type
	 * @param phone
	 * optional phone number, may be null
	 * 
	 * This method will add an EventDetail to event-detail element array. 
	 * @NOTE 
	 * <ul>
	 * <li>This function requires the instance is initialized with TYPE_AAA</li>
	 * </ul>
	 */
	public void addEventDetail(String id, String type, PhoneNumber phone){
		// Checks the field, not the parameter of the same name, which is the event detail's type
		// string.
		if(this.type != TYPE_AAA)
			throw new IllegalArgumentException("Invalid type, must initialize instance with TYPE_AAA");    	
		eventDetails.addElement(new EventDetail(id, type, phone));		
	}
	
	public Vector getEventDetails(){
		return this.eventDetails;
	}

	public Vector getAnalyticsEvents() {
		return analyticsEvents;
	}
	
	/**
	 * Appends an event built elsewhere without assigning an id or timestamp; a type-10 event also
	 * replaces probe.
	 */
	void addEvent(AnalyticsEvent ae) {
		// 10 is the GPS probe event type
		if (ae.getEventType() == 10) 
			probe = ae;
		analyticsEvents.addElement(ae);
	}
	
	public AnalyticsEvent addProbeEvent(GPSProbeEvent probeEvent) {
		probe = new AnalyticsEvent((byte) 10, getEventId(), getTimestamp(), NBInternal.CLIENT_SESSION);
		probe.setGpsProbe(probeEvent);
		analyticsEvents.addElement(probe);
		return probe;
	}
	
	public AnalyticsEvent getProbeEvent() {
		return probe;
	}
	
	/**
	 * Empties only the analytics events and probe; eventDetails, the category flags and the static
	 * id counter keep their values.
	 */
	public void clear(){ 
		analyticsEvents.removeAllElements();
		probe = null;
	}
		
	public AnalyticsEvent addSearchQueryEvent(SearchFilter searchFilter, String scheme) { 
		// AnalyticsRequest writes event type 1 as a search-query-event, with the filter attached
		// only when it is non-null.
		AnalyticsEvent ae = new AnalyticsEvent((byte) 1, getEventId(), getTimestamp(), NBInternal.CLIENT_SESSION);
		ae.setSearchFilter(searchFilter);
		ae.setScheme(scheme);
		analyticsEvents.addElement(ae);
		return ae;
	}
	
	/**
	 * eventType is stored unchecked; AnalyticsRequest writes types 2 to 6 with the place and
	 * throws if eventPlace is null.
	 */
	public AnalyticsEvent addPOIEvent(byte eventType, AnalyticsEventPlace eventPlace) {
		AnalyticsEvent ae = new AnalyticsEvent(eventType, getEventId(), getTimestamp(), NBInternal.CLIENT_SESSION);
		ae.setEventPlace(eventPlace);
		analyticsEvents.addElement(ae);
		return ae;
	}
	
	public AnalyticsEvent addRouteRequestEvent(AnalyticsEventPlace origin, AnalyticsEventPlace dest, long navSessionId, String reason) {
		// Only the route request validates its input, and it does so before getEventId, so a
		// rejected call consumes no id.
		if (origin == null || dest == null || reason == null || reason.equals(""))
			throw new IllegalArgumentException("Invalid argument");
		AnalyticsEvent ae = new AnalyticsEvent((byte) 7, getEventId(), getTimestamp(), NBInternal.CLIENT_SESSION);
		ae.setNavSessionId(navSessionId);
		ae.setReason(reason);
		ae.setEventOrigin(origin);
		ae.setEventDest(dest);
		analyticsEvents.addElement(ae);
		return ae;
	}
	
	public AnalyticsEvent addRouteReplyEvent(long navSessionId, int routeRequestId, int duration, float distance) {
		// routeRequestId is stored as given and sent as route-request-event-id; nothing here
		// checks it against an earlier request event.
		AnalyticsEvent ae = new AnalyticsEvent((byte) 8, getEventId(), getTimestamp(), NBInternal.CLIENT_SESSION);
		ae.setNavSessionId(navSessionId);
		ae.setRouteRequestEventId(routeRequestId);
		ae.setDuration(duration);
		ae.setDistance(distance);
		analyticsEvents.addElement(ae);
		return ae;
	}
	
	public AnalyticsEvent addRouteStateEvent(long navSessionId, int routeRequestId, int routeReplyId, String routeState, int duration, float distance) {
		AnalyticsEvent ae = new AnalyticsEvent((byte) 9, getEventId(), getTimestamp(), NBInternal.CLIENT_SESSION);
		ae.setNavSessionId(navSessionId);
		ae.setRouteRequestEventId(routeRequestId);
		ae.setRouteReplyEventId(routeReplyId);
		ae.setState(routeState);
		ae.setDistance(distance);
		ae.setDuration(duration);
		analyticsEvents.addElement(ae);
		return ae;
	}
	
	private int getEventId(){ 
		return ++eventId;
	}
	
	/**
	 * Get the elapsed time in seconds from TPS time(1980) as a long value.
	 */
	private long getTimestamp() {
		long epoch = 315_964_800L; // TPS time (UTC) January 6, 1980
	      
		// Integer division truncates to whole seconds before the epoch is subtracted: a clock of
		// 315964801999 ms gives 315964801 - 315964800 = 1.
		return ((System.currentTimeMillis() / 1000) - epoch);
	}
	
	public boolean isGoldCategory() {
		return goldCategory;
	}
	
	public void setGoldCategory(boolean goldCategory) { 
		this.goldCategory = goldCategory;
	}
	
	public boolean isPremiumPlacementCategory() {
		return premiumPlacementCategory;
	}
	
	public void setPremiumPlacementCategory(boolean premiumPlacementCategory) {
		this.premiumPlacementCategory = premiumPlacementCategory;
	}

	public boolean isStandardPOICategory() { 
		return standardPOICategory;
	}

	public void setStandardPOICategory(boolean standardPOICategory) { 
		this.standardPOICategory = standardPOICategory;
	}
	
	public boolean isRouteTrackingCategory() {
		return routeTrackingCategory;
	}
	
	public void setRouteTrackingCategory(boolean routeTrackingCategory) {
		this.routeTrackingCategory = routeTrackingCategory;
	}
	
	public boolean isGpsProbesCategory() {
		return gpsProbesCategory;
	}

	public void setGpsProbesCategory(boolean gpsProbesCategory) {
		this.gpsProbesCategory = gpsProbesCategory;
	}
	
	public boolean isEnhancedPOICategory() {
		return enhancedPOICategory;
	}

	public void setEnhancedPOICategory(boolean enhancedPOICategory) {
		this.enhancedPOICategory = enhancedPOICategory;
	}

	/**
	 * Inner, non-static class created through addEventDetail; AnalyticsRequest writes id and type
	 * as attributes, and writes phone as a child only when it is non-null.
	 */
	public final class EventDetail{
		private String id;
		private String type;
		private PhoneNumber phone;
		
		EventDetail(String id, String type, PhoneNumber phone){
	    	this.id = id;
	    	this.type = type;
	    	this.phone = phone;
	    }
		
		public String getId() {
			return this.id;
		}
		
		public String getType() {
			return this.type;
		}
		
		public PhoneNumber getPhone() {
			return this.phone;
		}
	} 
	
}
