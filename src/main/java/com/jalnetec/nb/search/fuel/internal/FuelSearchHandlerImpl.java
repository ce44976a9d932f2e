/*
 * Runs one fuel search at a time over the network and reports its events to a FuelSearchListener.
 * startRequest builds a FuelSearchRequest with this handler as its listener. The request's network
 * callbacks then come back here, and the handler turns them into listener calls. The inherited
 * inProgress flag is shared by all methods: set on start, and cleared on completion, error,
 * timeout or cancel.
 */
package com.jalnetec.nb.search.fuel.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.data.DataProxMatch;
import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.nb.search.fuel.FuelSearchHandler;
import com.jalnetec.nb.search.fuel.FuelSearchListener;
import com.jalnetec.nb.search.fuel.FuelSearchParameters;
import com.jalnetec.tps.TPSElement;

/**
 * Internal implementation Class
 * @hide This class is internal Implementation of FuelSearchHandler
 */
public class FuelSearchHandlerImpl extends FuelSearchHandler implements IRequestListener {
	
	/**
	 * The request currently running, or null once it is cancelled or discarded.
	 */
	private FuelSearchRequest fuelSearchRequest;
	private FuelSearchListener fuelSearchListener;
	
	public FuelSearchHandlerImpl(FuelSearchListener fSListener, NBContext _ctx) {
		this.fuelSearchListener = fSListener;
	}
	
	public void startRequest(FuelSearchParameters param) {
		// Only one request may run at a time; a second call before a terminal callback or
		// cancelRequest fails fast.
		if (inProgress) {
			throw new IllegalStateException("Another request is in progress");
		}
		inProgress = true;
		fuelSearchRequest = new FuelSearchRequest(param, this);
		// The listener hears onRequestStart before start() runs, so it comes before any progress
		// or result callback.
		fuelSearchListener.onRequestStart(this);
		fuelSearchRequest.start();
	}
	
	public void cancelRequest() {
		// The flag is cleared before cancelling, so startRequest may be called again at once.
		inProgress = false;
		if (fuelSearchRequest != null) {
			fuelSearchRequest.cancel();
			fuelSearchRequest = null;
		}
	}
	
	public void requestCancelled(Request request) {
		fuelSearchListener.onRequestCancelled(this);
	}
	
	public void discard() {
		// The listener reference is also dropped after cancelling.
		cancelRequest();

		fuelSearchRequest = null;
		fuelSearchListener = null;
	}
	
	public void requestComplete(Request request, TPSElement reply) {
		try {
			// The flag is cleared before the listener is called, so a listener may start a new
			// search from inside onFuelSearch or onRequestComplete.
			inProgress = false;
			// The request is passed along with the reply so the parser can relate the POIs to the
			// search that asked for them.
			FuelSearchResultImpl fsResult = DataProxMatch.parseFuelPOIs(reply, fuelSearchRequest);
			// parse the result state
			fsResult.setResultState(parseState(reply));
			// parse the exhausted
			fsResult.setExhausted(parseExhausted(reply));
			// onFuelSearch always comes before onRequestComplete.
			fuelSearchListener.onFuelSearch(fsResult, this);
			fuelSearchListener.onRequestComplete(this);
		} catch (Exception e) {
			// When exceptions happened inside requestComplete, things maybe
			// ignored and difficult to debug, so we log here
			Debug.log("Internal Exception on Fuel Search Handling", 
					4L, 
					(byte) 2);
			Debug.log(e.getMessage(), 4L, (byte) 2);
			// Any exception from parsing or from the two callbacks above becomes onRequestError
			// with code 66. This can follow results already delivered.
			fuelSearchListener.onRequestError(new NBException(66, e), this);
		}
	}

	public void requestError(Request request, NBException error) {
		inProgress = false;
		fuelSearchListener.onRequestError(error, this);
	}

	/**
	 * Progress leaves the in-progress flag untouched, since the request is still running.
	 */
	public void requestProgress(Request request, int percentage) {
		fuelSearchListener.onRequestProgress(percentage, this);
	}

	public void requestTimedOut(Request request) {
		inProgress = false;
		fuelSearchListener.onRequestTimedOut(this);		
	}
}
