/*
 * Adapts a routing request to the network layer. It reports the request type "nav", fills the
 * outgoing query from the route parameters and relays every network callback to a single
 * RouteHandlerImpl. When detour parameters are present, the query builder switches to the detour
 * form.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.nb.navigation.DetourParameters;
import com.jalnetec.nb.navigation.RouteParameters;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;

public class RouteRequest extends NBRequest {

	private RouteParameters routeParams;
	private RouteHandlerImpl handler;
	private DetourParameters detourParams;

	public RouteRequest(RouteParameters routeParams, RouteHandlerImpl handler) {
		this.routeParams = routeParams;
		this.handler = handler;
	}

	/**
	 * Delegates to the two-argument constructor and then stores the detour parameters; passing
	 * null gives the same behaviour as the plain constructor.
	 */
	public RouteRequest(RouteParameters routeParams, RouteHandlerImpl handler,
			DetourParameters detourParams) {
		this(routeParams, handler);
		this.detourParams = detourParams;
	}
	
	protected String getType() {
		return "nav";
	}
	
	public void loadTPSQuery(MutableTPSElement query) {
		if (this.detourParams != null) {
			TPSQueryBuilder.constructDetourQuery(routeParams, query, detourParams);
		}
		else {
			TPSQueryBuilder.constructNavQuery(routeParams, query);
		}
	}


	public void requestComplete(Request request, TPSElement root) {
		// The reply goes to onReply before requestComplete, so the handler already has the reply
		// root when it is told the request finished.
		handler.onReply(root);
		
		handler.requestComplete(request, root);
	}

	public void requestCancelled(Request request) {
		handler.requestCancelled(request);		
	}

	public void requestError(Request request, NBException nbe) {
		handler.requestError(request, nbe);
	}

	public void requestProgress(Request request, int progress) {
		handler.requestProgress(request, progress);
	}

	public void requestTimedOut(Request request) {
		handler.requestTimedOut(request);
	}
		
}
