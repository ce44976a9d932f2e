/*
 * Base for output streams: write hands the array straight to the subclass's realwrite with no
 * buffering, and writeByte wraps one byte in a new one-element array and sends it through write,
 * so subclasses implement only realwrite and close.
 */
package com.jalnetec.util.stream;

/******************************************************************************/
abstract public class UtilityOutputStream
{

    /*========================================================================*/
    public void write (byte [] b) throws StreamException
    {
        realwrite(b);
    }

    /*========================================================================*/
    public void writeByte (byte b) throws StreamException
    {
        byte [] tmp = { b };
        write(tmp);
    }    
    
    /*========================================================================*/
    public abstract void close ();
    
    // writes b to the underlying destination; implemented by subclasses
    protected abstract void realwrite (byte [] b) throws StreamException;

}
