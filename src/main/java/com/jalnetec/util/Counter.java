package com.jalnetec.util;

/** Strategy interface for a counter. */
interface Counter
{
   /** Return true if this implementation has ended.  This must return
       true forever once it returns true, regardless if another
       iteration is attempted after ended() returns true. */
   boolean ended();

   /** Return the next counter value. */
   int next();
}
