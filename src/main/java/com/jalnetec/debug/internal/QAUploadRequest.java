/*
 * Sends one chunk of a QA log to the server as a network request, carrying the log id, the chunk
 * index and the total chunk count along with the bytes. loadTPSQuery fills the query element from
 * these fields. When the request succeeds, the handler is told, using the log id read from the
 * reply. Cancel, error, progress and timeout go first to the superclass and then to the listener,
 * together with the handler.
 */
package com.jalnetec.debug.internal;

import com.jalnetec.debug.QALogUploadListener;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.network.INetwork;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsint;
import com.jalnetec.tps.attrio.tpsstr;

public class QAUploadRequest extends NBRequest {

    String logid;

    int current;

    int total;

    byte[] data;

    int offset;

    int len;

    QALogHandlerImpl handler;

    QALogUploadListener listener;

    QAUploadRequest(INetwork net, String logid, int current, int total, byte[] data, int offset, int len,
            QALogHandlerImpl handler, QALogUploadListener listener) {
        super(net);

        this.logid = logid;
        this.current = current;
        this.total = total;
        this.data = data;
        this.offset = offset;
        this.len = len;
        this.handler = handler;
        this.listener = listener;
    }

    /**
     * Asks the network that owns this request to cancel it.
     */
    public void cancel() {
        net.cancel(this);
    }

    /**
     * Request type name handed to the network layer.
     */
    protected String getType() {
        return "qalog-upload";
    }

    public void loadTPSQuery(MutableTPSElement te) {
        tpsstr.set(te, "log-id", logid);
        tpsint.set(te, "current", current);
        tpsint.set(te, "total", total);
        // The whole data array is set as the data attribute.
        te.setAttr("data", data);
    }

    /**
     * Drops the chunk bytes once the upload is done so this request no longer holds them.
     */
    public void requestComplete(Request request, TPSElement reply) {
        data = null;

        handler.uploadComplete(tpsstr.getsafe(reply, "log-id"));
    }

    public void requestCancelled(Request request) {
        super.requestCancelled(request);
        listener.onRequestCancelled(handler);
    }

    public void requestError(Request request, NBException error) {
        super.requestError(request, error);
        listener.onRequestError(error, handler);
    }

    public void requestProgress(Request request, int percentage) {
        super.requestProgress(request, percentage);

        // Progress over all chunks: finished chunks plus the share of the current one
        int overallPercentage = (current * 100 + percentage) / total;

        // With current 2, total 4 and percentage 50 this gives (200 + 50) / 4 = 62; the clamp
        // catches values above 100, such as current equal to total with percentage 50, which gives
        // 112.
        if (overallPercentage > 100) {
            overallPercentage = 100;
        }

        listener.onRequestProgress(overallPercentage, handler);
    }

    public void requestTimedOut(Request request) {
        super.requestTimedOut(request);
        listener.onRequestTimedOut(handler);
    }

}
