/*
 * Collects encoded output in a byte buffer. baosvalue and baoslen call the overridable flush
 * first, so data a subclass still holds is written before the buffer is read.
 */
package com.jalnetec.tps;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

abstract class TPSOutputStream
{
 protected ByteArrayOutputStream out = new ByteArrayOutputStream();
 protected void flush() {};

 public ByteArrayOutputStream baosvalue()
{
	flush();
	return out;
}

 public int baoslen()
{
	flush();
  return out.size();
}

 public void close()
{
	try
{
  out.close();
}

	catch (IOException e)
{ }
}

 protected void writePackedUInt(long x)
{
	byte[] b = intpack.uintpack(x);

	out.write(b, 0, b.length);
}
}
