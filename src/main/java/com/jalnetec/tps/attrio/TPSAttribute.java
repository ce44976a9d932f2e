/*
 * Static helpers that read and write named byte-array attributes on TPS elements, either raw or
 * wrapped in a Roba. The "safe" readers catch TPSAttributeNotFound and return a shared empty value
 * instead, while getRoba lets that exception reach the caller.
 */
package com.jalnetec.tps.attrio;

import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.Roba;
import com.jalnetec.tps.TPSAttributeNotFound;
import com.jalnetec.tps.TPSElement;

public class TPSAttribute
{

  /** Shared EMPTY byte array */
  public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

  public static byte[] getSafeByteArray(TPSElement te, String name)
  {
    byte[] attr = EMPTY_BYTE_ARRAY;
    try { attr = te.getAttr(name); }
    catch (TPSAttributeNotFound tanf) {}
    return attr;
  }

  public static void setByteArray(MutableTPSElement te, String name, byte[] value)
  { te.setAttr(name, value); }

  public static Roba getRoba(TPSElement te, String name)
  { return new Roba(te.getAttr(name)); }

  public static Roba getSafeRoba(TPSElement te, String name)
  {
    Roba roba = Roba.EMPTY;
    try { roba = getRoba(te, name); }
    catch (TPSAttributeNotFound e) {}
    return roba;
  }

  /**
   * Stores value.getBytes(), so a null value throws NullPointerException.
   */
  public static void setRoba(MutableTPSElement te, String name, Roba value)
  { te.setAttr(name, value.getBytes()); }

}
