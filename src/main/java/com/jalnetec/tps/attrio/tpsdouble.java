/*
 * Stores a double as its IEEE 754 bit pattern in an 8-byte big-endian long attribute through
 * tpslong, so values round-trip exactly.
 */
package com.jalnetec.tps.attrio;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;

public class tpsdouble
{
  public static double get(TPSElement te, String name)
  { return Double.longBitsToDouble(tpslong.get(te, name)); }
  
  public static void set(MutableTPSElement te, String name, double value)
  { tpslong.set(te, name, Double.doubleToLongBits(value)); }
}
