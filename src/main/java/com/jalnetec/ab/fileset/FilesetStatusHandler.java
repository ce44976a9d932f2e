/*
 * Abstract entry point for fileset status requests. getHandler checks its arguments and returns
 * the internal implementation, which callers then drive through startRequest, isRequestInProgress
 * and cancelRequest.
 */
package com.jalnetec.ab.fileset;

import com.jalnetec.ab.fileset.internal.FilesetStatusHandlerImpl;
import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBHandler;

public abstract class FilesetStatusHandler implements NBHandler {

	public static FilesetStatusHandler getHandler(
			FilesetStatusListener filesetListener,
			FilesetTemplateReader templateReader, NBContext context)
			throws IllegalArgumentException {

		// The context is checked before the listener, so a bad context is reported even when the
		// listener is also null; the template reader is passed on unchecked and may be null.
		if (context == null || !context.isValid()) {
			throw new IllegalArgumentException("Context either null or invalid");
		}

		if (filesetListener == null) {
			throw new IllegalArgumentException("Listener cannot be null");
		}

		return new FilesetStatusHandlerImpl(filesetListener, templateReader);
	}

	protected FilesetStatusHandler() {
	}

	public abstract void startRequest(FilesetParameters param);

	public abstract boolean isRequestInProgress();

	public abstract void cancelRequest();

}
