package com.jalnetec.util.stream;

/******************************************************************************/
/**
 * The end of a utility stream was reached.
 * 
 */

public class StreamEOFException extends StreamException
{
}
