package com.jalnetec.nb;

/**
 * Global status listener used to pass global errors e.g. connection, identification failure
 * 
 */

public interface NBGlobalListener {

    public void onError(Throwable error);

    public void onRequestStart();

    public void onConnectionOpen();

    public void onConnectionClose();

    /**
     * Check isIdenFailed on idenInfo to tell a client id from an error.
     */
    public void onIden(IdenInformation idenInfo);

}
