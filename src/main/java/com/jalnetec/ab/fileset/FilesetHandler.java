package com.jalnetec.ab.fileset;

import com.jalnetec.ab.fileset.internal.FilesetHandlerImpl;
import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBHandler;

/**
 * The FilesetHandler class definition
 */
public abstract class FilesetHandler implements NBHandler {

	/**
	 * Only subclasses can call this; callers get instances from getHandler.
	 */
	protected FilesetHandler() {
	}

	/**
	 * Create a handler using the specified listener, template reader, and context.
	 */
	public static FilesetHandler getHandler(FilesetListener filesetListener,
			FilesetTemplateReader templateReader, NBContext context)
			throws IllegalArgumentException {
		// The context is only checked here. The handler built below never receives it.
		if (context == null || !context.isValid()) {
			throw new IllegalArgumentException("Context either null or invalid");
		}

		if (filesetListener == null) {
			throw new IllegalArgumentException("Listener cannot be null");
		}

		// The template reader is not checked and may be null. A template is needed only when the
		// first fileset is created.
		return new FilesetHandlerImpl(filesetListener, templateReader);
	}

	/**
	 * Start a request for filesets specified in the parameters.
	 */
	public abstract void startRequest(FilesetParameters filesetParameters)
			throws IllegalStateException;

	/**
	 * Cancel a currently running request
	 */
	public abstract void cancelRequest();

	/**
	 * Check whether this instance is has outstanding requests
	 */
	public abstract boolean isRequestInProgress();

	/**
	 * Get the Fileset for the given property. Throws FilesetException if the fileset doesn't exist.
	 */
	public abstract Fileset getFileset(FilesetProperty filesetProperty)
			throws FilesetException;

}
