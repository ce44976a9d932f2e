package com.jalnetec.tps;

import com.jalnetec.tps.attrio.tpsdouble;
import com.jalnetec.tps.attrio.tpsfloat;
import com.jalnetec.tps.attrio.tpsuint;
import com.jalnetec.util.internal.VecUtil;

import java.util.Enumeration;
import java.util.Vector;

/**
 * TPS Elements are the primary nodes of a TPS network graph.
 */

public abstract class TPSElement
{
 public abstract TPSElement getParent();

 public abstract TPSElement getChild(int index) throws IndexOutOfBoundsException;

 public abstract String getName();

 /**
  * Get the attribute in bytes for the given attribute.
  * 
  * @param attr attribute name
  * @return non-null array, if attribute is found
  * @throws TPSAttributeNotFound
  *            if one isn't found.
  */

 public abstract byte[] getAttr(String attr);

 public boolean hasAttr(String key)
{
	try
	{
	  getAttr(key);
	  return true;
	}
	
	catch (TPSAttributeNotFound e)
{}
	
	return false;
}

 public abstract Enumeration enumAttrs();

 public abstract Enumeration enumChildren();

 public abstract int getChildCount();

 public abstract int getAttrCount();

 public abstract void optimizeMemoryUsage();

 public boolean isRoot() { return (getParent() == null); }

 public Enumeration enumChildren(final String name)
{
	return new SimpleEnumeration()
{
  Enumeration children;

  {
	  children = enumChildren();
  }

  @Override
  protected Object next()
{
  TPSElement xe = (TPSElement) children.nextElement();

  return name.equals(xe.getName()) ? xe : next();
}
};
}

 public void clean() { optimizeMemoryUsage(); }

 public Vector sortedAttrs()
{
	Vector v = VecUtil.cons(enumAttrs());
	
	VecUtil.sortStrings(v);
	
	return v;
}

 /**
  * Returns a printable representation of this element and its children,
  * indented by the given level; non-printable chars are output as '.'.
  * 
  * @param level indentation level.
  * @return string representation of this element.
  */

 public String toString(int level)
{
	StringBuffer str = new StringBuffer();
	
	for (int i = 0; i < level; ++i)
		str.append(" ");
	
	str.append("(");
	
	str.append(this.getName());
	
	str.append(" (");
	
	Enumeration e = this.enumAttrs();
	
	while (e.hasMoreElements())
{
  String attr = (String) e.nextElement();
  
  str.append(attr);
  str.append("=");
  
  byte[] data = this.getAttr(attr);
  
  if (data.length > 64)
{
	if (attr.equalsIgnoreCase("route-id") || attr.equalsIgnoreCase("alt-route-id"))
	{
	  StringBuffer sb = new StringBuffer ();
	
	  for (int i = 0; i < data.length; ++i)
	    sb.append(data[i]).append(" ");
	
	  str.append(sb);
	}

	else
		
	  str.append("... ").append(data.length).append(" bytes ...");
}
  
  else if (data.length == 8 && (attr.equals("free-flow-speed") || attr.equals("speed")))
	  
	str.append(String.valueOf(tpsdouble.get(this, attr)));
  
  else if (data.length < 8 && (attr.equals("age") || attr.equals("type")))
	  
	str.append(String.valueOf(tpsuint.get(this, attr)));
  
  else if (attr.equalsIgnoreCase("tx") || 
		  
	attr.equalsIgnoreCase("ty") || 
	
	attr.equalsIgnoreCase("tz") ||
	
	attr.equalsIgnoreCase("priority") ||
	
	attr.equalsIgnoreCase("max-priority") ||
	
	attr.equalsIgnoreCase("min-priority") ||
	
	attr.equalsIgnoreCase("passes") ||
	
	attr.equalsIgnoreCase("lanes"))
	  
	str.append(String.valueOf(tpsuint.get(this, attr)));
  
  else if (attr.equalsIgnoreCase("min-scale"))
	  
	str.append(String.valueOf(tpsfloat.get(this, attr)));
  
  else
	  
	str.append(new String(data));
  
  if (e.hasMoreElements())
	  
	str.append(", ");
}
	
	str.append(")");

	if (this.getChildCount() > 0)
{
  str.append("\n");
  
  e = this.enumChildren();
  
  while (e.hasMoreElements())
	  
	str.append(((TPSElement) e.nextElement()).toString(level + 1));
  
  for (int i = 0; i < level; ++i)
	  
	str.append(" "); }
	
	str.append(")\n");
	
	for (int i = 0; i < str.length(); i++)
{
	char c = str.charAt(i);
	
	if (!(' ' <= c && c <= '~' || c == '\n' || c == '\t'))
	  str.setCharAt(i, '.');
}
	
	return str.toString();
}

 public String toString() { return toString(0); }

 /**
  * Print debugging information about this child and all of its children.
  * @param indent The number of tabs by which to indent.
  */
 public void debugPrint(int indent)
{
	String tabs = "";
	
	for (int i = 0; i < indent; ++i)
		tabs += "\t";
	
	System.out.print(tabs + getName() + "\tchild count:" + this.getChildCount() +
			           "\tattr count:" + this.getAttrCount());
	
	if (getAttrCount() > 0)
{
	  System.out.print(" [ ");
	
	  for (Enumeration en = this.enumAttrs(); en.hasMoreElements(); )
	    System.out.print((String) en.nextElement() + " ");
	
	  System.out.print("]");
}
	
	System.out.println();

	for (Enumeration e = this.enumChildren(); e.hasMoreElements(); )
	  ((TPSElement) e.nextElement()).debugPrint(indent + 1);
}
}
