/*
 * Abstract lookup of templates by index or by element shape, plus the library ID and capability
 * values read as booleans or longs.
 */
package com.jalnetec.tps;

import java.util.Hashtable;

public abstract class TemplateLibrary
{
 public abstract byte[] getID();

 public abstract Hashtable getCaps();

 protected abstract Template byid(int id);

 protected abstract Template byelt(TPSElement te);

 public abstract boolean getCapBoolean(String name);

 public abstract Long getCapLong(String name);
}
