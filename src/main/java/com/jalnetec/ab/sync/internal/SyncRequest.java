/*
 * Builds the sync-places query from the caller's SyncData and turns the server reply into
 * SyncResultImpl objects. loadTPSQuery writes one sync-places-db-query per database, each carrying
 * that database's add, modify and delete items. requestComplete reads the sync-places-db-reply
 * children in order, fills one result per input database and hands the array to the owning
 * SyncHandlerImpl. Progress, cancel, error and timeout callbacks go to the listener with the
 * handler as source; error and timeout also return the handler to idle.
 */
package com.jalnetec.ab.sync.internal;

import com.jalnetec.ab.internal.data.DataPlaceMessage;
import com.jalnetec.ab.sync.SyncData;
import com.jalnetec.ab.sync.SyncItem;
import com.jalnetec.ab.sync.SyncListener;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.internal.data.DataPlace;
import com.jalnetec.nb.internal.network.NBRequest;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.MutableTPSElement;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpschild;
import com.jalnetec.tps.attrio.tpsint;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsuint;
import com.jalnetec.tps.attrio.tpsulong;
import com.jalnetec.util.DateTimeUtil;

import java.util.Enumeration;

/**
 * 
 * Structure: <code> &lt;sync-places&gt; <br>
 * &nbsp;&nbsp;&lt;sync-places-db-query&gt; <br> 
 * &nbsp;&nbsp;...  repeated childset traversal ...<br>
 * &nbsp;&nbsp;&lt;/sync-places-db-query&gt; <br> 
 * &lt;/sync-places&gt; </code>
 * 
 */
public class SyncRequest extends NBRequest {

    private SyncListener syncListener;
    private SyncData[] syncData;
    private SyncHandlerImpl handler;

    SyncRequest(SyncData[] syncData, SyncListener syncListener, SyncHandlerImpl handler) {
        this.syncListener = syncListener;
        this.syncData = syncData;
        this.handler = handler;
    }

    protected String getType() {
        return "sync-places";
    }

    public void loadTPSQuery(MutableTPSElement te) {

        // Each SyncData becomes its own child of the sync-places element, in array order. The
        // generation and id longs are cast to int because they are written with tpsint.
        for (int i = 0; i < syncData.length; ++i) {
            MutableTPSElement syncPlacesDbQueryElement = new MutableTPSElement(
                    "sync-places-db-query", te);
            tpsstr.set(syncPlacesDbQueryElement, "name", syncData[i].getName());
            tpsint.set(syncPlacesDbQueryElement, "last-sync-generation", (int) syncData[i]
                    .getGeneration());
            tpsint.set(syncPlacesDbQueryElement, "db-id", (int) syncData[i].getId());
            loadSyncPlaces(syncPlacesDbQueryElement, syncData[i]);
        }
    }

    private void loadSyncPlaces(MutableTPSElement parent, SyncData syncData) {
        int size = syncData.getSyncCount();
        for (int i = 0; i < size; ++i) {
            SyncItem syncItem = syncData.getSyncItem(i);
            byte syncType = syncItem.getSyncType();
            // Add and modify share one element layout and differ only in element name and id
            // encoding. Add sends the local id as a string, while modify sends the server id as an
            // unsigned long, so a non-numeric modify id makes Long.parseLong throw
            // NumberFormatException.
            if (syncType == syncItem.SYNC_ADD || syncType == syncItem.SYNC_MODIFY) {
                MutableTPSElement addModifyElement = new MutableTPSElement(
                        syncType == syncItem.SYNC_ADD ? "sync-add-item" : "sync-modify-item", parent);
                if (syncType == syncItem.SYNC_ADD) {
                    tpsstr.set(addModifyElement, "id", syncItem.getId());
                } else {
                    tpsulong.set(addModifyElement, "id", Long.parseLong(syncItem.getId()));
                }
                // The item's Java time goes through DateTimeUtil's GPS server-time conversion
                // before being written as modtime.
                tpsint.set(addModifyElement, "modtime", DateTimeUtil
                        .getGpsServerTimeFromJavaTime(syncItem.getModifiedTime()));
                MutableTPSElement placeElement = DataPlace.toPlaceElement(syncItem.getSyncPlace());
                addModifyElement.attach(placeElement);
            } else {
                //any other sync type is sent as a delete
                MutableTPSElement deletePlaceElement = new MutableTPSElement("sync-delete-item",
                        parent);
                // A delete carries only the id, and, as with modify, that id must parse as a long.
                tpsulong.set(deletePlaceElement, "id", Long.parseLong(syncItem.getId()));
            }
        }
    }

    public void requestComplete(Request request, TPSElement reply) {
        Enumeration syncPlacesReplies = reply.enumChildren("sync-places-db-reply");
        // One slot per input database, filled in reply order. Replies beyond syncData.length are
        // ignored, and if the server sends fewer, the trailing slots stay null.
        SyncResultImpl[] results = new SyncResultImpl[syncData.length];
        int index = 0;
        while (syncPlacesReplies.hasMoreElements() && index < results.length) {
            TPSElement syncReply = (TPSElement) syncPlacesReplies.nextElement();
            String name = tpsstr.get(syncReply, "name").intern();
            long syncGen = tpsuint.get(syncReply, "new-sync-generation");
            long dbID = tpsuint.get(syncReply, "db-id");
            long count = tpsuint.get(syncReply, "count");
            SyncResultImpl result = new SyncResultImpl(name, syncGen, dbID, (int) count);
            results[index++] = result;

            if (tpschild.exists(syncReply, "sync-error")) {
                TPSElement errorElement = tpschild.getone(syncReply, "sync-error");
                String errorCode = tpsstr.getsafe(errorElement, "code");
                long exCount = tpsuint.get(errorElement, "num");
                result.setError(errorCode.equalsIgnoreCase("F"), errorCode.equalsIgnoreCase("I"),
                        (int) exCount);
            } else {
                // Children are matched by element name, and children with any other name are
                // skipped.
                Enumeration replyElements = syncReply.enumChildren();
                while (replyElements.hasMoreElements()) {
                    TPSElement replyElement = (TPSElement) replyElements.nextElement();
                    String syncItemType = replyElement.getName();
                    if (syncItemType.equals("sync-add-item")) {
                        result.addSyncItem(parseSyncItem(replyElement, true));
                    } else if (syncItemType.equals("sync-modify-item")) {
                        result.addSyncItem(parseSyncItem(replyElement, false));
                    } else if (syncItemType.equals("sync-delete-item")) {
                        result.addSyncItem(new SyncItem(tpsstr.get(replyElement, "id")));
                    } else if (syncItemType.equals("sync-assign-item-id")) {
                        // Assign entries record local-id to server-id pairs, read later through
                        // getServerMappingID; a repeated local-id keeps only the last server-id.
                        result.addServerMappingID(tpsstr.get(replyElement, "local-id"),
                                tpsstr.get(replyElement, "server-id"));
                    }
                }
            }
        }
        // The handler passes these results on only if it is still in progress.
        handler.onSync(results);
    }

    /**
     * Builds an add or modify item from its place child, id and modtime. A place-msg child, when
     * present, is parsed against the same Place and attached.
     */
    private SyncItem parseSyncItem(TPSElement syncItemElement, boolean add) {
        Place place = DataPlace.getPlace(tpschild.getone(syncItemElement, "place"));
        String id = tpsstr.get(syncItemElement, "id");
        long modTime = tpsint.get(syncItemElement, "modtime");
        SyncItem syncItem = new SyncItem(place, id, modTime, add);
        if (tpschild.exists(syncItemElement, "place-msg")) {
            syncItem.setPlaceMessageInfo(DataPlaceMessage.getPlaceMessage(tpschild.getone(syncItemElement, "place-msg"), place));
        }
        return syncItem;
    }

    /**
     * Unlike error and timeout, cancel leaves the handler's flag alone, because
     * SyncHandlerImpl.cancelRequest clears it itself.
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
