/*
 * Adapts a java.io.InputStream, or a byte array through ByteArrayInputStream, to
 * UtilityInputStream. realread maps Java's -1 to StreamEOFException and IOException to
 * StreamIOException, which is how end of stream enters the utility chain.
 */
package com.jalnetec.util.stream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/******************************************************************************/

/**
 * ProxyUtilityInputStream mirrors a Java InputStream.
 * 
 */

public class ProxyUtilityInputStream extends UtilityInputStream
{
    
    private InputStream dis;

    /*========================================================================*/
    public ProxyUtilityInputStream (InputStream wrappee)
    {
        dis = wrappee;
    }
    
    /*========================================================================*/
    public ProxyUtilityInputStream (byte [] b)
    {
        this(new ByteArrayInputStream(b));
    }

    /*========================================================================*/    
    protected int realread (byte[] b, int off, int len)
    throws StreamException
    {
        int retval = 0;

        try
        {
            retval = dis.read(b,off,len);
        }
        catch (IOException ioe)
        {
            throw new StreamIOException(ioe);
        }

        // The -1 must not be returned: readFully adds each count to its position, so -1 would move
        // it backwards.
        if (retval == -1)
            throw new StreamEOFException();

        return retval;
    }

    /*========================================================================*/
    public boolean eof ()
    {
        boolean eof = false;

        try
        {
            // available() only estimates what can be read without blocking, so true means nothing
            // is ready now; for a byte array it is the exact remainder. An IOException leaves the
            // answer false.
            eof = (dis.available() <= 0);
        }
        catch (IOException ioe) { }
        
        return eof;
    }

    /*========================================================================*/
    public void close ()
    {
        try
        {
            if (dis != null)
            {
                dis.close();
                // Clearing the reference makes a second close do nothing; if close throws, the
                // reference is kept.
                dis = null;
            }
        }
        catch (IOException ioe) { }            
    }

}
