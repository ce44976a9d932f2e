/*
 * Passes each chunk read from the wrapped stream through strutil.obsecureInPlace before returning
 * it, so callers see only the transformed bytes.
 */
package com.jalnetec.util.stream;

import com.jalnetec.tps.strutil;

/******************************************************************************/
/**
 * Obsecures the data as it is read.
 * 
 */

public class ObsecureUtilityInputStream extends FilterUtilityInputStream
{
    
    /*========================================================================*/
    public ObsecureUtilityInputStream (UtilityInputStream uis)
    {
        super(uis);
    }

    /*========================================================================*/
    protected int realread (byte [] b, int off, int num) 
    throws StreamException
    {
        int n = super.realread(b,off,num);
        // Only the n bytes actually read, starting at off, are handed over; the rest of b is left
        // as it was.
        strutil.obsecureInPlace(b,off,n);
        return n;
    }

}
