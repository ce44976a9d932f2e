/*
 * Encodes an int attribute as exactly four big-endian bytes and decodes it back, rejecting any
 * other stored length with TPSAttributeFormatError.
 */
package com.jalnetec.tps.attrio;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;

public class tpsint
{
  public static int get(TPSElement te, String name)
  {
    byte[] bytes = te.getAttr(name);
    if (bytes.length != 4)
      throw new TPSAttributeFormatError("int attribute has incorrect length, " + bytes.length);
    return unpack(bytes);
  }
  
  /**
   * Shifts each byte in from the low end; masking with 0xFF stops negative bytes from
   * sign-extending, so FF FF FF FE yields -2.
   */
  private static int unpack(byte[] bytes)
  {
    int result = 0;
    for (int i=0; i<bytes.length; i+=1) {
      result = result<<8;
      result |= bytes[i]&0xFF;
    }
    return result;
  }
  
  public static void set(MutableTPSElement te, String name, int value)
  {
    te.setAttr(name, pack(value));
  }
  
  /**
   * Fills from the last index backward, lowest byte first, so 258 packs as 00 00 01 02.
   */
  private static byte[] pack(int value)
  {
    byte[] bytes = new byte[4]; 
    for (int i=bytes.length-1; i>=0; i-=1) {
      bytes[i] = (byte)(value&0xFF);
      value = value>>>8;
    }
    return bytes;
  }
}
