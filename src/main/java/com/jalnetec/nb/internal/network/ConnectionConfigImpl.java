/*
 * Adapts a NetworkConfig to IConnectionConfig, fixing host name and port at construction and
 * passing property lookups straight through.
 */
package com.jalnetec.nb.internal.network;

import com.jalnetec.nb.client.NetworkConfig;
import com.jalnetec.pal.network.IConnectionConfig;

public class ConnectionConfigImpl implements IConnectionConfig {

	private NetworkConfig netConfig;
    private String hostName;
    private int hostPort;


	/**
	 * Unless qaUpload is set, the host name gets the encoded authentication token as its first
	 * label, giving "<encoded token>.<configured host>". A port below 1, such as 0 or a negative
	 * value, falls back to 8128.
	 */
	public ConnectionConfigImpl(NetworkConfig config, boolean qaUpload) {
		netConfig = config;
		if (qaUpload) {
			hostName = netConfig.getHostName();
		}
		else {
			hostName = HashUtil.encodeToString(netConfig.getAuthenticationToken()) + "." + netConfig.getHostName();
		}
		hostPort = netConfig.getHostPort();
		if (hostPort < 1) {
			hostPort = 8128;
		}
	}

	public String getHostName() {
		return hostName;
	}

	public int getHostPort() {
		return hostPort;
	}

	public String getProperty(String p) {
		return netConfig.getProperty(p);
	}

	public boolean isEnabled(String p) {
		return netConfig.isEnabled(p);
	}

}
