/*
 * Callback handed an array of FilesetProperty values along with the FilesetStatusHandler that
 * delivered them.
 */
package com.jalnetec.ab.fileset;

import com.jalnetec.nb.NBHandlerListener;

public interface FilesetStatusListener extends NBHandlerListener {

	public void onStatusUpdate(FilesetProperty[] properties, FilesetStatusHandler handler);
}
