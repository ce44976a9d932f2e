/*
 * Abstract view of one received packet: realize fills it by reading a length-limited body, and the
 * accessors then expose the reply document or one of the error kinds. createExceptionPacket wraps
 * an NBException as a packet that reports an internal error without reading any stream.
 */
package com.jalnetec.nb.internal.network;

import com.jalnetec.nb.NBException;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.util.stream.LimitedUtilityInputStream;
import com.jalnetec.util.stream.StreamException;

public abstract class InboundPacket
{

    public static InboundPacket createExceptionPacket( NBException ex )
    {
        return new InboundPacketImpl( ex );
    }

    /**
     * Must be called before any accessor; reads the whole packet from a stream limited to its
     * body.
     */
    protected abstract void realize( LimitedUtilityInputStream in) throws StreamException;

    public abstract NBException getStreamError();
    public abstract TPSElement getReply();

    public abstract boolean isInternalError();
    public abstract boolean isStreamError();
    public abstract boolean isServerError();
    public abstract boolean isTimeout();

    public abstract NBException getInternalError();
    public abstract NBException getServerError();

    public abstract byte getID();
    public abstract boolean isError();

    public abstract float getProgress();
    public abstract Request getReq();
    public abstract void setReq( Request req );
    public abstract byte[] getSourceName();

    public abstract int getInputSize();
    
}
