/*
 * Asks the server for the current generation of each named sync database and reports them back in
 * the caller's name order. loadTPSQuery adds one sync-places-db-status-query per name.
 * requestComplete matches each sync-places-db-status-reply to a name and passes a
 * SyncStatusResultImpl array to SyncStatusHandlerImpl.onSyncStatusUpdate. Progress, cancel, error
 * and timeout go to the listener; error and timeout also return the handler to idle.
 */
package com.jalnetec.ab.sync.internal;

import com.jalnetec.ab.sync.SyncListener;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;

import java.util.Enumeration;

/**
 * 
 * Structure: <code> &lt;sync-places-status&gt; <br>
 * &nbsp;&nbsp;&lt;sync-places-db-status-query name="*"&gt; <br>
 * &nbsp;&nbsp;...repeated for each db   <br>
 * &nbsp;&nbsp;&lt;/sync-places-db-status-query&gt; <br>
 * &lt;/sync-places-status&gt; </code>
 */
public class SyncStatusRequest extends NBRequest {

    private SyncListener syncListener;
    private String[] syncNames;
    private SyncStatusHandlerImpl handler;

    SyncStatusRequest(String[] syncNames, SyncListener syncListener, SyncStatusHandlerImpl handler) {
        this.syncListener = syncListener;
        this.syncNames = syncNames;
        this.handler = handler;
    }

    protected String getType() {
        return "sync-places-status";
    }

    public void loadTPSQuery(MutableTPSElement te) {
        for (int i = 0; i < syncNames.length; ++i) {
            MutableTPSElement recentsStatusQuery = new MutableTPSElement(
                    "sync-places-db-status-query", te);
            tpsstr.set(recentsStatusQuery, "name", syncNames[i]);
        }
    }

    public void requestComplete(Request request, TPSElement reply) {
        Enumeration syncPlacesStatusReplies = reply.enumChildren("sync-places-db-status-reply");
        long[] generations = new long[syncNames.length];
        // Replies may come in any order, and each is matched without case to the first equal
        // request name. A reply with no match is dropped, and a duplicate request name after the
        // first never gets a generation. Example: names {"A","b"} with replies b=5 then a=3 give
        // generations {3,5}.
        while (syncPlacesStatusReplies.hasMoreElements()) {
            TPSElement syncStatusReply = (TPSElement) syncPlacesStatusReplies.nextElement();
            String syncName = tpsstr.get(syncStatusReply, "name");
            long syncGen = tpsuint.get(syncStatusReply, "generation");
            for (int i = 0; i < syncNames.length; ++i) {
                if (syncNames[i].equalsIgnoreCase(syncName)) {
                    generations[i] = syncGen;
                    break;
                }
            }
        }
        // Every requested name gets a result that uses the caller's spelling; a name with no reply
        // keeps the default generation 0.
        SyncStatusResultImpl[] syncResuts = new SyncStatusResultImpl[syncNames.length];
        for (int i = 0; i < syncResuts.length; i++) {
            syncResuts[i] = new SyncStatusResultImpl(syncNames[i], generations[i]);
        }
        handler.onSyncStatusUpdate(syncResuts);
    }

    /**
     * Cancel leaves the handler's flag to cancelRequest, which already clears it.
     */
    public void requestCancelled(Request request) {
        super.requestCancelled(request);
        syncListener.onRequestCancelled(handler);
    }

    public void requestError(Request request, NBException error) {
        super.requestError(request, error);
        syncListener.onRequestError(error, handler);
        handler.requestOver();
    }

    public void requestProgress(Request request, int percentage) {
        super.requestProgress(request, percentage);
        syncListener.onRequestProgress(percentage, handler);
    }

    public void requestTimedOut(Request request) {
        super.requestTimedOut(request);
        syncListener.onRequestTimedOut(handler);
        handler.requestOver();
    }
}
