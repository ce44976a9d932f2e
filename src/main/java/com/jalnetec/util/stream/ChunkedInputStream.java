package com.jalnetec.util.stream;

import java.io.IOException;
import java.io.InputStream;

/*****************************************************************************/
/**
 * Utility for reading from InputStream in large chunks of fixed size.  This allows for some
 * simple processing outside of the stream read (such as saving to a file output stream).
 *
 */
public class ChunkedInputStream
{
	private InputStream in;
	private int chunkSize;

	/*=========================================================================================*/
	public ChunkedInputStream (InputStream uis, int chunkSize)
	{
		this.in = uis;
		this.chunkSize = chunkSize;
	}

	/*=========================================================================================*/
	public byte [] readChunk () throws IOException
	{
		// A new array per chunk, so callers may keep each returned chunk.
		byte [] buf = new byte[this.chunkSize];
		
		int off = 0;
		// Loops because a single InputStream read may return fewer bytes than asked.
		while (off < buf.length)
		{
			int n = in.read(buf,off,buf.length-off);
			if (n == -1)
			{
				// At end of stream the chunk is cut to the bytes actually read. An empty array
				// means no data was left.
				buf = partial(buf,off);
				break;
			}

			off += n;
		}

		return buf;
	}

	/*=========================================================================================*/
	private byte [] partial (byte [] buf, int have)
	{
		byte [] trunc = new byte[have];
		System.arraycopy(buf,0,trunc,0,have);
		return trunc;
	}

	/*=========================================================================================*/
	public int countChunks () throws IOException
	{
		int num;

		int avail = in.available();
		// Rounds up. With 2500 available and chunkSize 1000 this gives 2 + 1 = 3. The count covers
		// only what available() reports at call time.
		num = (avail / this.chunkSize) + ((avail % this.chunkSize) != 0 ? 1 : 0);
		
		return num;
	}

}
