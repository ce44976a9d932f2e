/*
 * Turns SearchParameters into a "proxpoi" TPS query and relays network events to an
 * IRequestListener. When the request is sent, loadTPSQuery fills the query element. It attaches
 * the position, an optional bounding box, the iteration command, the search filter and the scheme.
 * Route, language and flag elements are added only when the parameters ask for them. Event
 * callbacks run the NBRequest handling first, then pass the same event to the listener, except
 * requestComplete, which only forwards.
 */
package com.jalnetec.nb.search.internal;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.DataPoint;
import com.jalnetec.nb.internal.data.DataPosition;
import com.jalnetec.nb.internal.data.TPSUtil;
import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.nb.search.SearchParameters;
import com.jalnetec.pal.gps.Position;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsint;
import com.jalnetec.tps.attrio.tpsstr;

/**
 * Builds a "proxpoi" query from search parameters and forwards the
 * request events to the given listener.
 */
public class ProxPOISearchRequest extends NBRequest {
	/**
	 * Wire values for the iter-command "command" attribute chosen in setIterCommand.
	 */
	public static final String ITER_NEXT = "next";
	public static final String ITER_PREV = "prev";
	public static final String ITER_START = "start";
	private int searchQueryID;
	private IRequestListener listener;
	private SearchParameters proxPOIParam;

	/**
	 * constructs a ProxPOISearchRequest instance.
	 * @param proxParam search parameters, check <b>SearchParameters</b> for details.
	 * @see SearchParameters
	 */
	protected ProxPOISearchRequest(SearchParameters proxParam, IRequestListener listener) {
		this.listener = listener;
		this.proxPOIParam = proxParam;
	}

	/**
	 * Names the query type sent for this request.
	 */
	protected String getType()
	{
		return "proxpoi";
	}
	
	/**
	 * Order of attachment: position, box, iter-command, filter, then scalar attributes, then empty
	 * flag elements.
	 */
	public void loadTPSQuery(MutableTPSElement te) {
		setPosition(te);
		setBoundary(te);
		setIterCommand(te);

		// SearchFilter parameters
		if(proxPOIParam.getSearchFilter() != null){
			te.attach(TPSUtil.buildTPS(proxPOIParam.getSearchFilter()));
		}

		tpsstr.set(te, "scheme", proxPOIParam.getScheme());


		byte[] routeID = proxPOIParam.getRouteID();

		if (routeID != null) {
			// The maneuver attribute is only meaningful with a route. It is sent only when a route
			// ID exists and the maneuver number is not -1.
			te.setAttr("route-id", routeID);

			if (proxPOIParam.getManeuverNumber() != -1) {
				tpsint.set(te, "maneuver", proxPOIParam.getManeuverNumber());
			}
		}

		if (proxPOIParam.getLanguage() != null)
			tpsstr.set(te, "language", proxPOIParam.getLanguage());

		// Each flag is sent as an empty child element whose presence alone requests the feature.
		if (proxPOIParam.wantPremium())
		{
			MutableTPSElement positionElement = new MutableTPSElement("want-premium-placement");
			te.attach(positionElement);
		}
	
		if (proxPOIParam.wantEnhanced())
		{
			MutableTPSElement positionElement = new MutableTPSElement("want-enhanced-pois");
			te.attach(positionElement);
		}
	
		if (proxPOIParam.wantFormatted())
		{
			MutableTPSElement positionElement = new MutableTPSElement("want-formatted");
			te.attach(positionElement);
		}		
	}

	private void setPosition(MutableTPSElement te){
		// The position is required here; a null position would fail at getPositionType.
		Position position = proxPOIParam.getPosition();
		// set position
		te.attach(DataPosition.buildTPS(position));

		// if the position is a directed position (type 2) then attach directed element
		if (position.getPositionType() == 2)
		{
			MutableTPSElement positionElement = new MutableTPSElement("directed");
			te.attach(positionElement);
		}
	}
	
	private void setBoundary(MutableTPSElement te){
		// The box is sent only when both corners are set. If only one is set, no box is sent.
		if ((proxPOIParam.getTopLeftBoundaryPoint() != null
				&& proxPOIParam.getBottomRightBoundaryPoint() != null ))
		{
			MutableTPSElement boxElement = new MutableTPSElement("box");
			te.attach(boxElement);
			// Child order matters to the box: top-left first, then bottom-right.
			boxElement.attach(DataPoint.createTPS(proxPOIParam.getTopLeftBoundaryPoint()));
			boxElement.attach(DataPoint.createTPS(proxPOIParam.getBottomRightBoundaryPoint()));
		}
	}
	
	private void setIterCommand(MutableTPSElement te){
		MutableTPSElement iterCmdElement = new MutableTPSElement("iter-command");
		te.attach(iterCmdElement);
		// The opaque iteration state from the previous reply is echoed back so the server can
		// continue from it.
		iterCmdElement.setAttr("state", (byte[]) proxPOIParam.getIterationState());
		String searchCommand = ITER_START;
		// iteration command 2 is next, 3 is previous
		if (proxPOIParam.getIterationCommand() == 2) {
			searchCommand = ITER_NEXT;
		}
		else if (proxPOIParam.getIterationCommand() == 3) {
			searchCommand = ITER_PREV;
		}
		tpsstr.set(iterCmdElement, "command", searchCommand);
		// Page size requested from the server.
		tpsint.set(iterCmdElement, "number", proxPOIParam.getDesiredResultCount());
	}
	
	
	public void requestComplete(Request request, TPSElement reply) {
		// The NBRequest completion handling is not called here; only the listener receives the
		// reply.
		listener.requestComplete(request, reply);
	}

	public void requestCancelled(Request request)
	{
		// Base handling runs first so request state is settled before the listener reacts.
		super.requestCancelled(request);
		listener.requestCancelled(request);
	}

	public void requestError(Request request, NBException error)
	{
		super.requestError(request, error);
		listener.requestError(request, error);
	}

	public void requestProgress(Request request, int percentage)
	{
		super.requestProgress(request, percentage);
		listener.requestProgress(request, percentage);
	}

	public void requestTimedOut(Request request)
	{
		super.requestTimedOut(request);
		listener.requestTimedOut(request);		
	}

	/**
	 * @return Returns the searchQueryID.
	 */
	public int getSearchQueryID() {
		return searchQueryID;
	}

}
