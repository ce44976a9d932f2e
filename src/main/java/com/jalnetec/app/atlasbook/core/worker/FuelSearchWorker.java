/*
 * Runs paged fuel searches through a FuelSearchHandler and forwards each callback to the current
 * listener as a status code with an optional reply. doFuelSearch builds fresh parameters from the
 * prepared position and route data every time, and marks the search as new. next and prev page
 * with parameters and a result supplied by the caller. Each reply carries the parameters from the
 * last doFuelSearch and is stamped with the type given to setSearchType.
 */
package com.jalnetec.app.atlasbook.core.worker;

import com.jalnetec.app.atlasbook.core.interfaces.SdkRequestListener;
import com.jalnetec.app.atlasbook.core.sdk.FuelSearchReply;
import com.jalnetec.app.atlasbook.core.sdk.NimExceptionReply;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.pal.IPAL;
import com.jalnetec.nb.search.fuel.FuelSearchHandler;
import com.jalnetec.nb.search.fuel.FuelSearchInformation;
import com.jalnetec.nb.search.fuel.FuelSearchListener;
import com.jalnetec.nb.search.fuel.FuelSearchParameters;
import com.jalnetec.pal.android.PALImpl;

public class FuelSearchWorker extends AbsCacheFeeder.NavInfoSearchWorker 
							implements FuelSearchListener{
	private FuelSearchParameters fParam;
	private SdkRequestListener listener;
	FuelSearchHandler fuelSearchHandler;	
	
	private IPAL pal;
	private volatile boolean canDelListener;
	
	public FuelSearchWorker(IPAL pal) {
		this.pal = pal;
	}
	
	/**
	 * Ignored while a request is running. prepareSearch must have run first, because
	 * packageParameter replaces the placeholder point with the prepared position.
	 */
	public void doFuelSearch(SdkRequestListener listener) {
		if ( fuelSearchHandler == null || !fuelSearchHandler.isRequestInProgress() ) {
			isNewSearch = true;
			this.listener = listener;
			canDelListener = false;
			GPSPoint searchPoint = new GPSPoint(0.000, 0.000);// placeholder; packageParameter sets the real position
			this.fParam = null;
			fParam = new FuelSearchParameters(searchPoint, "vzw-premium");
			packageParameter(fParam);
			
			// Type 21 narrows the search: it sets a different search source, adds extra filter
			// settings and asks for a desired count of 5.
			if (getSearchType() == 21) {
				fParam.setSearchSource((byte) 1);
				fParam.getSearchFilter().addSearchPair(new Pair("proxmatch", "1"));
				fParam.getSearchFilter().setResultStyle("carousel-lite");
				fParam.getSearchFilter().setSearchSource((byte) 1);
				fParam.setDesiredResultCount(5);
			}
			
			this.fuelSearchHandler = FuelSearchHandler.getHandler(this, (( PALImpl )pal).getNBContext());
			fuelSearchHandler.startRequest(fParam);
		}
	}
	public void next( SdkRequestListener lis, 
							FuelSearchParameters fuelParam,
							FuelSearchInformation fuelResult) {
		// Skipped, with no callback, when no search has been started yet or one is still running.
		if ( fuelSearchHandler != null && !fuelSearchHandler.isRequestInProgress() ) {
			this.isNewSearch = false;
			if ( lis != null ) {				
				this.listener = lis;
				this.canDelListener = false;
			}			
			fuelParam.setIterationCommand((byte) 2, fuelResult);
			fuelSearchHandler.startRequest(fuelParam);
		}
	}
	
	public void prev( SdkRequestListener lis,
			FuelSearchParameters fuelParam,
			FuelSearchInformation fuelResult) {
		if ( fuelSearchHandler == null || fuelSearchHandler.isRequestInProgress() ) {
			return;
		}
		if ( lis != null) {
			this.listener =lis;
			canDelListener = false;
		}
		fuelParam.setIterationCommand((byte) 3, fuelResult);
		// Unlike next, this leaves isNewSearch unchanged.
		fuelSearchHandler.startRequest(fuelParam);
	}
	
	public void cancel(SdkRequestListener lis) {
		if ( lis != null ) {
			this.listener = lis;
			canDelListener = false;
		}
		if ( fuelSearchHandler != null )
			fuelSearchHandler.cancelRequest();
	}
	
	@Override
	public void onFuelSearch(FuelSearchInformation fuelSearchResult,
			FuelSearchHandler handler) {
		Nimlog.i(this, "On Fuel search result");
		FuelSearchReply reply = new FuelSearchReply(fuelSearchResult);
		// This is always the parameters object built by doFuelSearch, even when the result came
		// from next or prev with other parameters.
		reply.setSearchParam( fParam );
		reply.setHasMore(fuelSearchResult.hasMoreResults());
		packageReply( reply );
		if ( listener != null )
			listener.requstStatusChanged(6, 0, reply );
	}
	
	@Override
	public void onRequestCancelled(NBHandler request) {
		Nimlog.i(this,"On Request cancelled");
		if ( listener != null )
			listener.requstStatusChanged(0, 0, null );
		listener = null;

	}

	@Override
	public void onRequestComplete(NBHandler request) {
		Nimlog.i(this,"On Req complete");
		if ( listener != null )
			listener.requstStatusChanged(1, 0, null );
		// Clears the listener only if a progress callback has arrived since the listener was last
		// set. For example, a paging call with a new listener sets the flag false, a progress
		// event sets it true, and completion then drops the listener. A request that completes
		// without any progress keeps it.
		if (canDelListener) {
			listener = null;
		}
	}

	@Override
	public void onRequestError(NBException exception, NBHandler request) {		
		Nimlog.i(this, "On Req error");
		if ( listener != null ) {
			NimExceptionReply reply=new NimExceptionReply(exception);
			listener.requstStatusChanged(3, 0, reply );
		}
		// Error, cancel and timeout always drop the listener, so a later next or prev with a null
		// listener reports to no one.
		listener = null;

	}

	@Override
	public void onRequestProgress(int percentage, NBHandler request) {
		Nimlog.i(this, "percentage " + percentage);
		if ( listener != null )
			listener.requstStatusChanged(2, percentage, null );
		canDelListener = true;
	}

	@Override
	public void onRequestStart(NBHandler request) {
		Nimlog.i(this, "On Req Start");
		if ( listener != null )
			listener.requstStatusChanged(4, 0, null );
	}

	@Override
	public void onRequestTimedOut(NBHandler request) {
		Nimlog.i(this, "On Req time out");		
		if ( listener != null )
			listener.requstStatusChanged(5, 0, null );
		listener = null;
	}
	
}
