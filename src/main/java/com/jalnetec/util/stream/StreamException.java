/*
 * Checked exception for failures on a utility stream; StreamEOFException extends it, so callers
 * that catch this type also catch end-of-stream.
 */
package com.jalnetec.util.stream;

/******************************************************************************/
/**
 * Failure while reading or writing a utility stream.
 * 
 */

public class StreamException extends Exception
{
    /*========================================================================*/
    public StreamException ()
    {
        super();
    }

    /*========================================================================*/
    public StreamException (String str)
    {
        // The text becomes the Throwable detail message that getMessage returns; the no-argument
        // form leaves it null.
        super(str);
    }
}
