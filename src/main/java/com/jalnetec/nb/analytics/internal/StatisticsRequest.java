package com.jalnetec.nb.analytics.internal;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.network.IRequestListener;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;

/**
 * An extension of <code>NBRequest</code> that allows a third party to intercept
 * all calls to a request's listener. StatisticsRequest passes all of its
 * callback calls to the actual request listener.
 * <p>
 * This class is for internal use only. Developers should not use this class.
 */
public abstract class StatisticsRequest extends NBRequest
{
    protected IRequestListener listener;

    public StatisticsRequest(IRequestListener listener)
    {
        this.listener = listener;
    }

    public void requestCancelled(Request req)
    {
        // The base NBRequest handles each callback first; only then is the same call passed on to
        // the wrapped listener, so the listener sees the request after the base class has
        // processed it.
        super.requestCancelled(req);
        listener.requestCancelled(req);
    }

    public void requestError(Request req, NBException e)
    {
        super.requestError(req, e);
        listener.requestError(req, e);
    }

    public void requestProgress(Request req, int progress)
    {
        super.requestProgress(req, progress);
        listener.requestProgress(req, progress);
    }

    public void requestTimedOut(Request req)
    {
        super.requestTimedOut(req);
        listener.requestTimedOut(req);
    }
}
