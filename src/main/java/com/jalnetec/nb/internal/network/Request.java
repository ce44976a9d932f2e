package com.jalnetec.nb.internal.network;

import com.jalnetec.nb.NBException;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.util.stream.StreamException;

import java.util.Vector;

/**
 * A class that represents a network request.
 * 
 */
public abstract class Request {
	/**
	 * Compression flag for request bodies
	 */
	public static final int RF_DEFLATE = 0x01;

	/**
	 * Compression flag for queries
	 */
	public static final int QF_DEFLATE = 0x01;

	/**
	 * NBRequest's on* methods hand packets to the Dispatcher; the matching do* methods carry out
	 * the processing.
	 */
	public abstract void doPacketComplete(InboundPacket ibp);

	/**
	 * progress is a fraction from 0 to 1.
	 */
	public abstract void doPacketProgress(float progress);

	/**
	 * setID, getIDByte and matchID all work on the same one-byte request ID.
	 */
	protected abstract byte getIDByte();

	public abstract Vector getQueue();

	/**
	 * In milliseconds; NBRequest defaults to 60000.
	 */
	protected abstract int getRequestWaitTime();

	protected abstract boolean getSendOnce();

	protected abstract MutableTPSElement getTPSQuery();

	protected abstract String getTarget();

	protected abstract boolean isPending();

	protected abstract boolean matchID(byte id);

	protected abstract void onCancel();

	protected abstract void onConnectionError(NBException e);

	protected abstract void onInternalError(NBException e);

	public abstract void onPacketComplete(InboundPacket ipb);

	public abstract void onPacketProgress(InboundPacket ibp);

	protected abstract void onTimedout();

	/**
	 * Perform the output of the request using the <code>RequestWriter</code>
	 * 
	 * @param writer
	 * 		the RequestWriter to write the request data to
	 * @throws
	 * 		StreamException IOException
	 */
	protected abstract void output(RequestWriter writer) throws StreamException;

	/**
	 * Takes the time to test against; pending state is toggled by setPending and unsetPending.
	 */
	protected abstract boolean pendingTooLong(long time);

	protected abstract void setID(byte id);

	protected abstract void setPending();

	public abstract void setQueue(Vector queue);

	/**
	 * Sets the <code>RequestByte</code> with the RF_DEFLATE bit on so that the
	 * composed network message will be compressed
	 */
	public abstract void setRequestDeflate();

	protected abstract void unsetPending();

	/**
	 * Unsets the DEFLATE bit so that the composed network message will not be
	 * compressed
	 */
	public abstract void unsetRequestDeflate();
}
