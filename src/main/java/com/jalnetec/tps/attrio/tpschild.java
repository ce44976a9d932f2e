/*
 * Looks up a child element by tag when at most one may exist. getone walks every child with the
 * tag, throwing on a second match and returning null when there is none; require turns null into
 * TPSChildNotFound, and exists tests for null.
 */
package com.jalnetec.tps.attrio;

import com.jalnetec.tps.TPSChildNotFound;
import com.jalnetec.tps.TPSElement;

import java.util.Enumeration;

public class tpschild
{
  public static TPSElement getone(TPSElement te, String ctag)
  {
    TPSElement re = null;
    Enumeration e = te.enumChildren(ctag);
    while (e.hasMoreElements()) {
      TPSElement ce = (TPSElement)e.nextElement();
      // The duplicate is detected only when the second match is reached, so the whole enumeration
      // may be walked.
      if (re != null)
	throw new IllegalArgumentException("more than one child called " + ctag);
      re = ce;
    }
    return re;
  }
  
  public static TPSElement require(TPSElement te, String ctag)
  {
    TPSElement ce = getone(te, ctag);
    if (ce == null) throw new TPSChildNotFound(ctag);
    return ce;
  }
  
  public static boolean exists(TPSElement te, String ctag)
  {
    return getone(te,ctag) != null;
  }
}
