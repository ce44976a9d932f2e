/*
 * Adapts a single next() method, which signals the end by throwing NoSuchElementException, to
 * Enumeration. hasMoreElements fetches one element ahead and caches it until nextElement hands it
 * out.
 */
package com.jalnetec.tps;

import java.util.Enumeration;
import java.util.NoSuchElementException;

abstract class SimpleEnumeration implements Enumeration
{
 private Object nextob;

 protected abstract Object next();

 public boolean hasMoreElements()
{
	if (nextob != null)
		return true;
	
	try
	{
		nextob = this.next();
		return true;
	}
	catch (NoSuchElementException e)
{ }
	
	return false;
}

 public Object nextElement()
{
	Object ob;
	
	if (nextob != null)
	{
		ob = nextob;
	  nextob = null;
	}
	else
	  ob = this.next();
	
	return ob;
}
}
