package com.jalnetec.nb.internal.network;

import com.jalnetec.debug.Debug;
import com.jalnetec.debug.IDebug;
import com.jalnetec.debug.QALogger;
import com.jalnetec.nb.IdenInformation;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBGlobalListener;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.client.NetworkConfig;
import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.pal.network.IConnectionConfig;
import com.jalnetec.pal.network.IConnectionHandler;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.TemplateLibrary;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.util.ProtectedThread;
import com.jalnetec.util.stream.StreamException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * <b>Locking.</b>  The calls to most network methods are assumed to be synchronized
 * on the network.  They will check for lock state via BuildConfig.DEBUG.
 */
public abstract class TCPNetwork implements INetwork {
    private TemplateLibrary templateLibrary;

    // Connection settings
    protected String connectionType;

    // Framework/trackers
    private TriageThread triageThread;
    protected Vector requests = new Vector();
    private Connection conn;

    /**
     * Request IDs run from 0 to 0xFE; bumpNextID never hands out 0xFF.
     */
    private byte nextid = 0;
    private long requestsEmptySince = 0; // 0 says not empty
    protected long lastReadTime = 0;

    /**
     * Set whenever another triage pass is wanted. triage clears it on entry and runs again if it
     * was set during the pass.
     */
    protected boolean needTriage = false;

    protected NBGlobalListener nbproxy = null;
    /**
     * To output debug output
     */
    protected IDebug debug;

    protected TCPNetwork() {
        debug = Debug.getDebug(1125899906842624L);
    }

    @Override
    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    @Override
    public abstract NetworkConfig getNetworkConfig();

    @Override
    public abstract IConnectionConfig getConectionConfig();

    @Override
    public abstract IConnectionHandler getConnectionHandler();

    /**
     * @return Milliseconds after which triage is called periodically
     */
    @Override
    public int getTriagePeriod() {
        return 5 * 1000;
    }

    /**
     * @return how long the request queue may stay empty before shutting
     * down the connection.
     */
    @Override
    public int getConnectionIdleTimeout() {
        return 60000;
    }

    /**
     * @return the default read block size
     */
    @Override
    public int getReadBlockSize() {
        return 5000;
    }

    @Override
    public abstract InputStream getTemplateStream();

    /**
     * Returns the initial size of the input stream buffer for the given
     * type of request.
     *
     * @return the initial size for any input stream buffer
     */
    @Override
    public int getReadBlockSize(String source) {

        // A missing source gets the same default as an unknown one.
        if (source == null) {
            return 5120;
        }

        if (source.startsWith("nav")) {
            if (BuildConfig.LITENAV) {
                return 5120;
            } else {
                return 23552;
            }

        }

        if (source.startsWith("map")) {
            if (BuildConfig.LITENAV) {
                return 5120;
            } else {
                return 6144;
            }
        }

        if (source.startsWith("vector-tile")) {
            return 20480;
        }

        if (source.startsWith("proxpoi")) {
            return 3072;
        }

        if (source.startsWith("sync-places-status")) {
            return 512;
        }

        if (source.startsWith("traffic-notify")) {
            return 5120;
        }
        if (source.startsWith("fileset-status")) {
            return 256;
        }
        // This test must stay before the "message" test, because that prefix would also match
        // "message-status".
        if (source.startsWith("message-status")) {
            return 64;
        }

        if (source.startsWith("message")) {
            return 1024;
        }

        if (source.startsWith("fileset-download")) {
            if (BuildConfig.LITENAV) {
                return 5120;
            } else {
                return 10240;
            }
        }

        return 5120;
    }

    /////////////////////////////////////////////////////////////////
    // INetwork interface (note partial implementation)
    //

    @Override
    public synchronized void request(Request req) {
        // The ID is chosen before the request joins the queue, so it is never compared against its
        // own old ID.
        req.setID(nextID());
        requests.addElement(req);
        req.setQueue(requests);
        // Restarts the idle clock so triage does not close the connection under a new request.
        unsetRequestsEmpty();
        enableTriage();
    }

    @Override
    public void cancel(Request req) {
        // Only the removal holds the lock; onCancel runs outside it.
        synchronized (this) {
            removeRequest(req);
        }
        req.onCancel();
    }

    @Override
    public void cancelPendingRequests() {
        // Each cancel removes element 0, so the loop ends once the queue is empty.
        while (true) {
            Request req;
            synchronized (this) {
                if (requests.size() == 0) {
                    break;
                }
                req = (Request) requests.elementAt(0);
            }
            cancel(req);
        }
    }

    /**
     * Removes a request from the queue.
     *
     * @param req The Request to remove
     */
    protected void removeRequest(Request req) {
        if (BuildConfig.DEBUG) {
            assertSynchronized();
        }
        requests.removeElement(req);
        // A null queue marks the request as gone. findRequest then stops returning it, even for
        // packets already bound to it.
        req.setQueue(null);
        // The first time the queue empties starts the idle clock.
        if (requests.isEmpty()) {
            setRequestsEmpty();
        }
    }

    /**
     * Finds the request an inbound packet belongs to.
     *
     * @param ibp InboundPacket to use for the match
     * @pre synchronized
     */
    private synchronized Request findRequest(InboundPacket ibp) {
        // The first match is cached on the packet, so later progress and completion calls skip the
        // scan.
        if (ibp.getReq() == null) {
            // match id and target
            Enumeration e = requests.elements();
            while (e.hasMoreElements()) {
                Request req = (Request) e.nextElement();
                if (match(ibp, req)) {
                    ibp.setReq(req);
                    return req;
                }
            }
            return null;
        }

        // A request that has already left the queue is no longer valid.
        Request req = ibp.getReq();
        if (req.getQueue() != null) {
            return req;
        } else {
            return null;
        }
    }

    /**
     * Finds and removes the request an inbound packet belongs to.  A packet
     * without a request is treated as an iden reply.
     *
     * @param ibp InboundPacket to use for the match
     */
    private synchronized Request takeRequest(InboundPacket ibp) {
        Request req = findRequest(ibp);
        if (req != null) {
            removeRequest(req);
        } else {
            // No queued request matched, so the packet is read as an iden reply.
            TPSElement iden = ibp.getReply();
            IdenInformation info = null;

            if (BuildConfig.DEBUG) {
                Debug.log("iden=" + iden, 2305843009213693952L, (byte) 8);
            }

            byte[] guid;
            if (iden.hasAttr("client-guid")) {
                guid = iden.getAttr("client-guid");
            } else {
                guid = null;
            }

            // An error element wins over a GUID. With neither, nothing is reported.
            TPSElement error = tpschild.getone(iden, "error");
            if (error != null) {
                info = new IdenInformation(tpsstr.getsafe(error, "code"), tpsstr.getsafe(error, "description"));
            } else {
                if (guid != null) {
                    info = new IdenInformation(new String(guid));
                }
            }

            if (info != null) {
                NBInternal.getNBInternal().onIden(info);
            }
        }
        return req;
    }

    private static boolean match(InboundPacket ibp, Request req) {
        // Both the target name and the ID byte must agree, because IDs alone repeat after 255
        // requests.
        return req.getTarget().equals(new String(ibp.getSourceName())) &&
                req.getIDByte() == ibp.getID();
    }

    /////////////////////////////////////////////////////////////////
    // Connection management

    private void connOpen() {
        if (BuildConfig.DEBUG) {
            assertSynchronized();
        }
        if (conn != null) {
            throw new IllegalStateException("connection already open");
        }

        // Reset watchdog timer.  Doesn't get set until the
        // connection has received data from the server.
        lastReadTime = 0;
        conn = new Connection(this);
        conn.setNBInternalProxy(nbproxy);

        // This also sets needTriage, so the triage pass that opened the connection runs once more.
        enableTriage();
    }

    /**
     * Generic end-connection processing.
     *
     * @param e NULL for "orderly" connection end
     */
    private void connEnd(NBException e) {

        if (BuildConfig.DEBUG) {
            assertSynchronized();
        }
        // When conn is already null this does nothing, so ending an ended connection again is a
        // no-op.
        if (conn != null) {
            conn.close(e);
            onConnectionEnd(e);
        }

        // onConnectionEnd clears conn in its finally block; this check catches an override that
        // does not.
        if (conn != null) {
            throw new IllegalStateException("connEnd didn't close conn");
        }
    }

    private void connClose() {
        connEnd(null);
    }

    private void connError(NBException e) {
        connEnd(e);
    }

    /**
     * @param e NULL for "orderly" connection end
     */
    @Override
    public void onConnectionEnd(NBException e) {
        if (BuildConfig.DEBUG) {
            assertSynchronized();
        }
        if (BuildConfig.DEBUG) {
            debug.info("connection ending, " + e);
        }

        // The finally clears conn and reports the close even when the close or error handler
        // throws.
        try {
            if (e == null) {
                onConnectionClose();
            } else {
                onConnectionError(e);
            }
        } finally {
            conn = null;
            NBInternal.getNBInternal().onConnectionClose();
        }
    }

    @Override
    public void onConnectionClose() {
        // An orderly close is only valid with an empty queue, and triage calls connClose only
        // then.
        if (!requests.isEmpty()) {
            throw new IllegalStateException("conn closing with active reqs");
        }
    }

    /**
     * Pending requests are reset; the ones marked 'sendOnce' are notified
     * of the error and dropped, the rest stay queued for a retry.
     *
     * @param e An "error" with which to notify requests
     */
    @Override
    public void onConnectionError(NBException e) {

        if (BuildConfig.DEBUG) {
            assertSynchronized();
        }

        // The queue is rebuilt rather than edited in place. Kept requests still hold the queue
        // reference set when they were queued, which findRequest only tests against null.
        Vector oldreqs = requests;
        requests = new Vector();

        Enumeration i = oldreqs.elements();

        while (i.hasMoreElements()) {
            Request req = (Request) i.nextElement();
            if (req.isPending()) {
                // Cleared so that triageOutput sends the request again on the next connection.
                req.unsetPending();
                if (req.getSendOnce()) {
                    req.onConnectionError(e);
                } else {
                    requests.addElement(req);
                }
            } else {
                requests.addElement(req);
            }
        }
    }

    @Override
    public void input(InboundPacket ibp) { // Outside lock
        if (BuildConfig.DEBUG) {
            assertSynchronized(false);
        }
        // Runs outside the lock so onPacketComplete does not hold the network; takeRequest locks
        // on its own.
        Request req = takeRequest(ibp);
        if (req != null) {
            req.onPacketComplete(ibp);
        }
    }

    @Override
    public void inputProgress(InboundPacket ibp) { // Outside lock
        if (BuildConfig.DEBUG) {
            assertSynchronized(false);
        }
        Request req;

        synchronized (this) {
            // Any progress resets the read watchdog that triageTimeout checks.
            lastReadTime = System.currentTimeMillis();
            req = findRequest(ibp);
        }
        if (req != null) {
            req.onPacketProgress(ibp);
        }
    }

    /////////////////////////////////////////////////////////////////
    // Network triage thread.

    /**
     * Triage the network framework: closes an idle connection, opens a
     * connection for queued requests, sends unsent requests and checks
     * for timeouts.  Any exception ends the connection with an error.
     */
    protected synchronized void triage() {
        // Cleared first so that enableTriage calls during this pass, including the one from
        // connOpen, trigger the recursive pass below.
        needTriage = false;

        try {
            if (requests.isEmpty()) {
                if (conn != null) {               // Network is open, may need to close conn
                    // Records only the first empty time. With the default 60000 ms idle timeout, a
                    // queue empty since t closes the connection on the first pass after t + 60000.
                    setRequestsEmpty();
                    if (requestsEmptyTooLong()) {
                        connClose();
                    }
                } else {                             // Network closed, triage unnecessary
                    // Nulling the thread ends the triage loop; the next request() starts a new
                    // thread.
                    disableTriage();
                }
            } else {                               // Network is busy, needs triage
                if (conn == null) {                // Open connection if not already open
                    if (BuildConfig.DEBUG) {
                        assertSomeNonPendingRequests();
                    }
                    connOpen();
                }

                try {
                    triageOutput();
                } catch (StreamException e) {
                    connError(new NBException(2000, e));
                }

                // If the stream error above already ended the connection, a timeout error here
                // finds conn null and connEnd does nothing.
                triageTimeout();
            }

            if (needTriage) {
                triage();
            }
        } catch (Exception e) {
            connError(new NBException(2000, e));
            if (BuildConfig.DEBUG) {
                Debug.log("Exception caught: " + e.getMessage());
            }
        }
    }

    /**
     * Triages output.  Requests that have not been issued are issued.
     */
    protected void triageOutput() throws StreamException {
        if (BuildConfig.DEBUG) {
            assertSynchronized();
        }

        // Issue any requests that have not already been issued.
        Enumeration i = ((Vector) requests.clone()).elements();
        while (i.hasMoreElements()) {
            Request req = (Request) i.nextElement();
            if (!req.isPending()) {
                try {
                    req.output(conn);
                } catch (Exception e) {
                    req.onInternalError(new NBException(2000, e));
                    removeRequest(req);
                }
                if (BuildConfig.QA_LOGGING) {
                    QALogger.logNetEvent("sent: " + req.getTarget(), "triageOutput", "TCPNetwork.java", 371);
                }
                req.setPending();
            }
        }
    }

    /**
     * A request pending too long since the last read ends the connection
     * with a timeout error.
     */
    protected void triageTimeout() {
        if (BuildConfig.DEBUG) {
            assertSynchronized();
        }

        boolean hasTimeout = false;
        // One expired request is enough, since the error ends the connection for every request.
        for (int i = 0; i < requests.size(); i++) {
            Request req = (Request) requests.elementAt(i);
            if (req.pendingTooLong(lastReadTime)) {
                hasTimeout = true;
                break;
            }
        }

        if (hasTimeout) {
            connError(new NBException(2002));
        }
    }

    /////////////////////////////////////////////////////////////////
    // Network triage information

    protected void setRequestsEmpty() {
        // Keeps the earliest empty time across repeated calls from triage.
        if (requestsEmptySince == 0) {
            requestsEmptySince = System.currentTimeMillis();
        }
        // There is no read watchdog while nothing is outstanding.
        lastReadTime = 0;
    }

    private void unsetRequestsEmpty() {
        requestsEmptySince = 0;
    }

    private boolean requestsEmptyTooLong() {
        // requestsEmptySince is nonzero here because triage calls setRequestsEmpty just before.
        // With zero, the difference would always exceed the timeout.
        return ((System.currentTimeMillis() - requestsEmptySince)
                > getConnectionIdleTimeout());
    }

    /////////////////////////////////////////////////////////////////
    // Network triage regime

    private void enableTriage() {

        if (BuildConfig.DEBUG) {
            assertSynchronized();
        }
        needTriage = true;

        // The first enable starts the thread and reports the connection as open. Later calls only
        // wake the waiting thread so it triages before its period ends.
        if (!isTriageEnabled()) {
            reallyEnableTriage();
            NBInternal.getNBInternal().onConnectionOpen();
        } else {
            notify();
        }
    }

    private void disableTriage() {

        if (BuildConfig.DEBUG) {
            assertSynchronized();
        }

        if (isTriageEnabled()) {
            reallyDisableTriage();
        }
    }

    private void reallyEnableTriage() {
        triageThread = new TriageThread();
        triageThread.start();
    }

    private void reallyDisableTriage() {
        // Nulling triageThread while the lock is held makes the woken thread leave its loop.
        notify();        // Releases any idling threads
        triageThread = null;
    }

    private boolean isTriageEnabled() {
        return triageThread != null;
    }

    /////////////////////////////////////////////////////////////////
    // INetwork interface

    @Override
    public TemplateLibrary getTemplateLibrary() {
        if (templateLibrary == null) {
            templateLibrary = TemplateLibraryUtil.loadResource(this);
        }
        return templateLibrary;
    }

    protected abstract TPSElement getIdenTPSBody();

    @Override
    public byte[] getIdenInfo() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            // The template library ID precedes the packed iden body.
            baos.write(getTemplateLibrary().getID());
            baos.write(PackerUtil.pack(getTemplateLibrary(), getIdenTPSBody()));
        } catch (IOException e) {
            // ByteArrayOutputStream does not throw here; the catch only satisfies the OutputStream
            // signature.
            throw new RuntimeException("ByteArrayOutputStream IOException: " + e);
        }

        return baos.toByteArray();
    }

    class TriageThread extends ProtectedThread {

        TriageThread() {
            super("Triage Thread");
        }

        @Override
        public void runprotected() {
            if (BuildConfig.DEBUG) {
                debug.info("periodic network triage enabled");
            }

            // The lock is held across the loop. wait releases it, so request() and input callbacks
            // can proceed between passes.
            synchronized (TCPNetwork.this) {
                while (triageThread != null) {
                    triage();
                    try {
                        // Woken early by notify() when triage is needed or disabled.
                        TCPNetwork.this.wait(getTriagePeriod());
                    } catch (InterruptedException e) {
                    }
                }
            }

            if (BuildConfig.DEBUG) {
                debug.info("periodic network triage disabled");
            }
        }

        @Override
        public NBGlobalListener getNBGlobalListener() {
            return TCPNetwork.this.nbproxy;
        }
    }

    /////////////////////////////////////////////////////////////////
    // Request ID generation

    private byte nextID() {
        return nextID(0);
    }


    private byte nextID(int gen) {
        if (BuildConfig.DEBUG) {
            assertSynchronized();
        }

        // Allows up to 256 tries, enough to visit all 255 IDs before concluding every one is
        // taken.
        if (gen > 255) {
            throw new IllegalStateException("all IDs are in use");
        }

        // Exclude matching requests (by generating a new ID)

        Enumeration i = requests.elements();
        while (i.hasMoreElements()) {
            Request req = (Request) i.nextElement();
            if (req.matchID(nextid)) {
                bumpNextID();
                return nextID(gen + 1);
            }
        }

        byte id = nextid;
        bumpNextID();
        return id;
    }

    private void bumpNextID() {
        if (BuildConfig.DEBUG) {
            assertSynchronized();
        }

        // Advance ID by one.

        int i = (nextid + 1) % 255;
        // For example, 126 becomes 127, and 127 becomes 128, stored as (byte) -128. 0xFE is -2, so
        // -2 + 1 = -1 and -1 % 255 = -1, which the check below turns into 0.
        nextid = (byte) i;

        // Skip ID 0xFF.

        if (nextid == -1) {
            nextid = 0;
        }
    }

    private void assertSynchronized(boolean want) {

        if (!BuildConfig.DEBUG) {
            // Only meaningful in debug builds; every caller guards it with BuildConfig.DEBUG.
            throw new IllegalStateException("assert in non-debug build");
        }

        // notify() throws IllegalMonitorStateException when the lock is not held.

        try {
            // This notify also wakes a waiting triage thread, so debug builds may triage earlier
            // than the period.
            notify();
            // Succeeded, in synchronization block, want it.
            if (want) {
                return;
            }

        } catch (IllegalMonitorStateException e) {
            if (want) {
                throw new IllegalMonitorStateException("want network locked");
            }
            // Failed, not in synchronization block, want it not.
            return;
        }

        throw new IllegalMonitorStateException("want network unlocked");
    }

    protected void assertSynchronized() {
        assertSynchronized(true);
    }

    private void assertSomeNonPendingRequests() {
        // Opening a connection only makes sense when something is left to send.
        assertSynchronized();

        Enumeration i = requests.elements();
        while (i.hasMoreElements()) {
            Request req = (Request) i.nextElement();
            if (!req.isPending()) {
                return;
            }
        }

        throw new IllegalStateException("no non-pending requests");
    }

    public void setNBInternalProxy(NBGlobalListener nbproxy) {
        this.nbproxy = nbproxy;
    }
}
