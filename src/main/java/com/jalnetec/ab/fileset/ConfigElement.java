package com.jalnetec.ab.fileset;

import com.jalnetec.nb.data.IConfigData;

/**
 * One element of a fileset's configuration: its name, attributes and child elements.
 */
public interface ConfigElement extends IConfigData {

	public String getName();

	public int getInt(String attName) throws ConfigException;

	public float getFloat(String attName) throws ConfigException;

	public double getDouble(String attName) throws ConfigException;

	public String getString(String attName) throws ConfigException;

	public ConfigElement getElement(int index) throws IndexOutOfBoundsException;

	public int getElementCount();

	public boolean hasAttribute(String attName);
}
