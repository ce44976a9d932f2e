package com.jalnetec.tps;

import com.jalnetec.util.stream.StreamException;
import com.jalnetec.util.stream.UtilityInputStream;

import java.io.ByteArrayOutputStream;

/**
 * Class for packing/unpacking integers into binary and/or big-endian
 * format, where packing is used to reduce the number of bytes required to
 * represent a value.
 */

public class intpack
{
 /**
	 * Package usigned integer into bytes for return.
	 */
 public static byte[] uintpack(long x)
{
	if (x < 0) {throw new IllegalArgumentException("uintpack arg is negative");}

	ByteArrayOutputStream baos = new ByteArrayOutputStream();

	do
{
	int i = (int) (0x7f & x);

	x >>= 7;

	if (x > 0) {baos.write(i);}

	else {baos.write(i | 0x80);}
}

	while (x > 0);
	
	return baos.toByteArray();
}

 /**
  * Unpack the uint value from the given input stream.If packed, unpacks the
  * uint from the given stream
  * 
  * @param in
  *          Inputstream containing data.
  * @return Long value unpacked from input stream.
  * @throws StreamException Thrown when error reading.
  */

 public static long uintunpack(UtilityInputStream in) throws StreamException
{
	long x = 0L;

	for (int i = 0; /* nop */; i++) {byte b = in.readByte();

		x |= (long) (b & 0x7f) << 7 * i;

		if ((b & 0x80) != 0) {break;}
}

	return x;
}

 /**
  * Unpack the uint value from the given input stream.
  * 
  * @param in Inputstream containing data.
  * @return Integer value unpacked from data.
  * @throws StreamException Thrown when error reading.
  */

 public static int uintunpacki(UtilityInputStream in) throws StreamException {return (int) uintunpack(in); }

 /**
  * Package out n bytes.
  * @param x value to pack.
  * @param n number of bytes.
  * @return Array of bytes packed.
  */

 public static byte[] bepack(long x, int n)
{
	if (x < 0) {throw new IllegalArgumentException("bepack with negative x");}

	if (n < 1) {throw new IllegalArgumentException("bepack with non-positive n");}

	byte[] bs = new byte[n];
	
	for (int i = 0; i < n; i++)
{
	bs[n - i - 1] = (byte) (0xff & x);
	
	x >>= 8;
}
	
	if (x != 0) {throw new IllegalArgumentException("bepack overflow");}

	return bs;
}

 /**
  * Unpack a BE value.
  * @param b bytes to umpack.
  * @return Unpacked BE value.
  */

 public static long beunpack(byte[] b)
{
	long   x = 0L;
	
	if (b.length > 8)
	  throw new IllegalArgumentException("beunpack input too long");
	
	for (int i = b.length - 1, j = 0; i >= 0; i--, j += 8)
{ long   ii = b[i] & 0xff;

	x |= ii << j;
}
	
	if (x < 0)
	
	  throw new IllegalArgumentException("beunpack result is negative");

	return x;
}
}
