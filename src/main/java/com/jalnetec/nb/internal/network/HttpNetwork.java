/*
 * Drives queued requests through a triage pass: an empty queue is signalled with setRequestsEmpty,
 * each request not yet pending is written out in its own Transaction, and any request that has
 * waited too long since lastReadTime is timed out and dropped. The requests vector, needTriage
 * flag and lastReadTime are shared with the TCPNetwork base. Triage holds this object's monitor,
 * and the output and timeout steps check for that monitor in debug network builds. Connection end
 * and close callbacks do nothing here.
 */
package com.jalnetec.nb.internal.network;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBGlobalListener;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.util.stream.StreamException;

import java.util.Enumeration;
import java.util.Vector;

public abstract class HttpNetwork extends TCPNetwork
{
    public void onConnectionEnd( NBException e )
    {
        /* unhandled */
    }
    public void onConnectionClose()
    {
        /* unhandled */
    }
    
    protected synchronized void triage()
    {
        // Cleared first so that anything run during this pass that sets it again makes the pass
        // repeat at the end.
        needTriage = false;
        
        if ( requests.isEmpty() )
        {
            setRequestsEmpty();
        }
        
        // A StreamException from output is dropped here so the timeout sweep below still runs in
        // the same pass.
        try
        {
            triageOutput();
        }
        catch ( StreamException ex )
        {
        }
        
        triageTimeout();
        

        
        if ( needTriage )
        {
            triage();
        }
    }

    protected void triageOutput() throws StreamException
    {
        if (BuildConfig.DEBUG_NETWORK)
        {
            assertSynchronized();
        }
        
        for ( Enumeration e = requests.elements(); e.hasMoreElements(); )
        {  
            Request req = (Request) e.nextElement();
            
            if ( !req.isPending() )
            {
                // Each request gets its own Transaction with the request's wait time; setPending
                // runs only if output succeeded, otherwise the request is reported with error code
                // 2000 and removed.
                Transaction txn = new Transaction( this, req.getRequestWaitTime() );
                try
                {
                    req.output( txn );
                    req.setPending();
                }
                catch ( Exception ex )
                {
                    req.onInternalError( new NBException(2000, ex) );
                    removeRequest(req);
                }
                txn.start();
            }
        }
    }

    protected void triageTimeout()
    {   
        if (BuildConfig.DEBUG_NETWORK)
        {
            assertSynchronized();
        }
        // Kept requests are copied into a fresh vector, in their original order, instead of being
        // removed while oldreqs is being enumerated.
        Vector oldreqs = requests;
        requests = new Vector();

        for ( Enumeration e = oldreqs.elements(); e.hasMoreElements(); )
        {
            Request req = (Request) e.nextElement();

            if ( req.pendingTooLong( lastReadTime ) )
            {
                req.onTimedout();
            }
            else
            {
                requests.addElement(req);
            }
        }
    }

    public void setNBInternalProxy(NBGlobalListener nbproxy)
    {
        this.nbproxy = nbproxy;
    }
}
