/*
 * Wraps a byte array as a value with content-based equality and hashing, plus static helpers that
 * search and split raw byte arrays on one delimiter byte. Every equality path compares lengths
 * first and then each byte. hashCode folds the bytes with multiplier 31, so equal contents give
 * equal hashes. The array is held by reference, so changing it after the object is used as a hash
 * key changes its hash.
 */
package com.jalnetec.tps;

public class Roba
{
 public static final Roba EMPTY = new Roba(new byte[0]);

 private byte[] ba;

 public Roba(byte[] ba) { this.ba = ba; }

 public byte[] getBytes() { return ba; }

 public void setBytes(byte[] ba) { this.ba = ba; }

 public boolean equals(Roba rhs) { return equals(this.ba, rhs.getBytes()); }

 public boolean equals(byte[] rhs) { return equals(this.ba, rhs); }

 public static boolean equals(byte[] lhs, byte[] rhs)
{
	// Either side being null gives false, so two null arrays are not equal here.
	if ((lhs == null) || (rhs == null))
		return false;
	
	if (lhs.length != rhs.length)
		return false; 
	      
	for (int i = 0; i < lhs.length; i++)
		if (lhs[i] != rhs[i])
	  return false;
	
	return true;
}

 public int hashCode()
{
	int rv = 0;
	
	for (int i = 0; i < ba.length; i++)
	  rv = (rv * 31) + ba[i];
	
	return rv;
}

 public boolean equals(Object obj)
{
	if (obj == null)
		return false;
	
	if (!(obj instanceof Roba))
		return false;
	
	Roba rhs = (Roba) obj;
	
	byte[] rhsba = rhs.getBytes();
	
	if (rhsba.length != this.ba.length)
		return false;
	
	for (int i = 0; i < this.ba.length; i++)
		if (this.ba[i] != rhsba[i])
	  return false;
	
	return true;
}

 /**
  * The cast to byte keeps only the char's low 8 bits.
  */
 public static int indexOf(byte[] ba, char c) { return indexOf(ba, (byte) c, 0); }

 public static int indexOf(byte[] ba, byte b) { return indexOf(ba, b, 0); }

 public static int indexOf(byte[] ba, byte b, int boffset)
{
	for (int i = boffset; i < ba.length; i++)
		if (ba[i] == b)
	  return i;
	
	return -1;
}

 public static byte[][] split(byte[] ba, char c) { return split(ba, (byte) c); }

 public static byte[][] split(byte[] ba, byte b)
{
	// There is one more part than delimiters; this first pass counts them so the result array is
	// sized exactly.
	int count = 1;
	
	int pos = indexOf(ba, b, 0);
	
	while (pos != -1)
	{
		count++;
	  pos = indexOf(ba, b, pos + 1);
	}
	
	byte[][] parts = new byte[count][];
	
	int  ptr = 0;
	 pos = 0;
	
	pos = indexOf(ba, b, pos);
	
	count = 0;
	
	while (pos != -1)
	{
	  int len = pos - ptr;
	  parts[count] = new byte[len];

	  System.arraycopy(ba, ptr, parts[count], 0, len);

	  count++;
	  ptr = pos + 1;
	  pos = indexOf(ba, b, pos + 1);
	}
	
	// Bytes after the last delimiter form the final part, which is empty when the array ends with
	// the delimiter; for example "a,,b" split on ',' gives "a", "", "b".
	int len = ba.length - ptr;
	parts[count] = new byte[len];
	
	System.arraycopy(ba, ptr, parts[count], 0, len);
	
	return parts;
}

 @Override
public String toString()
{
	StringBuffer sb = new StringBuffer();
	
	for (int i = 0; i < ba.length; i++)
		sb.append(ba[i]).append(' ');
	
	return sb.toString();
}

 public String toCharacterString()
{
	StringBuffer sb = new StringBuffer();
	
	for (int i = 0; i < ba.length; i++)
		sb.append((char) ba[i]).append(' ');
	
	return sb.toString();
}
}
