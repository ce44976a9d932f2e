/*
 * Opens socket connections only while the device reports at least one connected network, checked
 * through ConnectivityManager before each attempt.
 */
package com.jalnetec.pal.android.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalnetec.pal.network.IConnection;
import com.jalnetec.pal.network.IConnectionConfig;
import com.jalnetec.pal.network.IConnectionHandler;

import java.io.IOException;
import java.net.UnknownHostException;

public class SocketConnectionHandler  implements IConnectionHandler {

	private Context context;

	public SocketConnectionHandler(Context ctx) {
		context = ctx;
	}

  public IConnection openConnection(IConnectionConfig connectionConfig) throws SecurityException, IOException {

    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo[] = cm.getAllNetworkInfo();
    boolean networkExists = false;
    // A null network list counts as no network; once any entry is connected, the flag stays true
    // for the rest of the loop.
    if(null != networkInfo) {
	    for(NetworkInfo ni : networkInfo) {
		    if(networkExists || ni.isConnected()) {
		    	networkExists = true;
		    }
	    }
    }
    if(!networkExists)
    	throw new UnknownHostException("No network available");

    // The Android context is passed on to the connection along with the config.
    return new SocketConnection(connectionConfig, context);
  }

}
