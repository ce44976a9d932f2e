/*
 * Holds one element type's numeric ID, name and attribute names. It turns the name plus the sorted
 * attributes into a string key, so an element can be matched to its template.
 */
package com.jalnetec.tps;

import com.jalnetec.util.internal.VecUtil;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Container for basic descriptive information about a single element type.
 */

class Template
{
 protected long id;

 protected String name;

 protected Vector attrs;

 Template(long id, String name, Vector attrs)
{
	this.id = id;

	this.name = name;

	this.attrs = attrs;

	// Sorting here, as sortedAttrs does for elements, makes descriptors independent of attribute
	// order.
	VecUtil.sortStrings(this.attrs);
}

 protected String descriptor()
{
	return descriptor(name, attrs);
}

 protected static String descriptor(TPSElement te)
{
	return descriptor(te.getName(), te.sortedAttrs());
}

 private static String descriptor(String name, Vector attrs)
{
	StringBuffer sb = new StringBuffer();
	
	sb.append(name);
	
	// NUL separators keep name "ab" with attribute "c" distinct from name "a" with attribute "bc".
	sb.append('\0');
	
	Enumeration e = attrs.elements();
	
	while (e.hasMoreElements())
{
	String s = (String) e.nextElement();
	
	sb.append(s);
	
	if (e.hasMoreElements())
	  sb.append('\0');
}
	
	return sb.toString();
}
}
