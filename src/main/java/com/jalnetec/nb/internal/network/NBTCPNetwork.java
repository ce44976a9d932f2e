package com.jalnetec.nb.internal.network;

import com.jalnetec.nb.client.IClientConfig;
import com.jalnetec.nb.client.NetworkConfig;
import com.jalnetec.nb.pal.IPAL;
import com.jalnetec.pal.network.IConnectionConfig;
import com.jalnetec.pal.network.IConnectionHandler;
import com.jalnetec.tps.TPSElement;

import java.io.InputStream;

/**
 * Opens and maintains a <code>TCPNetwork</code> connection used in communicating
 * with the NB servers; configuration information is extracted from the input
 * <code>IClientConfig</code>.
 */

public class NBTCPNetwork extends TCPNetwork {
	private IPAL palNetwork;

	private IClientConfig clientConfig;

	private NetworkConfig config;

	private IConnectionConfig connectionConfig;

	/**
	 * Constructor
	 * 
	 * @param palNetwork
	 *            The network PAL to be used by this <code>NBTCPNetwork</code>
	 * @param clientConfig
	 *            The config information associated with the client
	 */
	public NBTCPNetwork(IPAL palNetwork, IClientConfig clientConfig) {
		// Defaults to a regular connection, not one for QA uploads.
		this(palNetwork, clientConfig, false);
	}

	/**
	 * Constructor
	 * 
	 * @param palNetwork
	 *            The network PAL to be used by this <code>NBTCPNetwork</code>
	 * @param clientConfig
	 *            The config information associated with the client
	 * @param isUpload
	 *            Whether the connection is used for QA uploads
	 */
	public NBTCPNetwork(IPAL palNetwork, IClientConfig clientConfig, boolean isUpload) {
		this.palNetwork = palNetwork;
		this.clientConfig = clientConfig;
		// The NetworkConfig is fetched once; port, iden and connection config all read this same
		// instance.
		config = clientConfig.getNetworkConfig();
		// The connection config is built once per network, so isUpload cannot change afterwards.
		connectionConfig = new ConnectionConfigImpl(config, isUpload);
	}

	protected TPSElement getIdenTPSBody() {
		// Whether a v4 or v5 iden is built is decided from the client config given at
		// construction.
		return NBNetworkCommon.getIdenTPSBody(this.clientConfig);
	}

	/**
	 * Synchronized so concurrent callers enter super.request one at a time on this network.
	 */
	public synchronized void request(Request req) {
		super.request(req);
	}

	/**
	 * Gets the server port number to connect to
	 * 
	 * @return
	 * 		the server port number to connect to
	 */
	public int getServerPort() {
		return config.getHostPort();
	}

	/**
	 * Gets the config information used in opening this
	 * <code>NBTCPNetwork</code>
	 * 
	 * @return
	 * 		the config information used in opening this
	 *         <code>NBTCPNetwork</code>
	 */
	public NetworkConfig getNetworkConfig() {
		return config;
	}

	public IConnectionHandler getConnectionHandler() {
		return palNetwork.getConnectionHandler();
	}

	public InputStream getTemplateStream() {
		return clientConfig.getTemplateStream();
	}

	public IConnectionConfig getConectionConfig() {
		return connectionConfig;
	}
}
