/*
 * Reads and writes string attributes. get decodes with the encoding reported by NBInternal or with
 * one that is passed in; a null encoding, or any exception while decoding, falls back to the
 * platform default charset. set encodes through StringUtil after safeString. getsafe and
 * getSafeAttribute return an empty string or array when the attribute is missing.
 */
package com.jalnetec.tps.attrio;

import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSAttributeNotFound;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.util.StringUtil;

public class tpsstr
{
  

  final static byte[] emptyByteArray = new byte[0];

  public static String get(TPSElement te, String name)
  {
    String encoding = NBInternal.getNBInternal().getEncoding();
    return get(te,name,encoding);
  }
  
  public static String get(TPSElement te, String name,String encoding)
  {
    String s;
    if (encoding == null)
    {
        s = new String(te.getAttr(name));
    }
    else
    {
        try
        {
            s = new String(te.getAttr(name),encoding);
        }
        catch (Exception e)
        {
            // A missing attribute also lands here, but this second getAttr throws it again, so
            // getsafe still sees TPSAttributeNotFound.
            s = new String(te.getAttr(name));
        }
    }
    return s;
  }


  public static String getsafe(TPSElement te, String name)
  {
    String s = null;
    try { s = get(te, name); }
    catch (TPSAttributeNotFound tanf) {}
    if (s == null) s = "";
    return s;
  }
  
 
  public static void set(MutableTPSElement te, String name, String value)
  {
    te.setAttr(name, StringUtil.getBytes(StringUtil.safeString(value)));
  }


  /**
   * Behaves like TPSAttribute.getSafeByteArray but returns this class's own empty array.
   */
  public static byte[] getSafeAttribute(TPSElement te, String name)
  {
    byte[] attr = emptyByteArray;
    try { attr = te.getAttr(name); }
    catch (TPSAttributeNotFound tanf) {}
    return attr;
  }
}
