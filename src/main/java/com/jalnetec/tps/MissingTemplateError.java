/*
 * An UnpackError subtype that adds no state or behavior.
 */
package com.jalnetec.tps;

public class MissingTemplateError extends UnpackError {}
