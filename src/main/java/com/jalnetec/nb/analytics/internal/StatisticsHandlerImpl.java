package com.jalnetec.nb.analytics.internal;

import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandlerListener;
import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.TPSElement;

/**
 * Shares the listener plumbing of statistics handlers. Subclasses implement requestComplete.
 */
public abstract class StatisticsHandlerImpl extends StatisticsHandler 
	implements IRequestListener { 

	protected boolean inProgress;	
	protected NBHandlerListener listener;
	
	public StatisticsHandlerImpl(NBHandlerListener listener, NBContext nbContext) {
		super();
		// The context is checked here but not stored.
		if (listener == null || nbContext == null || !nbContext.isValid()) {
			throw new IllegalArgumentException("Input parameter(s) are invalid");
		}
		this.listener = listener;
	}
	
    /**
     * Sent when request is cancelled without an error.
     */
    public void requestCancelled(Request request) {
    	// The flag is cleared before the listener runs, so from inside the callback
    	// isRequestInProgress() is already false and a new request can start.
    	inProgress = false;
    	listener.onRequestCancelled(this);
    }

    /**
     * Called when the request encountered an error.
     * @param error An exception that occurred while processing the request.
     */
    public void requestError(Request request, NBException error) {
    	inProgress = false;
    	listener.onRequestError(error, this);
    }

    /**
     * Sent in intervals while processing the request.
     *
     * @param percentage Indicates optionally the progress of this request.
     */
    public void requestProgress(Request request, int percentage) {
    	// Progress leaves inProgress unchanged.
    	listener.onRequestProgress(percentage, this);
    }

    /**
     * Called when request times out.
     */
    public void requestTimedOut(Request request) {
    	inProgress = false;
    	listener.onRequestTimedOut(this);    	
    }

    public void discard() {
    }

    public boolean isRequestInProgress() {
        return inProgress;
    }
    
    /**
     * Subclasses must clear inProgress here themselves, since nothing in this class clears it on
     * completion.
     */
    public abstract void requestComplete(Request request, TPSElement reply);

}
