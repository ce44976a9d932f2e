/*
 * Callbacks reporting how a request ended (reply document, error, timeout or cancellation) or how
 * far it has progressed.
 */
package com.jalnetec.nb.internal.network;

import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TPSElement;

public interface IRequestListener
{
    public void requestComplete( Request req, TPSElement doc );
    public void requestError( Request req, NBException ex );
    public void requestProgress( Request req, int requestID );
    public void requestTimedOut( Request req );
    public void requestCancelled( Request req );
}
