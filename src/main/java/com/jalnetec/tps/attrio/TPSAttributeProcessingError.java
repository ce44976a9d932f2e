/*
 * Unchecked base error for attribute decoding failures, so callers need not declare it.
 */
package com.jalnetec.tps.attrio;

public class TPSAttributeProcessingError extends RuntimeException
{
  public TPSAttributeProcessingError(String msg)
  {
    super(msg);
  }
}
