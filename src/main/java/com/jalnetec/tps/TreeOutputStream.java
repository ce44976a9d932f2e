package com.jalnetec.tps;

/**
 * For writing bit-pairs to a byte array; used to pack the 2 bits of the pairs
 * into a single byte, four pairs to a byte.
 */

class TreeOutputStream extends TPSOutputStream
{
 // 0-3; -1 for closed

 private int x;

 private byte[] b = new byte[4];

 public void submit(boolean lsib, boolean term)
{
	if (x == -1) {throw new IllegalStateException();}

	b[x++] = pack(lsib, term);

	maybeflush();
}

 private byte pack(boolean lsib, boolean term)
{
	return
	  
	lsib && term ? (byte) 3 :
		
	lsib ? (byte) 2 :
		
	term ? (byte) 1 :
		
	(byte) 0;
}

 private void maybeflush() { if (x == 4) {flush(false);} }

 @Override
protected void flush() { flush(true); }

 private void flush(boolean forced)
{
	if (x > 0)
{
	  out.write(

		  b[0] << 6 |
		
		b[1] << 4 |
		
		b[2] << 2 |
		
		b[3]);

	  clear(b);
}
	
	if (forced)
	  x = -1;
	
	else
	  x = 0;
}

 private static void clear(byte[] b)
{
	for (int i = 0; i < b.length; i++)
		b[i] = 0;
}
}
