/*
 * Adapts a UtilityInputStream to java.io.InputStream by turning its end-of-stream exception into
 * the -1 Java expects and wrapping any other StreamException in an IOException;
 * InflateUtilityInputStream uses it so ZInputStream can read a utility stream.
 */
package com.jalnetec.util.stream;

import java.io.IOException;
import java.io.InputStream;

/******************************************************************************/
/**
 * Wraps a UtilityInputStream as a regular InputStream.
 * 
 */

public class InputStreamFromUtility extends InputStream
{
    
    private UtilityInputStream uis;

    /*========================================================================*/
    public InputStreamFromUtility (UtilityInputStream base)
    {
        uis = base;
    }

    /*========================================================================*/
    public int read () throws IOException
    {
        int datum = -1;

        try
        {
            // Masking with 0xFF keeps a data byte in 0 to 255, so it is never confused with the -1
            // end marker.
            datum = uis.readByte() & 0xFF;
        }
        catch (StreamEOFException eof)
        {
            // Java wants us to return -1 then
        }
        catch (StreamException ouch)
        {
            throw new IOException("utility stream exception: " + ouch);
        }

        return datum;
    }
    
    /*========================================================================*/
    public int read (byte[] b, int off, int len) throws IOException
    {
        int nRead = -1;
        
        try
        {
            // UtilityInputStream.read turns a zero count from realread into StreamEOFException, so
            // that case also comes back as -1.
            nRead = uis.read(b,off,len);
        }
        catch (StreamEOFException eof)
        {
            // Java wants us to return -1 then
        }
        catch (StreamException ouch)
        {
            throw new IOException("utility stream exception: " + ouch);
        }

        return nRead;
    }

}
