package com.jalnetec.tps;

/**
 * Thrown when required TPS child element is not found in a given TPS element.
 */

public class TPSChildNotFound extends RuntimeException
{
 public TPSChildNotFound(String s) { super("required child not found: " + s); }
}
