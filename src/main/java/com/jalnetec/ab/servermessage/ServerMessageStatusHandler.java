package com.jalnetec.ab.servermessage;

import com.jalnetec.ab.servermessage.internal.MessageStatusHandlerImpl;
import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBHandler;

/**
 * Allows the application to check the status of message id's to be re-displayed.
 * After being allocated by the static getHandler method, startRequest
 * should be called to submit the request to the server.  Result of the
 * request is received asynchronously via {@link ServerMessageListener}.
 *
 */
public abstract class ServerMessageStatusHandler implements NBHandler{

	/**
	 * Gets an instance of ServerMessageStatusHandler to allow the application to check for server
	 * messages from the server.
	 *
	 * @param messageListener Used to send the results of the service messages back to the
	 * application.
	 * @param nbContext The context object associated with application preferences
	 * and state.
	 * @return The new handler.
	 */
	public static ServerMessageStatusHandler getHandler(ServerMessageListener messageListener,
			NBContext nbContext) {
		// Validation runs before construction, so a bad argument never yields a handler. Only the
		// listener reaches MessageStatusHandlerImpl; the context is checked but not passed on.
		validate(messageListener, nbContext);
		return new MessageStatusHandlerImpl(messageListener);
	}

	/**
	 * Validate the parameter.
	 * @param messageListener Listener object
	 * @param nbContext context model
	 * @throws IllegalArgumentException
	 */
	private static void validate(ServerMessageListener messageListener, NBContext nbContext)
								throws IllegalArgumentException {
		// The context is checked before the listener. When both are bad, the message names the
		// context.
		if(nbContext == null || !nbContext.isValid()) {
			throw new IllegalArgumentException("Context either null or invalid");
		}

		if(messageListener == null){
			throw new IllegalArgumentException("listener cannot be null");
		}
	}

	/**
	 * Protected so that instances come from getHandler or from subclasses.
	 */
	protected ServerMessageStatusHandler() {
		// can't use this
	}

	/**
	 * Start the server message retrieval request.
	 * @param serverMessageParam Parameter for the request.
	 */
	public abstract void startRequest(ServerMessageStatusParameters serverMessageParam);

    /* (non-Javadoc)
     * @see com.jalnetec.nb.NBHandler#isRequestInProgress()
     */
    public abstract boolean isRequestInProgress();

	/* (non-Javadoc)
	 * @see com.jalnetec.nb.NBHandler#cancelRequest()
	 */
    public abstract void cancelRequest();

}
