/*
 * Unchecked exception carrying only a message, for packing failures.
 */
package com.jalnetec.tps;

@SuppressWarnings("serial")
class TPSPackingException extends RuntimeException
{
 public TPSPackingException(String s) { super(s); }
}
