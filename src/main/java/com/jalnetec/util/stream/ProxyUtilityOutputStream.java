/*
 * Adapts a java.io.OutputStream to UtilityOutputStream: realwrite writes the whole array to it,
 * rethrowing IOException as StreamIOException, and close closes it.
 */
package com.jalnetec.util.stream;

import java.io.IOException;
import java.io.OutputStream;

/******************************************************************************/

/**
 * ProxyUtilityOutputStream mirrors the Java OutputStream
 * 
 */

public class ProxyUtilityOutputStream extends UtilityOutputStream
{
    
    private OutputStream dos;
    
    /*========================================================================*/
    public ProxyUtilityOutputStream (OutputStream wrappee)
    {
        super();
        
        dos = wrappee;
    }

    /*========================================================================*/
    protected void realwrite (byte[] b) throws StreamException
    {
        try
        {
            // No offset or length is taken, so callers must pass an array holding exactly the
            // bytes to send.
            dos.write(b);
        }
        catch (IOException ioe)
        {
            throw new StreamIOException(ioe);
        }
    }

    /*========================================================================*/
    public void close ()
    {
        try
        {
            // An IOException from close is dropped and close returns normally.
            dos.close();
        }
        catch (IOException ioe) { }        
    }

}
