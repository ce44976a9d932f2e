package com.jalnetec.ab.fileset;

import com.jalnetec.nb.NBHandlerListener;

/**
 * Callback listener for fileset status events
 */
public interface FilesetListener extends NBHandlerListener {

    /**
     * Callback on a download start event of the specified fileset.
     *
     * @param filesetProperty the Fileset for which the download has started
     * @param filesetHandler the FilesetHandler which created this Fileset
     */
    public void onFilesetDownloadStart(FilesetProperty filesetProperty, FilesetHandler filesetHandler);

    /**
     * Callback on a download end event of the specified fileset. This is called before onRequestComplete.
     *
     * @param fileset the Fileset whose download has ended
     * @param filesetHandler the FilesetHandler which created this Fileset
     */
    public void onFilesetDownloadEnd(Fileset fileset, FilesetHandler filesetHandler);
}
