/*
 * Decodes one packet body: a flags byte, an ID byte, then either raw error bytes when the ID is
 * the error ID, or a TPS document unpacked through the network's template library. The result
 * lands in fields that the is*Error checks classify, and each getter throws IllegalStateException
 * when the packet is not of the asked kind. luis is set only while realize runs, so getProgress
 * reports live stream progress during decoding and 1.0 before and after. Packets built from an
 * exception have no network, source or document.
 */
package com.jalnetec.nb.internal.network;

import com.jalnetec.nb.NBException;
import com.jalnetec.tps.MissingTemplateError;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.UnpackError;
import com.jalnetec.tps.Unpacker;
import com.jalnetec.tps.intpack;
import com.jalnetec.util.stream.BufferedUtilityInputStream;
import com.jalnetec.util.stream.FilterUtilityInputStream;
import com.jalnetec.util.stream.InflateUtilityInputStream;
import com.jalnetec.util.stream.LimitedUtilityInputStream;
import com.jalnetec.util.stream.StreamException;
import com.jalnetec.util.stream.UtilityInputStream;

import java.util.Enumeration;

public class InboundPacketImpl extends InboundPacket
{
    private INetwork net;

    private LimitedUtilityInputStream luis;
    private int len;

    private byte flags;
    private byte id;
    
    private Request req;
    private NBException internalError;
    private byte[] streamError;
    private TPSElement doc;
    private byte[] source;

    public InboundPacketImpl( INetwork net, byte[] source )
    {
        this.net = net;
        this.source = source;
    }

    public InboundPacketImpl( NBException ex )
    {
        this.internalError = ex;
    }

    protected void realize( LimitedUtilityInputStream in )
        throws StreamException
    {
        // luis is non-null only while another realize call on this packet is still reading.
        if ( luis != null )
        {
            throw new IllegalStateException( "realize called in parallel" );
        }

        try
        {
            luis = in;

            len = in.length();

            flags = in.readByte();
            id = in.readByte();

            // Masked because the byte is signed: 0xff is stored as -1.
            if ( ( id & 0xff ) == INetwork.ERROR_PACKET_ID )
            {
                streamError = in.read();
            }
            else
            {
                UtilityInputStream tin = proxyStream(in);

                try
                {
                    doc = Unpacker.unpack( net.getTemplateLibrary(), tin );
                }
                catch ( MissingTemplateError mte )
                {
                    // A missing template maps to code 14 and any other unpack failure to code 2;
                    // doc stays null in both cases.
                    internalError = new NBException(14);
                }
                catch ( UnpackError ue )
                {
                    internalError = new NBException(2);
                }
            }
        }
        finally
        {
            luis = null;
        }
    }

    private boolean isDeflated()
    {
        return ( flags & 0x1 ) != 0;
    }

    /**
     * Wrapping order matters: reads are buffered in blocks sized for this packet's source name,
     * the progress stream reports after each buffered read, and only then, for deflated bodies, is
     * an inflater layered on top.
     */
    private UtilityInputStream proxyStream( UtilityInputStream in ) throws StreamException
    {
        /* block the stream */
        in = new BufferedUtilityInputStream( in, net.getReadBlockSize(new String(source)) );
        in = new ProgressReportStream( in );
        if ( isDeflated() )
        {
            // The unsigned integer read here is discarded; it is only skipped before inflation
            // starts.
            intpack.uintunpack( in );
            in = new InflateUtilityInputStream( in );
        }
        return in;
    }

    class ProgressReportStream extends FilterUtilityInputStream
    {
        private final InboundPacketImpl owner = InboundPacketImpl.this;

        ProgressReportStream( UtilityInputStream in )
        {
            super( in );
        }

        protected int realread( byte[] b, int off, int len )
                throws StreamException
        {   
            int i = super.realread( b, off, len );
            // Reported after each read so the network can poll getProgress while luis is still
            // set.
            owner.reportProgress();
            return i;
        }
    }

    private void reportProgress()
    {
        net.inputProgress( this );
    }
    
    public byte[] getSourceName()
    {
        return source;
    }

    public boolean isError()
    {
        // True when the packet holds an internal error, carries the error ID, or has a document
        // that is not a normal reply.
        return isInternalError() || isStreamError() || isServerError();
    }
    
    public boolean isTimeout()
    {
        // A timeout is an internal error whose code is 2002.
        return internalError != null && internalError.getErrorCode() == 2002;
    }

    public boolean isInternalError()
    {
        return internalError != null;
    }

    public boolean isStreamError()
    {
        return ( getID() & 0xff ) == INetwork.ERROR_PACKET_ID;
    }

    public boolean isServerError()
    {
        // Any document named neither iden-receipt nor reply counts as a server error.
        return !isIdenReply() && !doc.getName().equals( "reply" );
    }

    private boolean isIdenReply()
    {
        return doc.getName().equals( "iden-receipt" );
    }

    /**
     * An iden-receipt document is returned as is; otherwise the reply wrapper is skipped and its
     * first child returned.
     */
    public TPSElement getReply()
    {
        if ( isError() ) throw new IllegalStateException( "no TPS document on error" );

        TPSElement doc;

        if ( isIdenReply() )
        {
            doc = this.doc;
        }
        else
        {
            /* skip the <reply> doc */
            Enumeration e = this.doc.enumChildren();
            if ( e.hasMoreElements() )
            {
                doc = (TPSElement) e.nextElement();
            }
            else
            {
                throw new IllegalStateException( "TPS reply document has no child" );
            }
        }

        return doc;
    }

    public NBException getInternalError()
    {
        if ( !isInternalError() )
        {
            throw new IllegalStateException( "not an internal error" );
        }
        return internalError;
    }

    public NBException getStreamError()
    {
        if ( !isStreamError() ) throw new IllegalStateException( "not a stream error" );
        // The raw error bytes read from the body are wrapped under error code 2.
        return new NBException( 2, streamError );
    }

    public NBException getServerError()
    {
        if ( !isServerError() ) throw new IllegalStateException( "not a server error" );

        return new NBException( NBException.getReplyErrorCode( doc ), doc );
    }

    public byte getID()
    {
        return id;
    }

    public float getProgress()
    {
        // luis is non-null only inside realize, so outside decoding the packet reports complete.
        return luis != null ? luis.getProgress() : 1.0f;
    }

    public Request getReq()
    {
        return req;
    }

    public void setReq( Request req )
    {
        this.req = req;
    }
    
    public int getInputSize()
    {
        return len;
    }
}
