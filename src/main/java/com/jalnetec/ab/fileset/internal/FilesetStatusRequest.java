/*
 * Asks the server for the status of the given filesets, using the base query and the type
 * "fileset-status". Each fileset child of the reply is matched by name to a requested property and
 * passed with its timestamp to the status handler. onStatusUpdateOver is then called once with the
 * whole array. Cancel, error and timeout are reported against the status handler instead of the
 * null base handler.
 */
package com.jalnetec.ab.fileset.internal;

import com.jalnetec.ab.fileset.FilesetProperty;
import com.jalnetec.ab.fileset.FilesetStatusListener;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.internal.network.Request;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;
import com.jalnetec.tps.attrio.tpsulong;

import java.util.Enumeration;

/**
 *
 * Used to request the status of the requested fileset.
 *
 *
 */
public class FilesetStatusRequest extends FilesetRequest {

    FilesetStatusHandlerImpl statusHandler;
    
    public FilesetStatusRequest(FilesetStatusListener listener, FilesetProperty filesetProperties[], FilesetStatusHandlerImpl handler) {
        // The base gets a null handler; statusHandler takes its place in every callback here.
        super(listener, filesetProperties, null);
        this.statusHandler = handler;
    }

    /**
     * Gets base type, ie 'maps', 'cat/ref', 'route', etc.
     *
     * @return the type identifier
     */
    protected String getType() {
        return "fileset-status";
    }

    /**
     * Process reply. The status of each fileset in the reply is passed
     * to the status handler.
     *
     * @param replyRoot reply
     */
    public void requestComplete(Request request, TPSElement replyRoot) {
        // A null enumeration is treated as a reply with no filesets.
        Enumeration filesetsElementsEnum = replyRoot.enumChildren("fileset");
        if (filesetsElementsEnum != null) {
            while (filesetsElementsEnum.hasMoreElements()) {
                TPSElement filesetElement = (TPSElement) filesetsElementsEnum.nextElement();
                String name = tpsstr.getsafe(filesetElement, "name");
                long timestamp = tpsulong.get(filesetElement, "ts");
                // Example: if "maps" was requested and the reply lists "MAPS" and "route", only
                // MAPS finds a property; route gets null, which updateStatus ignores.
                statusHandler.updateStatus(findProperty(name, filesetProperties), name, timestamp);
            }
        }
        // Runs even for an empty reply, so the handler's progress flag is always cleared on
        // completion.
        this.statusHandler.onStatusUpdateOver(filesetProperties);
    }

   /**
    * Linear, case-insensitive search where the first match wins; a null name matches nothing,
    * since equalsIgnoreCase returns false for null.
    */
   private FilesetProperty findProperty(String name, FilesetProperty[] filesetProperties) {
       for (int i=0; i <filesetProperties.length; i++) {
           if (filesetProperties[i].getName().equalsIgnoreCase(name)) {
               return filesetProperties[i];
           }
       }
       return null;
   }
   
    /**
     * The base version is not called because it would dereference the null base handler.
     */
    public void requestCancelled(Request request) {
        this.listener.onRequestCancelled(this.statusHandler);
        this.statusHandler.clearProgress();
    }

    public void requestError(Request request, NBException error) {
        this.listener.onRequestError(error, this.statusHandler);
        this.statusHandler.clearProgress();
    }

    public void requestTimedOut(Request request) {
        this.listener.onRequestTimedOut(this.statusHandler);
        this.statusHandler.clearProgress();
    }

}
