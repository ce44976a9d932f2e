package com.jalnetec.util.stream;

/******************************************************************************/
/**
 * The two elements ZipEnumeration takes together, one from each Enumeration.
 * 
 */

public class Pair
{
    public final Object first;
    public final Object second;

    /*========================================================================*/
    public Pair (Object first, Object second)
    {
        this.first = first;
        this.second = second;
    }
}
