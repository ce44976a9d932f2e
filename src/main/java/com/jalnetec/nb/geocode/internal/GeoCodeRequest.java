/*
 * Builds a geocode query from GeocodeParameters and turns the reply into a GeocodeResultImpl for
 * the listener. GeocodeHandlerImpl creates one request per startRequest and calls start.
 * loadTPSQuery then fills an address element and a result-slice element from the parameters. On
 * reply, requestComplete collects the location matches, clears the handler and reports to the
 * listener. The cancel, error and timeout callbacks notify the listener first and clear the
 * handler afterwards, while progress leaves the handler state untouched.
 */
package com.jalnetec.nb.geocode.internal;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.ResultSlice;
import com.jalnetec.nb.geocode.GeocodeListener;
import com.jalnetec.nb.geocode.GeocodeParameters;
import com.jalnetec.nb.internal.data.DataLocation;
import com.jalnetec.nb.internal.data.TPSUtil;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.util.StringUtil;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Geo Code Request.
 *
 */
public class GeoCodeRequest extends NBRequest {
	/**
	 * loadTPSQuery writes one of these values as the address element's type attribute.
	 */
	public static final String STREET_TYPE = "street";
	public static final String AIRPORT_TYPE = "airport";
	public static final String PHONE_TYPE = "phone";
	public static final String INTERSECT_TYPE = "intersect";
	public static final String FREEFORM_TYPE = "freeform";

	private Vector results;
	/**
	 * Starts as the slice requested in the parameters; requestComplete replaces it with the slice
	 * the reply reports, which getResultSlice then returns.
	 */
	private ResultSlice resultSlice;
	private GeocodeParameters geocodeParameter;
	private GeocodeListener listener;
	private GeocodeHandlerImpl handler;

	GeoCodeRequest(GeocodeParameters geocodeParameter,
		GeocodeHandlerImpl handler, GeocodeListener listener) {
		this.geocodeParameter = geocodeParameter;
		this.listener = listener;
		this.handler = handler;
		this.resultSlice = geocodeParameter.getResultSlice();
	}

	protected String getType() {
		return "geocode";
	}

	/**
	 * The address element is attached before the slice element, both under te, and every address
	 * field is written, each passed through StringUtil.safeString.
	 */
	public void loadTPSQuery(MutableTPSElement te) {
		MutableTPSElement addressElement;
		addressElement = new MutableTPSElement("address");

		te.attach(addressElement);
		Location location = geocodeParameter.getLocation();
		String airport = location.getAirport();
		// Set the type of the search: 3 is an airport location, 9 a freeform one
		if (location.getType() == 3) {
			tpsstr.set(addressElement, "type", AIRPORT_TYPE);
			// An airport search with no airport name falls back to the location's area name.
			if (airport == null || airport.length() == 0) {
                airport = location.getAreaName();
            }
		} else if (location.getType() == 9) {
			tpsstr.set(addressElement, "type", FREEFORM_TYPE);
			String freeform = location.getFreeform();
			// A freeform search needs non-empty text; null or empty text throws
			// IllegalArgumentException out of query building.
			if (freeform==null || freeform.length() <= 0) {
                throw new IllegalArgumentException(
						"Value for freeform search cannot be empty");
            }
			tpsstr.set(addressElement, "freeform", freeform);
		} else {
			// Any other type is a street search, or an intersection search when a non-empty cross
			// street is present.
			airport = location.getCrossStreet();
			if (airport != null && !airport.equals("")) {
                tpsstr.set(addressElement, "type", INTERSECT_TYPE);
            } else {
                tpsstr.set(addressElement, "type", STREET_TYPE);
            }
		}

		tpsstr.set(addressElement, "sa", StringUtil.safeString(location.getAddress()));
		tpsstr.set(addressElement, "xstr", StringUtil.safeString(location.getCrossStreet()));
		tpsstr.set(addressElement, "str", StringUtil.safeString(location.getStreet()));
		tpsstr.set(addressElement, "city", StringUtil.safeString(location.getCity()));
		tpsstr.set(addressElement, "state", StringUtil.safeString(location.getState()));
		tpsstr.set(addressElement, "postal", StringUtil.safeString(location.getPostalCode()));
		tpsstr.set(addressElement, "airport", StringUtil.safeString(airport));
		tpsstr.set(addressElement, "county", StringUtil.safeString(location.getCounty()));
		tpsstr.set(addressElement, "country", StringUtil.safeString(location.getCountry()));

		// The slice sent is the one taken from the parameters at construction.
		te.attach(TPSUtil.buildResultSliceTPS(resultSlice));
	}

	public void requestComplete(Request req, TPSElement reply) {
		// The reply's sliceres child becomes the new slice, so callers see which range this page
		// actually covered.
		resultSlice = TPSUtil.extractResultSlice(tpschild.getone(reply,
				"sliceres"));
		// Capacity uses the reply's total child count, which also counts non-match children such
		// as sliceres, so it is only an upper bound; just the locmatch children are added, in
		// reply order.
		this.results = new Vector(reply.getChildCount());

		Enumeration locMatches = reply.enumChildren("locmatch");

		TPSElement locMatch;
		while (locMatches.hasMoreElements()) {
			locMatch = (TPSElement) locMatches.nextElement();
			results.addElement(DataLocation.getLocationMatch(locMatch));
		}

		GeocodeResultImpl gInfo = new GeocodeResultImpl();
		gInfo.setResultLocations(results);
		gInfo.setResultSlice(resultSlice);
		// The handler is cleared before the callbacks, so inside onGeocode or onRequestComplete
		// isRequestInProgress already returns false and a follow-up request, such as the next
		// slice, can be started there.
		this.handler.clear();
		listener.onGeocode(gInfo, handler);
		listener.onRequestComplete(handler);
	}

	ResultSlice getResultSlice() {
		return this.resultSlice;
	}

	/**
	 * Here and in requestError and requestTimedOut the listener is called before clear, so during
	 * these callbacks the handler still reports a request in progress unless cancelRequest already
	 * reset it.
	 */
	public void requestCancelled(Request req) {
		super.requestCancelled(req);
		listener.onRequestCancelled(handler);
		this.handler.clear();
	}

	public void requestError(Request req, NBException exception) {
		super.requestError(req, exception);
		listener.onRequestError(exception, handler);
		this.handler.clear();
	}

	/**
	 * Progress leaves the handler busy; only the terminal callbacks clear it.
	 */
	public void requestProgress(Request req, int progress) {
		super.requestProgress(req, progress);
		listener.onRequestProgress(progress, handler);
	}

	public void requestTimedOut(Request req) {
		super.requestTimedOut(req);
		listener.onRequestTimedOut(handler);
		this.handler.clear();
	}
}
