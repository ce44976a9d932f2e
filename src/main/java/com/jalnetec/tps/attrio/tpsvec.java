/*
 * Attaches one child element to te for each GPSPosition in source, in the vector's order, each
 * built by CoreTPSUtil.buildTPS; any other element type throws ClassCastException.
 */
package com.jalnetec.tps.attrio;

import com.jalnetec.pal.gps.GPSPosition;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.util.internal.CoreTPSUtil;

import java.util.Enumeration;
import java.util.Vector;

public class tpsvec
{
  public static void setPositionVector(MutableTPSElement te, Vector source)
  {
    Enumeration e = source.elements();
    while (e.hasMoreElements())
      te.attach(CoreTPSUtil.buildTPS((GPSPosition)e.nextElement()));
  }
  
}
