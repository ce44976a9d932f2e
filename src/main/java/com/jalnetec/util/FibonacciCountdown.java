package com.jalnetec.util;

/** Count down Fibonacci numbers starting from less than the given
    value. */
class FibonacciCountdown implements Counter
{
   private int prev = 1;
   private int curr = 1;

   /**
    * Afterwards curr is the first Fibonacci number >= val and prev is the one before it. Example:
    * val 10 gives curr 13 and prev 8, so next() yields 8, 5, 3, 2, 1. If val <= 1, ended() is true
    * at once.
    */
   public FibonacciCountdown(int val)
   {
      // Initialize the counter
      while (curr < val)
      {
         // Advance
         curr += prev;
         prev = curr - prev;
      }
   }

   public boolean ended() { return curr <= 1; }
   public int next()
   {
      advance();
      return curr;
   }
   private void advance()
   {
      // Move to the previous one in the sequence
      prev = curr - prev;
      curr -= prev;
   }
}
