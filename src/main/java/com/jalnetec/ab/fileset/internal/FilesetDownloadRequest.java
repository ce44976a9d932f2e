/*
 * Issues a fileset-download request and, when the reply arrives, hands each fileset element in it
 * to the handler, which stores it.
 */
package com.jalnetec.ab.fileset.internal;

import com.jalnetec.ab.fileset.FilesetListener;
import com.jalnetec.ab.fileset.FilesetProperty;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.TPSElement;

import java.util.Enumeration;

/**
 * The actual request class for downloading filesets
 */
public class FilesetDownloadRequest extends FilesetRequest {

    public FilesetDownloadRequest(FilesetListener listener,
        FilesetProperty[] filesetProperties, FilesetHandlerImpl handler)
    {
        super(listener, filesetProperties, handler);
    }

    protected String getType() {
        return "fileset-download";
    }

    /**
     * Every fileset is processed, with its start and end callbacks, before the listener hears
     * onRequestComplete; onDownloadOver runs last, so isRequestInProgress still reports true
     * during that callback.
     */
    public void requestComplete(Request request, TPSElement reply) {
        Enumeration filesetsElementsEnum = reply.enumChildren("fileset");

        if (filesetsElementsEnum != null) {
            while (filesetsElementsEnum.hasMoreElements()) {
                handler.downloadFileset((TPSElement) filesetsElementsEnum
                        .nextElement());
            }
        }

        listener.onRequestComplete(handler);
        handler.onDownloadOver();
    }
}
