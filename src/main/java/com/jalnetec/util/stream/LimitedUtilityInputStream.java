package com.jalnetec.util.stream;

/******************************************************************************/
/**
 * LimitedUtilityInputStream allows reading only a specific amount of data
 * from another UtilityInputStream.  This is included in the library to
 * simplify parsing of structures where length is prepended to the data.
 * 
 */

public class LimitedUtilityInputStream extends FilterUtilityInputStream
{
    private int len;
    private int left;
    
    /*========================================================================*/
    public LimitedUtilityInputStream (UtilityInputStream uis, int limit)
    {
        // The limit is checked after super(), so a negative limit is rejected only once the
        // wrapper is already built.
        super(uis);

        if (limit < 0)
            throw new IllegalArgumentException("negative length");
        
        len = limit;
        left = len;
    }

    /*========================================================================*/
    protected int realread (byte [] b, int off, int num)
    throws StreamException
    {
        /*
         * Read only the (lesser) number of bytes requested or left in our
         * limit.  When we reach zero, throw EOF.
         */
        if (left == 0)
            throw new StreamEOFException();

        // Asks for at most the remaining allowance; the wrapped stream may still return fewer
        // bytes.
        int n = super.realread(b,off,((left < num) ? left : num));

        left -= n;
        if (left < 0)
            throw new IllegalStateException("negative number of bytes left");

        return n;
    }

    /*========================================================================*/
    public float getProgress ()
    {
        // Fraction already consumed. A limit of 200 with 50 left gives 150/200 = 0.75. A limit of
        // 0 gives 0/0, which is NaN.
        return (float)(len-left) / (float)len;
    }

    /*========================================================================*/
    public int length ()
    {
        return len;
    }
    
}
