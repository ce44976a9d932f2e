package com.jalnetec.nb.internal.network;

import com.jalnetec.util.stream.StreamException;

/**
 * An output stream for a request body.
 * 
 */
public interface RequestWriter {

	/**
	 * Cancels the output of the request.
	 */
	void cancel();

	/**
	 * Called to output the body of the request.
	 * 
	 * @param fieldName
	 * 		the field name to write the data for
	 * @param data
	 *            the data to write
	 * @throws
	 *             StreamException IOException
	 */
	void output(String fieldName, byte[] data) throws StreamException;

	/**
	 * Called when the request has timed out.
	 */
	void timeout();

}
