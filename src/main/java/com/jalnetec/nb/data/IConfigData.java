package com.jalnetec.nb.data;

/**
 * Configuration data from a fileset; getNative gives the underlying TPS element.
 */
public interface IConfigData {

	public Object getNative();
}
