/*
 * Contract that requests and packets rely on: queuing and cancelling requests, receiving decoded
 * inbound packets and their progress, connection callbacks, and supplying configuration,
 * templates, the connection handler and read block sizes.
 */
package com.jalnetec.nb.internal.network;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.client.NetworkConfig;
import com.jalnetec.pal.network.IConnectionConfig;
import com.jalnetec.pal.network.IConnectionHandler;
import com.jalnetec.tps.TemplateLibrary;

import java.io.InputStream;

public interface INetwork
{
    public void onConnectionError( NBException ex );
    public void onConnectionEnd( NBException ex );
    
    public void request( Request req );
    public void cancel( Request req);
    public void cancelPendingRequests();
    public void setConnectionType( String type );

    public void input( InboundPacket pkt );
    public void inputProgress( InboundPacket pkt );

    public byte[] getIdenInfo();
    public int getConnectionIdleTimeout();
    public int getTriagePeriod();
    public NetworkConfig getNetworkConfig();
    public TemplateLibrary getTemplateLibrary();
    public IConnectionHandler getConnectionHandler();
    public InputStream getTemplateStream();
    public IConnectionConfig getConectionConfig();
    public int getReadBlockSize();
    public int getReadBlockSize(String source);
    
    public void onConnectionClose();
    
    /**
     * ID byte value that marks an error packet; readers mask the signed byte with 0xff before
     * comparing.
     */
    public static final int ERROR_PACKET_ID = 0xff;
}
