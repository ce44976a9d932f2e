package com.jalnetec.tps;

/**
 * Thrown when a TPS attribute can't be extracted from a give TPS element.
 */

public class TPSAttributeNotFound extends TPSValueError
{
 public TPSAttributeNotFound(String s) { super("attribute not found: " + s); }
}
