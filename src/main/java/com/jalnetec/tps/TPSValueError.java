/*
 * Unchecked error with a message; subclasses add their own prefix.
 */
package com.jalnetec.tps;

@SuppressWarnings("serial")
public class TPSValueError extends RuntimeException
{
 public TPSValueError(String s) { super(s); }
}
