package com.jalnetec.ab.auth;

import com.jalnetec.ab.servermessage.ServerMessage;

import java.util.Vector;

/**
 * Information returned from account authorization request.
 * 
 * Specifically, it contains the status of the account, the server
 * messages, the authorized features and the client stored message.
 */
public class AuthInformation {

	/**
	 * Status code for auth success but not licensed
	 */
	public static final int AUTHSTATUS_SUCCESS_WITHOUT_LICENSE = 0;

	/**
	 * Status code for auth failed
	 */
	public static final int AUTHSTATUS_FAILED = 1;

	/**
	 * Status code for auth success but opt-in required.
	 */
	public static final int AUTHSTATUS_OPTIN_REQUIRED = 5;

	/**
	 * Status code for auth success with license.
	 */
	public static final int AUTHSTATUS_SUCCESS_WITH_LICENSE = 10;

	/**
	 * Status code for database unavailable.
	 */
	public static final int AUTHSTATUS_DATABASE_UNAVAILABLE = 20;

	/**
	 * Holds one of the AUTHSTATUS_ codes read from the reply. The codes are not contiguous (0, 1,
	 * 5, 10, 20), so do not treat them as a range.
	 */
	private int statusCode;

	private Vector messages = new Vector();

	private Vector features = new Vector();

	private ServerMessage clientStoreMessage;

	/**
	 * Constructs a new AuthInformation object
	 * 
	 * @param authStatusCode
	 */
	public AuthInformation(int authStatusCode) {
		statusCode = authStatusCode;
	}

	/**
	 * The given vectors are kept as passed, so later addFeature and addMessage calls append to the
	 * caller's vectors.
	 */
	public AuthInformation(int statusCode, Vector features, Vector messages) {
		this.statusCode = statusCode;
		this.features = features;
		this.messages = messages;
	}

	public void addFeature(Feature feature) {
		features.addElement(feature);
	}

	/**
	 * Returns the currently authorized features
	 * 
	 * @return a vector of Feature objects
	 */
	public Vector getFeatures() {
		// Returns the live vector, so changes made by the caller show up in this object.
		return features;
	}

	/**
	 * Returns a feature based on given index. If index is negative or not
	 * smaller than the number of features, return null
	 * 
	 * @param index
	 * @return Feature object
	 */
	public Feature getFeature(int index) {
		// An out-of-range index gives null instead of an exception. With 3 features, -1 or 3 gives
		// null and 2 gives the last one.
		return (index > -1 && index < features.size()) ? (Feature) features.elementAt(index) : null;
	}

	public void addMessage(ServerMessage sm) {
		messages.addElement(sm);
	}

	/**
	 * Returns a list of messages from the response.
	 * 
	 * @see ServerMessage
	 * 
	 * @return a list of messages from the response
	 */
	public Vector getMessages() {
		return messages;
	}

	/**
	 * Returns the authorize status of the account.
	 * 
	 * @return authorization status, which can be
	 *         <ul>
	 *         <li>AUTHSTATUS_SUCCESS_WITHOUT_LICENSE</li>
	 *         <li>AUTHSTATUS_FAILED</li>
	 *         <li>AUTHSTATUS_OPTIN_REQUIRED</li>
	 *         <li>AUTHSTATUS_SUCCESS_WITH_LICENSE</li>
	 *         <li>AUTHSTATUS_DATABASE_UNAVAILABLE</li>
	 *         </ul>
	 */
	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Get client stored message, a message that should be stored in client
	 */
	public ServerMessage getClientStoreMessage() {
		return clientStoreMessage;
	}

	/**
	 * A client stored message is a message which should be stored to client in
	 * case application logics needs it later.
	 * 
	 * @param clientStoreMessage
	 */
	public void setClientStoreMessage(ServerMessage clientStoreMessage) {
		this.clientStoreMessage = clientStoreMessage;
	}
}
