/*
 * Implemented by objects that can render themselves as an editable element tree.
 */
package com.jalnetec.tps;

public interface ITPSConversion
{
	public MutableTPSElement toTPS();
}
