/*
 * Checked exception with no message, signalling that unpacking failed.
 */
package com.jalnetec.tps;

public class UnpackError extends Exception
{
 public UnpackError() {}
}
