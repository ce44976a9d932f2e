package com.jalnetec.util.stream;

import java.io.IOException;
import java.io.InputStream;

/******************************************************************************/
/**
 * Base clase for InputStreams which implements the single-byte read()
 * function in terms of the multiple-byte read().  A subclass of this only has
 * to implement the abstract read().
 * 
 */

public abstract class AbstractArrayInputStream extends InputStream
{

    /*========================================================================*/
    public int read () throws IOException
    {
        // Allocates a fresh one-byte buffer per call, so each single-byte read goes through the
        // subclass's three-argument read.
        int val = -1;
        byte [] buf = new byte[1];
        int len = read(buf);
        
        if (len != -1)
        {
            // Any count other than 1, including 0, is rejected, so a subclass must return -1 at
            // end of stream, never 0.
            if (len != 1)
                throw new IllegalArgumentException("single-byte read didn't");
            
            // Masking keeps the result in 0..255; a raw 0xFF byte would otherwise become -1 and
            // look like end of stream.
            val = buf[0] & 0xFF;
        }

        return val;
    }

    /*========================================================================*/
    public int read (byte [] buf) throws IOException
    {
        // Routes to the abstract three-argument read, so a subclass only implements that one.
        return read(buf,0,buf.length);
    }

    /*========================================================================*/
    abstract public int read(byte[] b, int off, int len) throws IOException;

}
