/*
 * Stores a float as its IEEE 754 bit pattern through tpsint, as a 4-byte big-endian attribute.
 */
package com.jalnetec.tps.attrio;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;

public class tpsfloat
{
  public static float get(TPSElement te, String name)
  { return Float.intBitsToFloat(tpsint.get(te, name)); }
  
  public static void set(MutableTPSElement te, String name, float value)
  { tpsint.set(te, name, Float.floatToIntBits(value)); }
}
