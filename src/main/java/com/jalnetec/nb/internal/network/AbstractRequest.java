/*
 * Builds, sends and tracks one query over a RequestWriter, leaving the query content and target to
 * subclasses. output stores the writer and sends getTarget() with a body whose first byte is the
 * flags, whose second byte is the ID, and whose remaining bytes are the packed TPS "query" element
 * wrapping getTPSQuery(). setID must run before the body is built. The pending timestamp is set by
 * setPending, cleared by onReply or unsetPending, and checked by pendingTooLong. A completed
 * packet is routed to onReply or to one error hook, chosen by the kind of failure it carries.
 */
package com.jalnetec.nb.internal.network;

import com.jalnetec.debug.Debug;
import com.jalnetec.debug.IDebug;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.Packer;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.util.stream.StreamException;

import java.util.Vector;

public abstract class AbstractRequest extends Request {

	/**
	 * Bit in the flags byte, which is byte 0 of the body; the constructor sets it when the network
	 * config supports compression.
	 */
	public static final int QF_DEFLATE = 0x1;
	public static final int RF_DEFLATE = 0x1;

	/**
	 * Zero means not pending; otherwise the System.currentTimeMillis() value taken by setPending.
	 */
	private long pending;
	private byte qflags;
	/**
	 * -1 marks "no ID yet", so of the byte values stored by setID, only those other than -1 count
	 * as a set ID.
	 */
	private int qid = -1;
	private IDebug debug = Debug.getDebug(1152921504606846976L);
	/** Real network support. */
	protected INetwork net;
	private RequestWriter requestWriter;

	private Vector queue;

	public AbstractRequest(INetwork net) {
		this.net = net;
		requestWriter = null;
		if (net.getNetworkConfig().supportsCompression()) {
			setRequestDeflate();
		}
	}

	public Vector getQueue() {
		return queue;
	}

	public void setQueue(Vector value) {
		queue = value;
	}

	/**
	 * Packs the query into a new array two bytes longer than the packed value, so a 10-byte packed
	 * query yields 12 bytes with the value copied from index 2. In LITENAV builds a GC is
	 * requested first when free memory is below 500*1024 = 512000 bytes.
	 */
	protected byte[] getBody() {
		if (BuildConfig.LITENAV) {
			if (Runtime.getRuntime().freeMemory() < 500 * 1024) {
				System.gc();
			}
		}
		Packer p = new Packer(net.getTemplateLibrary());
		byte[] result = null;
		try {
			p.start(getFullTPSQuery());
			result = new byte[2 + p.valuelen()];
			// first byte of body is query flags
			result[0] = getFlagsByte();
			// second byte of body is query id
			result[1] = getIDByte();
			p.valueinto(result, 2);
		} finally {
			// Closing in finally releases the packer even when start or valueinto throws.
			p.close();
		}
		return result;
	}

	protected byte getFlagsByte() {
		return qflags;
	}

	private TPSElement getFullTPSQuery() {
		MutableTPSElement result = new MutableTPSElement("query");
		result.attach(getTPSQuery());
		if (BuildConfig.DEBUG) {
			debug.info(result.toString());
		}
		return result;
	}

	/**
	 * Throws until setID has run, so getBody cannot produce a body with no ID.
	 */
	protected byte getIDByte() {
		if (qid == -1) {
			throw new IllegalStateException("ID required before being set");
		}
		return (byte) qid;
	}

	protected boolean getSendOnce() {
		return true;
	}

	protected boolean isPending() {
		return pending > 0;
	}

	/**
	 * Compares as bytes; false while no ID is set.
	 */
	protected boolean matchID(byte rid) {
		return qid != -1 && ((byte) qid) == rid;
	}

	protected void onCancel() {
		if (requestWriter != null) {
			requestWriter.cancel();
		}
		requestWriter = null;
		if (BuildConfig.DEBUG) {
			debug.info(this + ".onCancel");
		}
	}

	protected void onConnectionError(NBException nbe) {
		if (BuildConfig.DEBUG) {
			debug.info(this + ".onConnectionError");
		}
	}

	protected void onInternalError(NBException nbe) {
		if (BuildConfig.DEBUG) {
			debug.info(this + ".onInternalError");
			if (BuildConfig.DEBUG) {
				Debug.log(nbe.getMessage(), 1152921504606846976L, (byte) 1);
			}
		}
	}

	public void onPacketProgress(InboundPacket ibp) {
		doPacketProgress(ibp.getProgress());
	}

	public void doPacketProgress(float progress) {
	}

	public void onPacketComplete(InboundPacket ibp) {
		doPacketComplete(ibp);

	}

	/**
	 * The writer reference is dropped before dispatch, so a later onCancel or onTimedout does not
	 * reach the finished writer. An error packet matching none of the four kinds runs no hook, and
	 * any exception from a hook is swallowed (logged only in DEBUG builds).
	 */
	public void doPacketComplete(InboundPacket ibp) {
		requestWriter = null;

		try {
			if (!ibp.isError()) {
				TPSElement reply = ibp.getReply();
				onReply(reply);
				if (BuildConfig.LITENAV) {
					reply.clean();
					if (Runtime.getRuntime().freeMemory() < 500 * 1024) {
						System.gc();
					}
				}
			} else {
				if (ibp.isTimeout()) {
					onTimedout();
				} else if (ibp.isInternalError()) {
					onInternalError(ibp.getInternalError());
				} else if (ibp.isStreamError()) {
					onStreamError(ibp.getStreamError());
				} else if (ibp.isServerError()) {
					onServerError(ibp.getServerError());
				}
			}

		} catch (Exception e) {

			if (BuildConfig.DEBUG) {
				Debug.log(e, 1152921504606846976L, (byte) 1);
			}

		}

	}

	/**
	 * Clearing pending here means an override that skips super leaves the request pending, and a
	 * second setPending would then throw.
	 */
	protected void onReply(TPSElement reply) {
		if (BuildConfig.DEBUG) {
			debug.info(this + ".onReply");
			debug.info(reply.toString());
		}
		pending = 0;
	}

	protected void onServerError(NBException nbe) {
		if (BuildConfig.DEBUG) {
			debug.info(this + ".onServerError");
		}
	}

	protected void onStreamError(NBException nbe) {
		if (BuildConfig.DEBUG) {
			debug.info(this + ".onStreamError");
		}
	}

	/**
	 * The writer is told about the timeout before its reference is dropped.
	 */
	protected void onTimedout() {
		if (requestWriter != null) {
			requestWriter.timeout();
		}
		requestWriter = null;
		if (BuildConfig.DEBUG) {
			debug.info(this + ".onTimedout");
		}
	}

	/**
	 * The writer is stored before sending so that cancel or timeout can reach it; getBody throws
	 * IllegalStateException if no ID was set.
	 */
	protected void output(RequestWriter rw) throws StreamException {
		requestWriter = rw;

		rw.output(getTarget(), getBody());
	}

	/**
	 * Measures from the last read when there was one, else from the send time. Example: pending at
	 * 1000, wait 5000, no read, now 7000 gives 6000 > 5000, so true; with lastReadTime 4000 it
	 * gives 3000, so false.
	 */
	protected boolean pendingTooLong(long lastReadTime) {
		if (!isPending()) {
			return false;
		}
		long now = System.currentTimeMillis();
		long reqwait = getRequestWaitTime();
		if (lastReadTime > 0) {
			return now - lastReadTime > reqwait;
		} else {
			return now - pending > reqwait;
		}
	}

	protected void setID(byte qid) {
		this.qid = qid;
	}

	/**
	 * Only one outstanding send is allowed; a repeat call before the request is cleared throws.
	 */
	protected void setPending() {
		if (isPending()) {
			throw new IllegalStateException("request already pending");
		}
		pending = System.currentTimeMillis();
	}

	public void setRequestDeflate() {
		qflags |= QF_DEFLATE;
	}

	protected void unsetPending() {
		pending = 0;
	}

	/**
	 * Clears only the deflate bit and keeps any other flag bits.
	 */
	public void unsetRequestDeflate() {
		qflags &= ~QF_DEFLATE;
	}

}
