/*
 * Writes an unsigned value as base-128 groups, least significant seven bits first, one group per
 * byte, and reads attributes with intpack.beunpack.
 */
package com.jalnetec.tps.attrio;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.intpack;

import java.io.ByteArrayOutputStream;

public class tpsuint
{
  public static long get(TPSElement te, String name)
  {
    return intpack.beunpack(te.getAttr(name));
  }
  
  public static void set(MutableTPSElement te, String name, long x)
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // The do-while always writes at least one byte, so 0 stores a single zero byte; 300 stores 2C
    // then 02.
    do {
      int i = (int)(0x7F&x);
      baos.write(i);
      x = x>>7;
    } while (x > 0);
    te.setAttr(name, baos.toByteArray());
  }
}
