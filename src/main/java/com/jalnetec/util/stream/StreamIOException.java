/*
 * Carries an IOException's text as a StreamException message; only the string is kept, not the
 * exception itself.
 */
package com.jalnetec.util.stream;

import java.io.IOException;

/******************************************************************************/
/**
 * An exception wrapping a Java IOException, converted to a string.
 * 
 */

public class StreamIOException extends StreamException
{

    /*========================================================================*/
    public StreamIOException (String str)
    {
        super(str);
    }
    
    /*========================================================================*/
    public StreamIOException(IOException wrappee)
    {
        // toString already includes the message, so IOException("broken pipe") gives "IOException:
        // java.io.IOException: broken pipe:broken pipe".
        this("IOException: " + wrappee.toString() + ":" + 
             wrappee.getMessage());
    }

}
