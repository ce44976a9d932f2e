/*
 * Base class for requests about a list of filesets. loadTPSQuery builds the outgoing query from
 * the fileset names. The network callbacks are passed on to the listener together with the
 * handler. Cancel, error and timeout each end the handler's progress after the listener is told;
 * progress reports do not.
 */
package com.jalnetec.ab.fileset.internal;

import com.jalnetec.ab.fileset.FilesetProperty;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandlerListener;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.attrio.tpsstr;

/**
 *
 * Base to all fileset requests.
 *
 *
 */
public abstract class FilesetRequest extends NBRequest {

    /**
     * Listener used as callback 
     */
    protected NBHandlerListener listener;

    /**
     * Filesets the request is about
     */
    protected FilesetProperty filesetProperties[];

    /**
     * Request handler 
     */
    protected FilesetHandlerImpl handler;

    /**
     * The handler may be null: FilesetStatusRequest passes null and overrides each callback that
     * calls a method on it.
     */
    protected FilesetRequest(NBHandlerListener listener, FilesetProperty filesetProperties[],
            FilesetHandlerImpl handler) {
        this.listener = listener;
        this.filesetProperties = filesetProperties;
        this.handler = handler;
    }

    /**
     * Adds a fileset-request element for each requested fileset.
     *
     * @param te query element to fill
     */
    public void loadTPSQuery(MutableTPSElement te) {
        // Adds one child per property, in array order, so two properties give two fileset-request
        // children; an empty array adds none.
        for (int i = 0; i < filesetProperties.length; i++) {
            MutableTPSElement e = new MutableTPSElement("fileset-request");
            tpsstr.set(e, "name", filesetProperties[i].getName());
            te.attach(e);
        }
    }

    /**
     * Listener is notified first, then the handler's in-progress state is cleared.
     */
    public void requestCancelled(Request request) {
        super.requestCancelled(request);
        this.listener.onRequestCancelled(this.handler);
        this.handler.clearProgress();
    }

    public void requestError(Request request, NBException error) {
        super.requestError(request, error);
        this.listener.onRequestError(error, this.handler);
        this.handler.clearProgress();
    }

    /**
     * Progress leaves the handler's state alone because the request is still running.
     */
    public void requestProgress(Request request, int percentComplete) {
        super.requestProgress(request, percentComplete);
        this.listener.onRequestProgress(percentComplete, this.handler);
    }

    public void requestTimedOut(Request request) {
        super.requestTimedOut(request);
        this.listener.onRequestTimedOut(this.handler);
        this.handler.clearProgress();
    }

}
