/*
 * Stores non-negative longs as minimal big-endian byte strings, with no leading zero bytes and at
 * least one byte, and reads them back; set and get wrap pack and unpack.
 */
package com.jalnetec.tps.attrio;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;

import java.io.ByteArrayOutputStream;

public class tpsulong
{
  public static void set(MutableTPSElement te, String name, long x)
  {
    te.setAttr(name, pack(x));
  }
  
  public static long get(TPSElement te, String name)
  {
    return unpack(te.getAttr(name));
  }
  
  public static byte[] pack(long x)
  {
    if (x < 0) throw new IllegalArgumentException("uintpack arg is negative");

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    do {
      int i = (int)(0xFF&x);
      x = x>>8;
      baos.write(i);
    } while (x > 0);
    
    // Bytes were collected lowest first, so they are reversed: 258 is gathered as 02 01 and
    // returned as 01 02.
    byte[] temp = baos.toByteArray();
    byte[] result = new byte[temp.length];
    for (int i=temp.length-1, j=0; i>=0; i-=1, j+=1)
      result[j] = temp[i];
    return result;
  }
  
  /**
   * Accepts up to eight bytes and puts the last one at bit 0, so an empty array gives 0. Eight
   * bytes with the top bit set make the sum negative, and that input is rejected.
   */
  public static long unpack(byte[] b)
  {
    long x = 0;
    if (b.length > 8)
      throw new IllegalArgumentException("beunpack input too long");
    for (int i=b.length-1, j=0; i>=0; i-=1, j+=8)
      x |= ((long)(0xFF&b[i])) << j;
    if (x < 0)
      throw new IllegalArgumentException("beunpack result is negative");
    return x;
  }
}
