/*
 * Builds a TemplateLibrary from a serialized stream. The input is wrapped in a proxy and then an
 * obscuring reader. A 20-byte ID, a counted table of name/value capability strings and
 * length-prefixed templates are then read in that order. The stream is closed before the library
 * object is built, and any StreamException becomes IllegalArgumentException.
 */
package com.jalnetec.tps;

import com.jalnetec.nb.internal.network.INetwork;
import com.jalnetec.util.stream.LimitedUtilityInputStream;
import com.jalnetec.util.stream.ObsecureUtilityInputStream;
import com.jalnetec.util.stream.ProxyUtilityInputStream;
import com.jalnetec.util.stream.StreamEOFException;
import com.jalnetec.util.stream.StreamException;
import com.jalnetec.util.stream.UtilityInputStream;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Utility class for loading a Template Library from a static/saved source.
 */

public class StaticTemplateLibrary
{
 public static TemplateLibrary loadResource(INetwork network)
{
	InputStream is = network.getTemplateStream();
	
	return loadStream(is);
}

 private static UtilityInputStream loadInputStream(InputStream in)
{
	UtilityInputStream uis;
	
	uis = new ProxyUtilityInputStream(in);
	// The obscuring layer wraps the proxy, so every read below goes through it.
	uis = new ObsecureUtilityInputStream(uis);
	
	return uis;
}

 public static TemplateLibrary loadStream(InputStream in)
{
	UtilityInputStream uis = loadInputStream(in);

	try
	{
	  byte[] id;

	  Hashtable caps;

	  Vector tls;

	  // Exceptions caught will translate to IllegalArgumentException

	  try
	  {
	    id = readID(uis);
	  	caps = readCapsTable(uis);
	  	tls = readTemplates(uis);
	  }

	  finally
	{ uis.close(); }

	  return new TemplateLibraryImpl(id, caps, tls);
	}
	
	catch (StreamException e)
{ throw new IllegalArgumentException("malformed template library: " + e); }
}

 private static byte[] readID(UtilityInputStream uis) throws StreamException
{
	return uis.readBytes(20);
}

 private static Hashtable readCapsTable(UtilityInputStream uis) throws StreamException
{
	Hashtable caps = new Hashtable();
	
	// Four-byte count of capability pairs; a later duplicate name replaces the earlier value.
	long ncaps = uis.readBEuint(4);
	
	for (long i = 0; i < ncaps; i++)
{
  String name = uis.readCString();
  String value = uis.readCString();
  
  caps.put(name, value);
}
	
	return caps;
}

 private static Vector readTemplates(UtilityInputStream uis) throws StreamException
{
	Vector tls = new Vector();
	
	// Templates get IDs 0, 1, 2 and so on in stream order, matching the vector index that byid
	// later uses.
	long id = 0;
	
	try
	{
	  while (true)
	{
	  	long i = uis.readBEuint(4);
	  	
	  	Template tpl = readTemplate(id, uis, i);
	
	  	tls.addElement(tpl);
	  	
	  	id++;
	}
	}
	
	catch (StreamEOFException e)
{ }
	
	tls.trimToSize();
	
	return tls;
}

 private static Template readTemplate(long id, UtilityInputStream uis, long blen) throws StreamException
{
	LimitedUtilityInputStream luis = new LimitedUtilityInputStream(uis, (int) blen);
	
	String name = luis.readCString();
	
	Vector attrs = new Vector();
	
	try
	{
	  // Runs until the limited stream throws StreamEOFException, so every C string left in the
	  // block after the name becomes an attribute.
	  while (true)
		  
	{
	  String attr = luis.readCString();
	
	  attrs.addElement(attr);
	}
	}
	
	catch (StreamEOFException e)
{ }

	attrs.trimToSize();
	
	return new Template(id, name, attrs);
}
}
