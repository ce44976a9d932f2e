/*
 * Sends a reverse geocode query for one latitude/longitude point at a given scale and hands the
 * resolved Location to the listener. ReverseGeocodeHandlerImpl creates one request per
 * startRequest and calls start, and loadTPSQuery writes the scale attribute and a point-variant
 * position element. On reply, requestComplete converts the location child, clears the handler and
 * then calls onReverseGeocode and onRequestComplete. Cancel, error and timeout notify the listener
 * before clearing.
 */
package com.jalnetec.nb.geocode.internal;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.geocode.ReverseGeocodeListener;
import com.jalnetec.nb.geocode.ReverseGeocodeParameters;
import com.jalnetec.nb.internal.data.DataLocation;
import com.jalnetec.nb.internal.data.Point;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsfloat;
import com.jalnetec.tps.attrio.tpsstr;

/*
 * The request class to handle the request the reverse geocode serivce
 */

public class ReverseGeoCodeRequest extends NBRequest {
	/**
	 * Set only in requestComplete; it stays null before the reply or when the reply has no
	 * location child, and getResult returns it as is.
	 */
	private Location revGeocodeLocation;
	private ReverseGeocodeListener listener;
	private ReverseGeocodeParameters parameter;
	private ReverseGeocodeHandlerImpl handler;

	ReverseGeoCodeRequest(ReverseGeocodeParameters parameter,
			ReverseGeocodeHandlerImpl handler, ReverseGeocodeListener listener) {
		this.listener = listener;
		this.parameter = parameter;
		this.handler = handler;
	}

	public Location getResult() {
		return this.revGeocodeLocation;
	}

	protected String getType() {
		return "reverse-geocode";
	}

	public void loadTPSQuery(MutableTPSElement te) {
		tpsfloat.set(te, "scale", parameter.getScale());

		// The position is stored like this
		// <position variant='point'>
		// <point lat='...' lon='...' />
		// </position>
		MutableTPSElement pos = new MutableTPSElement("position");
		tpsstr.set(pos, "variant", "point");
		pos.attach(new Point(parameter.getLatitude(), parameter.getLongitude()).toTPS());
		te.attach(pos);
	}

	/**
	 * A reply without a location child still reaches the listener, with a result wrapping null.
	 */
	public void requestComplete(Request req, TPSElement reply) {
		TPSElement te = tpschild.getone(reply, "location");
		if (te != null) {
			DataLocation dataLoc = new DataLocation(te);
			if (dataLoc != null) {
				this.revGeocodeLocation = dataLoc.toLocation();
			}
		}
		//reset the handler state
		this.handler.clear();
		// Because the handler was cleared just before, the listener may start another request from
		// these callbacks.
		listener.onReverseGeocode(new RevGeocodeResultImpl(this.revGeocodeLocation),handler);
		listener.onRequestComplete(handler);
	}

	/**
	 * The handler stays marked in progress during the listener call here, in requestError and in
	 * requestTimedOut, and is cleared only afterwards.
	 */
	public void requestCancelled(Request req) {
		super.requestCancelled(req);
		listener.onRequestCancelled(this.handler);
		this.handler.clear();
	}

	public void requestError(Request req, NBException exception) {
		super.requestError(req, exception);
		listener.onRequestError(exception,this.handler);
		this.handler.clear();
	}

	/**
	 * Progress leaves the handler state unchanged.
	 */
	public void requestProgress(Request req, int progress) {
		super.requestProgress(req, progress);
		listener.onRequestProgress(progress,this.handler);
	}

	public void requestTimedOut(Request req) {
		super.requestTimedOut(req);
		listener.onRequestTimedOut(this.handler);
		//reset the handler state
		this.handler.clear();
	}

}
