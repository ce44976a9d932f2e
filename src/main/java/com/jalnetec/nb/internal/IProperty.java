package com.jalnetec.nb.internal;

/**
 * A set of typed properties keyed by Integer codes. Boolean values are stored as the TRUE and
 * FALSE instances here and compared by identity.
 */
public interface IProperty {

	public static final Boolean TRUE = new Boolean(true);

	public static final Boolean FALSE = new Boolean(false);

	public void setProperty(Integer propertyCode, boolean enable);

	public void setProperty(Integer propertyCode, int value);

	public void setProperty(Integer propertyCode, String value);

	public boolean isEnabled(Integer propertyCode);

	public int getIntProperty(Integer propertyCode);

	public String getStringProperty(Integer propertyCode);
}
