/*
 * Reads one framed packet: a header byte, the name, a big-endian body length, then a body limited
 * to that length that is realized into an InboundPacketImpl. The header's low six bits hold the
 * name length minus one (1 to 64) and its top two bits the length-field size minus one (1 to 4);
 * header 0x45 gives a 6-byte name and a 2-byte length. The body is drained in finally so the next
 * frame starts aligned even if realize stops early or throws.
 */
package com.jalnetec.nb.internal.network;

import com.jalnetec.util.stream.LimitedUtilityInputStream;
import com.jalnetec.util.stream.StreamException;
import com.jalnetec.util.stream.UtilityInputStream;

class MuxInputStream
{
    private INetwork net;
    private UtilityInputStream in;

    public MuxInputStream( INetwork net, UtilityInputStream in )
    {
        this.net = net;
        this.in = in;
    }

    public void close()
    {
        in.close();
    }

    public InboundPacket input() throws StreamException
    {
        byte b = in.readByte();

        int namelen = parseNameLen( b );
        int bodylenlen = parseBodyLenLen( b );

        byte[] name = in.readBytes( namelen );
        int bodylen = parseBodyLen( in.readBytes( bodylenlen ) );

        LimitedUtilityInputStream body = new LimitedUtilityInputStream( in, bodylen );

        InboundPacket inp;
        try
        {
            inp = new InboundPacketImpl( net, name );
            inp.realize( body );
        }
        finally
        {
            body.drain();
        }
        return inp;
    }

    private int parseNameLen( byte b )
    {
        return ( b & 0x3f ) + 1;
    }

    private int parseBodyLenLen( byte b )
    {
        // Widened to 0..255 first so the shift yields 0..3 instead of sign-extended bits.
        int x = b;
        if (x < 0) x += 256;
        return (x >>> 6) + 1;
    }

    private int parseBodyLen( byte[] bs )
    {
        int x = 0;
        for ( int i = 0; i < bs.length; i++ )
        {
            // Big-endian: bytes 0x01 0x2C give 300.
            x = (x << 8) | ((int) bs[i] & 0xff);
        }
        return x;
    }
}
