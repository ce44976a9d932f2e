/*
 * Encodes a long attribute as exactly eight big-endian bytes and decodes it back, rejecting any
 * other stored length with TPSAttributeFormatError.
 */
package com.jalnetec.tps.attrio;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;

public class tpslong
{
  public static long get(TPSElement te, String name)
  {
    byte[] bytes = te.getAttr(name);
    if (bytes.length != 8)
      throw new TPSAttributeFormatError("long attribute has incorrect length, " + bytes.length);
    return unpack(bytes);
  }
  
  /**
   * Shifts each byte in from the low end, with 0xFF masking to prevent sign extension, so 00 00 00
   * 00 00 00 01 00 yields 256.
   */
  private static long unpack(byte[] bytes)
  {
    long result = 0;
    for (int i=0; i<bytes.length; i+=1) {
      result = result<<8;
      result |= bytes[i]&0xFF;
    }
    return result;
  }
  
  public static void set(MutableTPSElement te, String name, long value)
  {
    te.setAttr(name, pack(value));
  }
  
  /**
   * Fills from the last index backward, lowest byte first, so 256 packs as seven zero bytes except
   * 01 at index 6.
   */
  private static byte[] pack(long value)
  {
    byte[] bytes = new byte[8]; 
    for (int i=bytes.length-1; i>=0; i-=1) {
      bytes[i] = (byte)(value&0xFF);
      value = value>>>8;
    }
    return bytes;
  }
}
