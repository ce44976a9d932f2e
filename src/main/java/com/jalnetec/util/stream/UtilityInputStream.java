/*
 * Base for these streams: subclasses supply realread and close, and every other read is built on
 * read(byte[],int,int), which turns a zero count from realread into StreamEOFException. Callers of
 * read therefore see end of stream as that exception rather than a 0 count. On top of it come
 * whole-buffer, single-byte, zero-terminated string and read-everything helpers.
 */
package com.jalnetec.util.stream;

import com.jalnetec.tps.intpack;

import java.io.ByteArrayOutputStream;

/******************************************************************************/
/**
 * Base class for classes that wish to provide a Java InputStream-like
 * Interface but that don't inherit directly from InputStream.
 *
 */

abstract public class UtilityInputStream
{
    /**
     * One-byte scratch array reused by readByte and readCString so no array is made per byte; all
     * calls on one instance share it.
     */
    byte [] reusableByteArray;
    
    /*========================================================================*/
    public UtilityInputStream()
    {
    	super();
    	reusableByteArray = new byte[1];
    }

    /*========================================================================*/
    public int read (byte [] b, int off, int num) throws StreamException
    {
        int n = realread(b,off,num);
        // Subclasses may signal the end either by throwing StreamEOFException or by returning 0;
        // both reach callers as the exception.
        if (n == 0)
            throw new StreamEOFException();
        
        return n;
    }

    /*========================================================================*/
    public int read (byte [] b) throws StreamException
    {
        return read(b,0,b.length);
    }

    /*========================================================================*/
    public int read (byte [] b, int off) throws StreamException
    {
        return read(b,off,b.length-off);
    }

    /*========================================================================*/
    public byte [] read () throws StreamException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Reads in 500-byte chunks until end of stream; an empty stream gives an empty array, and
        // any other StreamException propagates, losing the bytes gathered so far.
        byte [] buf = new byte[500];
        boolean eof = false;
        int n = 0;      // number of bytes read this call

        while (!eof)
        {
            try
            {
                n = read(buf);
            }
            catch (StreamEOFException eofe)
            {
                eof = true;
            }

            if (!eof)
                baos.write(buf,0,n);
        }

        return baos.toByteArray();
    }

    /*========================================================================*/
    public byte readByte () throws StreamException
    {
        readFully(reusableByteArray);
        return reusableByteArray[0];
    }

    /*========================================================================*/
    public void readFully (byte [] buf) throws StreamException
    {
        // Each read returns at least one byte or throws, so the loop ends; end of stream midway
        // throws and leaves buf partly filled. An empty buf reads nothing.
        for (int done = 0; done < buf.length; )
            done += read(buf,done);
    }
    
    /*========================================================================*/
    public byte [] readBytes (int n) throws StreamException
    {
        byte [] buf = new byte[n];
        readFully(buf);
        return buf;
    }

    /*========================================================================*/
    public void drain () throws StreamException
    {
        try
        {
            // Stops only on StreamEOFException; any other StreamException propagates out of drain.
            for (;;)
                readByte();
        }
        catch (StreamEOFException eofe) {   }
    }

    /*========================================================================*/
    public String readCString () throws StreamException
    {
        StringBuffer sb = new StringBuffer();
        
        for (;;)
        {
            readFully(reusableByteArray);
            // The zero terminator is consumed but not added; each other byte becomes the char 0 to
            // 255, so 0xE9 gives 'é'.
            if (reusableByteArray[0] == 0)
                break;
            else
                sb.append((char)(reusableByteArray[0] & 0xFF));
        }

        return sb.toString();
    }

    /*========================================================================*/
    public long readBEuint (int n) throws StreamException
    {
        byte b[] = readBytes(n);
        return intpack.beunpack(b);
    }

    /*========================================================================*/
    abstract public void close ();

    // reads up to len bytes into b at off; implemented by subclasses
    abstract protected int realread (byte [] b, int off, int len)
    throws StreamException;

}
