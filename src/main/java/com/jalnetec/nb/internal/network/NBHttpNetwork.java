/*
 * Concrete HTTP network that takes its network settings and template stream from the client
 * configuration and its connection handler from the platform layer. The connection configuration
 * is built once in the constructor from the network settings and the QA-upload flag, which the
 * two-argument constructor sets to false. request holds this object's monitor, the same one triage
 * holds, so a request cannot be added in the middle of a triage pass.
 */
package com.jalnetec.nb.internal.network;

import com.jalnetec.nb.client.IClientConfig;
import com.jalnetec.nb.client.NetworkConfig;
import com.jalnetec.nb.pal.IPAL;
import com.jalnetec.pal.network.IConnectionConfig;
import com.jalnetec.pal.network.IConnectionHandler;
import com.jalnetec.tps.TPSElement;

import java.io.InputStream;

public class NBHttpNetwork extends HttpNetwork
{
    private NetworkConfig config;
    private IConnectionConfig connectionConfig;
    
    private IPAL palNetwork;
    
    private IClientConfig clientConfig;

    public NBHttpNetwork( IPAL palNetwork, IClientConfig clientConfig )
    {
        this(palNetwork, clientConfig, false);
    }

    public NBHttpNetwork( IPAL palNetwork, IClientConfig clientConfig, boolean isQAUpload )
    {
        this.palNetwork = palNetwork;
        this.clientConfig = clientConfig;

        // Read once; the connection configuration below is built from this same object.
        config = clientConfig.getNetworkConfig();
        connectionConfig = new ConnectionConfigImpl(config, isQAUpload);
    }
    
    protected TPSElement getIdenTPSBody() {
        // The identification body is built by shared code from the client configuration.
        return NBNetworkCommon.getIdenTPSBody(clientConfig);
    }   

    public synchronized void request( Request req )
    {
        super.request( req );
    }

    public int getServerPort()
    {
        return config.getHostPort();
    }
    
    public NetworkConfig getNetworkConfig()
    {
        return config;
    }
    
    public IConnectionHandler getConnectionHandler()
    {
        return palNetwork.getConnectionHandler();
    }

    public InputStream getTemplateStream()
    {
        return clientConfig.getTemplateStream();
    }

    public IConnectionConfig getConectionConfig()
    {
        return connectionConfig;
    }
}
