/*
 * Stores a loaded library's ID, capabilities and template list. Templates are resolved by list
 * index, or by descriptor through a table built lazily on the first element lookup.
 */
package com.jalnetec.tps;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TemplateLibraryImpl extends TemplateLibrary
{
 private byte[] id;

 private Hashtable caps;

 private Vector tls;

 private Hashtable tlbyd;

 protected TemplateLibraryImpl(byte[] id, Hashtable caps, Vector tls)
 {
  this.id = id;

  this.caps = caps;

  this.tls = tls;
 }

 @Override
 public byte[] getID()
{
	return id;
}

 @Override
 public Hashtable getCaps()
{
	return caps;
}

 @Override
 protected Template byid(int i)
{
	Template template = null;
	
	try
{
	  template = (Template) tls.elementAt(i);
}
	
	catch (ArrayIndexOutOfBoundsException e)
{ }

	return template;
}

 @Override
 protected Template byelt(TPSElement te)
{
	if (tlbyd == null)
	{
	loadDescriptorsTable();
}
	
	String key = Template.descriptor(te);

	return (Template) tlbyd.get(key);
}

 private void loadDescriptorsTable()
{
	if (tlbyd == null)
{
	  tlbyd = new Hashtable();
	
	  Enumeration e = tls.elements();
	
	  while (e.hasMoreElements())
{
	Template t = (Template) e.nextElement();

	String key = t.descriptor();

	// When two templates share a descriptor, the earliest one in the list wins.
	if (!tlbyd.containsKey(key))
	  tlbyd.put(key, t);
}
}
}

 @Override
 public boolean getCapBoolean(String name)
{
	Long value = getCapLong(name);
	
	// Missing or non-numeric capabilities read as false; for example "0" is false and "2" is true.
	return (value != null) && (value.longValue() != 0);
}

 @Override
 public Long getCapLong(String name)
{
	String text = (String) caps.get(name);
	
	if (text == null)
	  return null;
	
	Long result = null;

	try
{
	  result = new Long(Long.parseLong(text));
}

	catch (NumberFormatException e)
{ }

	return result;
}
}
