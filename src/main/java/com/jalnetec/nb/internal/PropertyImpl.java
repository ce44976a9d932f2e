/*
 * Stores booleans, ints and strings in one Hashtable keyed by Integer property code, and reads
 * them back through typed getters that cast the stored value.
 */
package com.jalnetec.nb.internal;

import java.util.Hashtable;

public class PropertyImpl implements IProperty {	
	private Hashtable properties = new Hashtable();
	
	public void setProperty(Integer propetyCode, boolean enable) {
		// Hashtable rejects null values, so the String setter throws NullPointerException when
		// given null.
		properties.put(propetyCode, enable ? TRUE : FALSE);			
	}
		
	public void setProperty(Integer propetyCode, int value) {
		properties.put(propetyCode, new Integer(value));
	}
	
	public void setProperty(Integer propetyCode, String value) {
		properties.put(propetyCode, value);
	}
	
	public boolean isEnabled(Integer propertyCode) {
		Boolean value = (Boolean)properties.get(propertyCode);
		// Compares by identity with TRUE, so only values stored through the boolean setter count.
		// A code that holds another type throws ClassCastException at the cast.
		return null == value ? false :  value == TRUE;
	}
	
	public int getIntProperty(Integer propertyCode) { 
		Integer value = (Integer)properties.get(propertyCode);
		// Integer.MIN_VALUE marks a missing code, so a stored MIN_VALUE cannot be told apart from
		// an absent one.
		return null == value ? Integer.MIN_VALUE : value.intValue();
	}

	public String getStringProperty(Integer propertyCode) {
		String value = (String)properties.get(propertyCode);
		return value;
	}

	

}
