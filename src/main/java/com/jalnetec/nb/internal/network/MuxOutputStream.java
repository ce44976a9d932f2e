/*
 * Writes frames in the format MuxInputStream reads: a header byte packing the name length and
 * length-field size, the target name, a minimal big-endian body length, then the body. The four
 * writes happen while holding the lock on the output stream so frames from different threads never
 * interleave. close ignores any error and clears the stream reference.
 */
package com.jalnetec.nb.internal.network;

import com.jalnetec.tps.intpack;
import com.jalnetec.util.stream.StreamException;
import com.jalnetec.util.stream.UtilityOutputStream;

class MuxOutputStream
{
    private INetwork net;
    private UtilityOutputStream out;

    MuxOutputStream( INetwork net, UtilityOutputStream out )
    {
        this.net = net;
        this.out = out;
    }
    
    protected void output( byte[] target, byte[] body) throws StreamException
    {
        // The name length is stored minus one in six bits, so 64 is the largest that fits.
        if ( target.length > 64 )
        {
            throw new IllegalArgumentException( "mux name len must be <= 64" );
        }

        byte[] bodylen = consBodyLength( body.length );
        
        synchronized ( out )
        {
            out.writeByte( consLengthsByte( target.length, bodylen.length ) );
            out.write( target );
            out.write( bodylen );
            out.write( body );
        }
    }

    protected void output( String target, byte[] body) throws StreamException
    {
        output(target.getBytes(), body);
    }
    
    private byte consLengthsByte( int namelen, int bodylenlen )
    {
        // Name length 6 and length field 2 give (1 << 6) | 5 = 0x45.
        return ( byte ) ( ( ( bodylenlen - 1 ) << 6 ) | ( namelen - 1 ) );
    }

    private byte[] consBodyLength( int bodylen )
    {
        byte[] bytes;

        /* fixed length, 4 octets */
        bytes = intpack.bepack( bodylen, 4 );
        // The length is packed into four big-endian bytes and leading zero bytes are trimmed: 300
        // becomes 00 00 01 2C, then 01 2C.
        int i = countLeadingBytes( bytes, 0 );
        if ( i > 0 )
        {
            // An all-zero length keeps a single zero byte, since the header can only describe
            // fields of one to four bytes.
            if ( i == bytes.length )
            {
                bytes = new byte[1];
            }
            else
            {
                byte[] trimmed = new byte[bytes.length - i];
                System.arraycopy( bytes, i, trimmed, 0, trimmed.length );
                bytes = trimmed;
            }
        }
        
        return bytes;
    }

    private int countLeadingBytes( byte[] bs, int value )
    {
        int i = 0;
        for ( ; i < bs.length; i++ )
        {
            if (bs[i] != value)
            {
                break;
            }
        }
        return i;
    }
    
    public void close()
    {
        if ( out != null )
        {
            try
            {
                out.close();
            }
            catch ( Throwable t )
            {
                // ignore
            }
        }
        // Cleared so a second close skips the stream.
        out = null;
    }

}
