/*
 * Builds the TPS query for an analytics upload from an AnalyticsParameters instance, and parses
 * the reply into an AnalyticsInformation. loadTPSQuery picks a layout by the parameters' type.
 * TYPE_AAA writes one event-detail element per EventDetail. Any other type writes one
 * analytics-event element per AnalyticsEvent, followed by an optional want-analytics-config block.
 * requestComplete reads the result code and analytics-config into result, then passes the raw
 * reply to listener; getResult returns null until that has happened.
 */
package com.jalnetec.nb.analytics.internal;

import com.jalnetec.nb.internal.data.TPSUtil;
import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.nb.search.internal.PaidSearchCookie;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsfloat;
import com.jalnetec.tps.attrio.tpsint;
import com.jalnetec.tps.attrio.tpslong;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

import java.util.Vector;

public class AnalyticsRequest extends StatisticsRequest {
	private AnalyticsParameters param;
	private AnalyticsInformation result;
	
	public AnalyticsRequest(AnalyticsParameters param, IRequestListener listener) {
		super(listener);
		this.param = param;
	}
	
	/**
	 * Return Analytics type
	 */
	protected String getType() {
		return "analytics-events";
	}
	
	/**
	 * Creates Analytics type TPS Query
	 */
	@Override
	public void loadTPSQuery(MutableTPSElement te) {
		// Every type other than TYPE_AAA, not only TYPE_NON_AAA, takes the analytics-event path.
		if (param.getType() == AnalyticsParameters.TYPE_AAA) {
			loadEventDetailElement(te);
		}
		else {
			loadAnalyticsEventElement(te);
			loadWantAnalyticsConfig(te);
		}
	}
	
	/**
	 * @param request
	 * @param reply
	 * 
	 * This method parses the analytics configuration in the reply, then notifies the listener
	 */
	@Override
	public void requestComplete(Request request, TPSElement reply) { 

		// A new AnalyticsInformation is built for each reply, so a later reply replaces the
		// earlier result instead of merging into it.
		result = new AnalyticsInformation();
		
		// The result attribute is optional; when it is absent, no result code is set.
		if (reply.hasAttr("result"))
			result.setResultCode(tpsuint.get(reply, "result"));
		
		// The whole config block is optional, and inside it each category child is looked up and
		// read independently of the others.
		TPSElement config = tpschild.getone(reply, "analytics-config");
		if (config != null) {
			result.setMaxHoldTime((int)tpsuint.get(config, "max-hold-time"));
			result.setMaxDateAge((int)tpsuint.get(config, "max-data-age"));
			result.setMaxRequestSize((int)tpsuint.get(config, "max-request-size"));
			
			TPSElement elem = tpschild.getone(config, "gold-events-config");
			if (elem != null) 	
				result.setGoldEventPriority(tpsint.get(elem, "priority"));

			elem = tpschild.getone(config, "premium-placement-events-config");
			if (elem != null) 	
				result.setPremiumPlacementPriority(tpsint.get(elem, "priority"));
			
			elem = tpschild.getone(config, "enhanced-poi-events-config");
			if (elem != null) 	
				result.setEnhancedPOIPriority(tpsint.get(elem, "priority"));
			
			elem = tpschild.getone(config, "standard-poi-events-config");
			if (elem != null) 	
				result.setStandardPOIPriority(tpsint.get(elem, "priority"));
			
			elem = tpschild.getone(config, "route-tracking-config");
			if (elem != null) 	
				result.setRouteTrackingPriority(tpsint.get(elem, "priority"));
			
			// Unlike the other categories, GPS probes read priority as unsigned, cast to int, and
			// also carry sample-rate.
			elem = tpschild.getone(config, "gps-probes-config");
			if (elem != null) {
				result.setGpsProbePriority((int) tpsuint.get(elem, "priority"));
				result.setGpsProbeSampleRate((int) tpsuint.get(elem, "sample-rate"));
			}
		} 
		
		// The listener runs after result is filled in, so code reached from this callback already
		// sees the parsed values.
		listener.requestComplete(request, reply);
	}
	
	protected AnalyticsInformation getResult() {
		return result;
	}
	
	private void loadEventDetailElement(MutableTPSElement parent) {
		Vector events = param.getEventDetails();
		int size = events.size();
		
		// An AAA request with no event details is rejected while the query is built; the non-AAA
		// path has no such check and can send zero events.
		if (size == 0)
			throw new IllegalArgumentException("Invalid input parameter, size=0");
		
		for (int i = 0; i < size; i++){
			AnalyticsParameters.EventDetail tmp = (AnalyticsParameters.EventDetail) events.elementAt(i);
			MutableTPSElement tpe1 = new MutableTPSElement("event-detail", parent);
			tpe1.setAttr("id", tmp.getId());
			tpe1.setAttr("type", tmp.getType());
			// The phone child is written only when a phone was given, and then all five of its
			// attributes are set.
			if (tmp.getPhone() != null){
				MutableTPSElement tpe2 = new MutableTPSElement("phone", tpe1);
				tpe2.setAttr("kind", tmp.getPhone().getKind());
				tpe2.setAttr("country", tmp.getPhone().getCountryCode());
				tpe2.setAttr("area", tmp.getPhone().getAreaCode());
				tpe2.setAttr("number", tmp.getPhone().getNumber());
				tpe2.setAttr("ext", tmp.getPhone().getExtension());
			}
		}
	}
	
	private void loadAnalyticsEventElement(MutableTPSElement parent) {
		Vector events = param.getAnalyticsEvents();
		int size = events.size();
		
		for (int i = 0; i < size; i++) {
			AnalyticsEvent event = (AnalyticsEvent) events.elementAt(i);
			MutableTPSElement tpe1 = new MutableTPSElement("analytics-event", parent);
			tpslong.set(tpe1, "id", event.getId());
			tpslong.set(tpe1, "ts", event.getTimestamp());
			tpslong.set(tpe1, "session-id", event.getSessionId());
			
			// event types 1..10 map to the TPS event elements below
			byte type = event.getEventType();
			
			// Each type adds one child under the analytics-event; a type outside 1 to 10 leaves
			// the analytics-event with only its id, ts and session-id attributes.
			if (type == 1) {
				MutableTPSElement te = new MutableTPSElement("search-query-event", tpe1);
				if (event.getSearchFilter() != null) 
					te.attach(TPSUtil.buildTPS(event.getSearchFilter()));
				tpsstr.set(te, "scheme", event.getScheme());
			}
			else if (type == 2){
				// Types 2 to 6 share one layout and differ only in the element name; each needs a
				// non-null place, or loadAnalyticsEventPlace throws.
				MutableTPSElement te = new MutableTPSElement("search-detail-event", tpe1);
				loadAnalyticsEventPlace(te, event.getEventPlace());
			}
			else if (type == 3) {
				MutableTPSElement te = new MutableTPSElement("map-event", tpe1);
				loadAnalyticsEventPlace(te, event.getEventPlace());
			}
			else if (type == 4) {
				MutableTPSElement te = new MutableTPSElement("place-message-event", tpe1);
				loadAnalyticsEventPlace(te, event.getEventPlace());
			}
			else if (type == 5) {
				MutableTPSElement te = new MutableTPSElement("call-event", tpe1);
				loadAnalyticsEventPlace(te, event.getEventPlace());
			}
			else if (type == 6) {
				MutableTPSElement te = new MutableTPSElement("add-favorites-event", tpe1);
				loadAnalyticsEventPlace(te, event.getEventPlace());
			}
			else if (type == 7) {
				MutableTPSElement te = new MutableTPSElement("route-request-event", tpe1);
				// Origin and destination each get their own wrapper element, which is what tells
				// their two analytics-event-place children apart.
				MutableTPSElement origin =new MutableTPSElement("analytics-event-origin", te);
				loadAnalyticsEventPlace(origin, event.getEventOrigin());
				MutableTPSElement dest = new MutableTPSElement("analytics-event-destination", te);
				loadAnalyticsEventPlace(dest, event.getEventDest());
				tpsuint.set(te, "nav-session-id", event.getNavSessionId());
				tpsstr.set(te, "reason", event.getReason());
			}
			else if (type == 8) {
				MutableTPSElement te = new MutableTPSElement("route-reply-event", tpe1);
				tpsuint.set(te, "nav-session-id", event.getNavSessionId());
				tpsint.set(te, "route-request-event-id", event.getRouteRequestEventId());
				tpsint.set(te, "duration", event.getDuration());
				tpsfloat.set(te, "distance", event.getDistance());
			}
			else if (type == 9) {
				MutableTPSElement te = new MutableTPSElement("route-state-event", tpe1);
				tpsuint.set(te, "nav-session-id", event.getNavSessionId());
				tpsint.set(te, "route-request-event-id", event.getRouteRequestEventId());
				tpsint.set(te, "route-reply-event-id", event.getRouteReplyEventId());
				tpsstr.set(te, "state", event.getState());
				tpsfloat.set(te, "distance", event.getDistance());
				tpsint.set(te, "duration", event.getDuration());
			}
			else if (type == 10) { 
				// A type-10 event made by AnalyticsParameters.addProbeEvent carries the
				// GPSProbeEvent passed there, with its base and offsets.
				GPSProbeEvent probe = event.getGpsProbe();
				
				MutableTPSElement te = new MutableTPSElement("gps-probes-event", tpe1);
				tpsuint.set(te, "nav-session-id", probe.getNavSessionId());
				tpsstr.set(te, "packing-version", probe.getPackingVersion());
				
				MutableTPSElement gps = new MutableTPSElement("gps", te);
				// The base position goes out as one gps element holding the bytes set by
				// GPSProbeEvent.reset or setBasePacked.
				gps.setAttr("packed", probe.getBasePacked());
				
				Vector probes = probe.getOffsets();
				int probeSize = probes.size();
				for (int j = 0; j < probeSize; j++) {
					byte[] packed = (byte[])probes.elementAt(j);
					// Each gps-offset is attached to gps-probes-event as a sibling after gps, not
					// inside it, with one element per offsets entry, in order.
					MutableTPSElement offset = new MutableTPSElement("gps-offset", te);
					offset.setAttr("packed", packed);
				}
			}
		}
	}
	
	private void loadWantAnalyticsConfig(MutableTPSElement parent) {
		// The config request is added only when at least one category flag is true; with all six
		// false, the query carries events only.
		if (param.isGoldCategory() || param.isEnhancedPOICategory() || param.isGpsProbesCategory() || 
				param.isPremiumPlacementCategory() || param.isRouteTrackingCategory() || param.isStandardPOICategory()) {
			MutableTPSElement config = new MutableTPSElement("want-analytics-config", parent);
			MutableTPSElement config1 = new MutableTPSElement("event-categories", config);
			if (param.isGoldCategory())
				config1.attach(new MutableTPSElement("gold-category"));
			if (param.isPremiumPlacementCategory()) 
				config1.attach(new MutableTPSElement("premium-placement-category"));
			if (param.isEnhancedPOICategory())
				config1.attach(new MutableTPSElement("enhanced-poi-category"));
			if (param.isStandardPOICategory())
				config1.attach(new MutableTPSElement("standard-poi-category"));
			if (param.isRouteTrackingCategory())
				config1.attach(new MutableTPSElement("route-tracking-category"));
			if (param.isGpsProbesCategory())
				config1.attach(new MutableTPSElement("gps-probes-category"));
		}
	}
	
	private void loadAnalyticsEventPlace(MutableTPSElement parent, AnalyticsEventPlace place) { 
		// A null place throws partway through building, after earlier events have already been
		// attached to the query.
		if (place == null)
			throw new IllegalArgumentException("analytic-event-place cannot be empty");
		MutableTPSElement te = new MutableTPSElement("analytics-event-place", parent);
		te.setAttr("id", place.getId());
		tpsint.set(te, "search-query-event-id", place.getSearchQueryEventId());
		if (place.isGpsBased())
			te.attach(new MutableTPSElement("gps-based"));
		if (place.getGoldenCookie() != null) {
			// The cookie is cast to PaidSearchCookie, so an object of any other type here throws
			// ClassCastException.
			PaidSearchCookie psc = (PaidSearchCookie)place.getGoldenCookie();
			MutableTPSElement cookie = new MutableTPSElement("golden-cookie", te);
			cookie.setAttr("provider-id", psc.providerID); 
			cookie.setAttr("state", psc.state);
		}
		if (place.isPremiumPlacement()) 
			te.attach(new MutableTPSElement("premium-placement"));
		if (place.isEnhancedPOI()) 
			te.attach(new MutableTPSElement("enhanced-poi"));
	}
}
