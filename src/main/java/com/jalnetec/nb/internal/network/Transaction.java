/*
 * Batches request packets into one posted exchange and runs that exchange on its own thread. The
 * constructor builds an in-memory buffer behind a MuxOutputStream and writes the iden packet
 * first. Each output() call then appends one target and body and counts one expected reply.
 * Running the thread calls post(), which seals the transaction, sends the whole buffer over a
 * connection from the network's handler and config, and reads back that many packets, handing each
 * to net.input(). Failures become NBException codes and reach the network's onConnectionError
 * under its lock, and run() releases the streams afterwards.
 */
package com.jalnetec.nb.internal.network;

import com.jalnetec.debug.QALogger;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.pal.network.IConnection;
import com.jalnetec.pal.network.IConnectionHandler;
import com.jalnetec.util.StringUtil;
import com.jalnetec.util.stream.ProxyUtilityInputStream;
import com.jalnetec.util.stream.ProxyUtilityOutputStream;
import com.jalnetec.util.stream.StreamException;
import com.jalnetec.util.stream.UtilityInputStream;
import com.jalnetec.util.stream.UtilityOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A Transaction collects several requests into one post and reads
 * their replies.
 */
class Transaction extends Thread implements RequestWriter {
    /**
     * Holds every packet written before post(); do_post() copies it out and resets it.
     */
    private ByteArrayOutputStream outputBuffer;
    private MuxOutputStream muxOutputStream;
    private HttpNetwork net;

    /**
     * Number of output() calls, which sets how many packets do_post() reads back; the iden packet
     * is not counted.
     */
    private int replies;
    /**
     * Set by post(); once true, output() and a second post() throw IllegalStateException.
     */
    private boolean ready;
    private long startTime;


    /**
     * Creates a Transaction on the given network.
     */
    Transaction(HttpNetwork net, int maxWaitTime) {
        this.net = net;
        consout();
        // A failed iden write is reported to the network as code 98, but construction still
        // completes.
        try {
            outputIden();
        } catch (StreamException e) {
            error(new NBException(98, e));
        }
        ready = false;
        /* used by QA Logging */
        startTime = System.currentTimeMillis();
    }

    /**
     * Creates the sub objects.
     */
    private void consout() {
        outputBuffer = new ByteArrayOutputStream();
        UtilityOutputStream sos = new ProxyUtilityOutputStream(outputBuffer);
        muxOutputStream = new MuxOutputStream(net, sos);
    }

    private void outputIden() throws StreamException {
        muxOutputStream.output("iden!", net.getIdenInfo());
    }

    /**
     * Writes to muxOutputStream.output() and counts the expected reply.
     */
    @Override
    public void output(String target, byte[] body) throws StreamException {
        // Stops a packet being added after the buffer is sent, since its reply would never be
        // read.
        if (ready) {
            throw new IllegalStateException("can't output on ready txn");
        }
        muxOutputStream.output(target, body);
        replies++;
    }

    /**
     * No timeout for this object.
     */
    @Override
    public void timeout() {
    }

    /**
     * No cancel for this object.
     */
    @Override
    public void cancel() {
    }

    /**
     * Posts the transaction.
     */
    private void post() {
        NBException nimException;
        int numberOfRetry = 0;

        if (ready) {
            throw new IllegalStateException("can't post ready txn");
        }
        // Marked before sending so that no output() can slip in while the exchange is in flight.
        ready = true;

        do {
            nimException = null;
            try {
                do_post();
                break;
            } catch (NBException ex) {
                nimException = ex;
                numberOfRetry++;
            }
        }
        while (numberOfRetry < 0);

        // A successful do_post() breaks out with nimException still null, so only a failure
        // reaches error().
        if (nimException != null) {
            error(nimException);
        }
    }

    /**
     * Sends the buffered output and passes each reply to the network.
     */
    private void do_post() throws NBException {
        OutputStream os = null;
        InputStream is = null;

        // Takes a copy of all buffered packets, then empties the buffer.
        byte[] bs = outputBuffer.toByteArray();
        outputBuffer.reset();

        IConnection palConnection = null;

        try {
            IConnectionHandler conHandler = net.getConnectionHandler();
            // An IOException from opening the connection falls to the outer catch and becomes code
            // 2003; write failures become 2005 and read failures 2006.
            palConnection = conHandler.openConnection(net.getConectionConfig());

            try {
                os = palConnection.openOutputStream();
                os.write(bs);
            } catch (IOException e) {
                throw new NBException(2005, e);
            }

            try {
                is = palConnection.openInputStream();

                UtilityInputStream s = new ProxyUtilityInputStream(is);
                MuxInputStream mis = new MuxInputStream(net, s);

                // Reads one reply per output() call, in stream order; net.input() matches each
                // packet to its request and runs outside the network lock.
                for (int i = 0; i < replies; i++) {
                    InboundPacket ibp;

                    try {
                        ibp = mis.input();
                    } catch (StreamException e) {
                        net.debug.error("Transaction.do_post(): StreamException caught.");
                        // A malformed reply packet aborts the remaining reads with code 2.
                        throw new NBException(2, e);
                    }

                    net.input(ibp);
                }
            } catch (IOException e) {
                throw new NBException(2006, e);
            }
        } catch (IOException e) {
            if (BuildConfig.DEBUG) {
                e.printStackTrace();
            }
            if (BuildConfig.QA_LOGGING) {
                if (e != null) {
                    QALogger.logNetEvent(startTime + " " +
                            StringUtil.checkNullString(e.toString())
                            + " " +
                            StringUtil.checkNullString(e.getMessage()),
                            "post", "HTTPNetwork.java", 615);
                } else {
                    QALogger.logNetEvent(startTime + " No Message", "post",
                            "HTTPNetwork.java", 615);
                }
            }
            throw new NBException(2003, e);
        }
        finally {
            // Closes input, output and connection in that order, swallowing each failure so that
            // one bad close never skips the rest or hides the original exception.
            if (is != null) {
                try {
                    is.close();
                }
                catch (Throwable t) {
                }
            }

            if (os != null) {
                try {
                    os.close();
                }
                catch (Throwable t) {
                }
            }

            if (palConnection != null) {
                try {
                    palConnection.close();
                }
                catch (Throwable t) {
                }
            }
        }
    }

    private void error(NBException e) {
        if (BuildConfig.QA_LOGGING) {
            if (e != null) {
                QALogger.logNetEvent(StringUtil.checkNullString(e.toString())
                        + " " +
                        StringUtil.checkNullString(e.getMessage()),
                        "post", "HTTPNetwork.java", 615);
            } else {
                QALogger.logNetEvent("No Message", "post",
                        "HTTPNetwork.java", 615);
            }
        }
        // Takes the network's monitor so that connection-error handling runs under the same lock
        // as the network's other queue changes.
        synchronized (net) {
            net.onConnectionError(e);
        }
    }

    @Override
    public void run() {
        try {
            post();
        } catch (Throwable t) {
            // Any unexpected throwable from posting goes to the global error handler instead of
            // ending the thread silently.
            NBInternal.getNBInternal().onError(t);
        }
        finally {
            if (muxOutputStream != null) {
                try {
                    muxOutputStream.close();
                }
                catch (Throwable t) {
                }
            }
            // Dropping the buffers lets the posted bytes be reclaimed even while the Transaction
            // object is still referenced.
            muxOutputStream = null;
            outputBuffer = null;
        }
    }
}
