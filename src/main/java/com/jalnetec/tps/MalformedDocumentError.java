/*
 * Thrown by Document when the tree flags cannot form a valid tree.
 */
package com.jalnetec.tps;

public class MalformedDocumentError extends UnpackError {}
