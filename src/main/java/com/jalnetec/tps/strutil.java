/*
 * Inverts every bit of a byte range, either in place or into a new array, so applying it twice
 * restores the bytes; stringEmpty treats null and "" alike.
 */
package com.jalnetec.tps;

public class strutil
{
  public static void obsecureInPlace(byte[] s, int off, int len)
  {
    for (int i=0; i<len; i+=1)
      s[off+i] ^= (byte)0xFF;
  }
  
  public static void obsecureInPlace(byte[] s)
  {
    obsecureInPlace(s, 0, s.length);
  }
  
  public static byte[] obsecure(byte[] s)
  {
    byte[] result = new byte[s.length];
    for (int i=0; i<s.length; i+=1)
      result[i] = (byte)((int)s[i] ^ 0xFF);
    return result;
  }
  
  public static boolean stringEmpty(String s) {
  	return (s == null) || (s.length()==0); 
  }
}
