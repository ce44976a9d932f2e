/*
 * Creates, on each call, a new connection handler that wraps a SocketConnectionHandler for the
 * given app context.
 */
package com.jalnetec.pal.android;

import android.content.Context;

import com.jalnetec.pal.network.IConnectionHandler;

public class NetworkPALFactory {

    public static IConnectionHandler getJ2SENetwork(Context appc) {
        return new PALNetworkImpl(appc);
    }
}
