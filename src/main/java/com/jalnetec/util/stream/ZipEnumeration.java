package com.jalnetec.util.stream;

import java.util.Enumeration;

/*****************************************************************************/
/**
 * Pairs the elements of two Enumerations, e.g. a list of names with a list
 * of values.  Ends when either Enumeration runs out.
 * 
 */

public class ZipEnumeration implements Enumeration
{

    private Enumeration en1;
    private Enumeration en2;
    
    /*========================================================================*/
    public ZipEnumeration (Enumeration en1, Enumeration en2)
    {
        this.en1 = en1;
        this.en2 = en2;
    }

    /*========================================================================*/
    public boolean hasMoreElements ()
    {
        // Both sides must have an element. Because && short-circuits, en2 is not queried once en1
        // is exhausted.
        return (en1.hasMoreElements() && en2.hasMoreElements());
    }

    /*========================================================================*/
    public Object nextElement ()
    {
        // Takes one element from each enumeration, always en1 first.
        return new Pair(en1.nextElement(),en2.nextElement());
    }
}
