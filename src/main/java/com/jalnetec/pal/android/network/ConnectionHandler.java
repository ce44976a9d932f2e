/*
 * Creates connections for a configuration, choosing HttpConnection when built with true and
 * SocketConnection otherwise; security and I/O failures while opening are printed and give null.
 */
package com.jalnetec.pal.android.network;

import com.jalnetec.pal.network.IConnection;
import com.jalnetec.pal.network.IConnectionConfig;
import com.jalnetec.pal.network.IConnectionHandler;

import java.io.IOException;

public class ConnectionHandler implements IConnectionHandler {
	boolean http = false;
	
	public ConnectionHandler(boolean http) {
		this.http = http;
	}
	
	public ConnectionHandler() {
		this(false);
	}

    public IConnection openConnection(IConnectionConfig connectionConfig) {
    	try {
    		return (!http) ? new SocketConnection(connectionConfig) : new HttpConnection(connectionConfig);
	} catch (SecurityException ex) {
		ex.printStackTrace();
    	} catch (IOException ex) {
		ex.printStackTrace();
	}
        // Callers get null, not an exception, when opening fails.
        return null;
    }
}
