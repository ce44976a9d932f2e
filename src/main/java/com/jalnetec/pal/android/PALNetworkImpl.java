/*
 * Connection handler that passes every openConnection call to a SocketConnectionHandler made in
 * its constructor, and also exposes that inner handler.
 */
package com.jalnetec.pal.android;

import android.content.Context;

import com.jalnetec.nb.client.NetworkConfig;
import com.jalnetec.pal.android.network.SocketConnectionHandler;
import com.jalnetec.pal.network.IConnection;
import com.jalnetec.pal.network.IConnectionConfig;
import com.jalnetec.pal.network.IConnectionHandler;

import java.io.IOException;

class PALNetworkImpl implements IConnectionHandler {

    private IConnectionHandler socketConnectionHandler;
    
    private NetworkConfig netConfig;
    
    public NetworkConfig getNetworkConfig()
    {
    	return netConfig;
    }

    public PALNetworkImpl(Context appc) {
    	socketConnectionHandler = new SocketConnectionHandler(appc);
    }

    public IConnectionHandler getConnectionHandler() {
        return socketConnectionHandler;
    }

    /**
     * Exceptions from the socket handler pass through unchanged, and no state is kept here between
     * calls.
     */
    public IConnection openConnection(IConnectionConfig config)
            throws SecurityException, IOException {
        return socketConnectionHandler.openConnection(config);
    }
}
