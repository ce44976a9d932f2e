/*
 * Buffers reads from a wrapped UtilityInputStream: realread goes to bread, which copies from the
 * internal array and calls fill to reload it from the wrapped stream only once it is empty. The
 * fields have and offset mark the unread part of buf, and a call returns at most what is buffered,
 * so short reads are normal.
 */
package com.jalnetec.util.stream;

public class BufferedUtilityInputStream extends FilterUtilityInputStream
{
    private byte [] buf;
    private int have;
    private int offset;
    
    /*========================================================================*/
    public BufferedUtilityInputStream (UtilityInputStream uis, int bufSize)
    {
        super(uis);
        buf = new byte[bufSize];
        have = 0;
        offset = 0;
    }
    
    /*========================================================================*/
    protected int realread (byte [] b, int off, int num) 
    throws StreamException
    {
        return bread(b,off,num);
    }


    /*========================================================================*/
    protected int bread (byte [] b, int off, int num) // buffered read
    throws StreamException
    {
        int n;

        if (have > 0)
        {
            // Example: with bufSize 8 and num 3, a fill loads 8 bytes, 3 are copied, and have
            // becomes 5 with offset 3.
            n = Math.min(have,num);
            System.arraycopy(buf,offset,b,off,n);
            have -= n;
            offset += n;
        }
        else
        {
            // refill buffer then try again
            fill();
            // A zero count after a refill is returned as is, and UtilityInputStream.read turns it
            // into StreamEOFException; otherwise the recursive call takes the copy branch.
            n = (have > 0) ? bread(b,off,num) : have;
        }

        return n;
    }
    
    /*========================================================================*/
    private void fill () throws StreamException
    {
        if (have > 0)
            throw new IllegalStateException("fill requires empty buffer");

        have = super.realread(buf,0,buf.length);
        offset = 0;
    }
    
    /*========================================================================*/
    public void close ()
    {
        buf = null;
        super.close();
    }

}
