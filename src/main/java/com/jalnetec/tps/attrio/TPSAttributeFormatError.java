/*
 * Unchecked error that tpsint and tpslong throw when a stored attribute has the wrong byte length.
 */
package com.jalnetec.tps.attrio;

public class TPSAttributeFormatError extends TPSAttributeProcessingError
{
  public TPSAttributeFormatError(String msg)
  {
    super(msg);
  }
}
