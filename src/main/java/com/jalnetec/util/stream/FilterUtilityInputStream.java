package com.jalnetec.util.stream;

/******************************************************************************/
/**
 * Base class for UtilityInputStreams that wrap other streams, much like the
 * filter classes of java.io.  A class can add functionality to a stream
 * by deriving from this and possibly adding an actual Stream of its own.
 * 
 */

public class FilterUtilityInputStream extends UtilityInputStream
{
    
    private UtilityInputStream uis;

    /*========================================================================*/
    public FilterUtilityInputStream (UtilityInputStream wrappee)
    {
        uis = wrappee;
    }

    /*========================================================================*/
    protected int realread (byte [] b, int off, int num)
    throws StreamException
    {
        // Calls the wrapped stream's realread, not its read, so the zero-byte EOF check in
        // UtilityInputStream.read runs only at the outermost stream.
        return uis.realread(b,off,num);
    }

    /*========================================================================*/
    public void close ()
    {
        // Closing a filter always closes the stream it wraps.
        uis.close();
    }
    
}
